/*
 * Opens the player from a hashtag's hot list with a first page of 12 handed over, as that list
 * screen does, and checks that it plays the tapped video and then fetches the rest from the
 * hashtag's endpoint. Ten videos tagged with the hashtag are added to the backend, and only the
 * first eight of them go into the handed page.
 */
package in.mivanix.shortvideo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.share.Screen;
import in.mivanix.shortvideo.network.response.bean.Video;
import in.mivanix.shortvideo.network.type.VideoSourceType;
import in.mivanix.shortvideo.ui.activity.VideoPlayListActivity;
import server.Db;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Builds a client-side Video bean whose file URL points at the backend's media path "m" plus
     * id ".mp4", the name the player key is checked against.
     */
    private static Video bean(String id) {
        Video v = new Video();
        v.setMyID(id);
        v.setMediaId("m" + id);
        v.setFile(TestApp.backend.baseUrl() + "media/video/m" + id + ".mp4");
        return v;
    }

    @Test
    public void aHashtagsHotVideosPlayAndPageFromItsOwnEndpoint() {
        // #dance (301): 2004, 2002, 2001, 2009 and ten less liked ones, 14 in all, hottest first.
        Db db = Screen.db();
        List<Video> page = new ArrayList<>();
        for (String id : new String[] {"2004", "2002", "2001", "2009"}) page.add(bean(id));
        synchronized (db) {
            for (int i = 0; i < 10; i++) {
                Db.Video v = new Db.Video();
                v.id = String.valueOf(2110 + i);
                v.mediaId = "m" + v.id;
                v.owner = 1002;
                v.description = "#dance";
                // Votes fall from 10 to 1 over the added videos, so their hot order is the order
                // they were added.
                v.votes = 10 - i;
                v.publishAt = i;
                v.hashTagMap.put("dance", "301");
                db.videos.put(v.id, v);
                // The page stops at 12: the 4 listed videos plus 2110 to 2117, leaving 2118 and
                // 2119 on the server only.
                if (page.size() < 12) page.add(bean(v.id));
            }
        }
        // As the hashtag page opens it: its first page (12) handed over, the tapped one playing.
        VideoPlayListActivity a = Play.open(from -> VideoPlayListActivity.Companion.startWithFilters(from,
                VideoSourceType.SOURCE_HASH_TAG_SET_HOT, page, 0, "", "301", "", 0, false, false));
        assertTrue(Screen.playerOf(a).getKey().endsWith("m2004.mp4"));
        // Swiping to position 9, near the end of the 12, asks for the next page, which adds the 2
        // left: 14.
        Play.swipeTo(a, 9);
        Screen.until(() -> Play.list(a).getAdapter().getItemCount() == 14);
        assertEquals(14, Play.list(a).getAdapter().getItemCount());
    }
}
