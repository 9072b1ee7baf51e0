package in.mivanix.shortvideo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.share.Screen;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import in.mivanix.shortvideo.network.type.VideoSourceType;
import in.mivanix.shortvideo.ui.activity.VideoPlayListActivity;
import in.mivanix.shortvideo.videoplayer.ijk.MivanixPlayer;
import server.Db;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /** A public video of user 1004, so the feed has a second page. */
    private static void addVideo(String id, long publishAt) {
        Db.Video v = new Db.Video();
        v.id = id;
        v.mediaId = "m" + id;
        v.owner = 1004;
        v.title = "Clip " + id;
        v.description = "A clip";
        v.publishAt = publishAt;
        Db db = Screen.db();
        synchronized (db) {
            db.videos.put(id, v);
        }
    }

    @Test
    public void feedPlaysTheVideoOnScreenRefreshesSwipesAndPages() {
        addVideo("2101", 1);
        addVideo("2102", 2);
        addVideo("2103", 3);
        // The feed as HomeNewActivity opens it (no video id): the first page comes from {user}/v1/feed.
        VideoPlayListActivity a = Play.open(from -> VideoPlayListActivity.Companion.startWithSchemeVideoId(
                from, "", VideoSourceType.SOURCE_FEED, false, false));
        RecyclerView list = Play.list(a);
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(Screen.playerOf(a).getKey().endsWith("m2010.mp4"));

        // A newer video arrives; pulling the list down reloads the feed with it on top, playing.
        addVideo("2104", Long.MAX_VALUE / 2);
        SwipeRefreshLayout pull = a.findViewById(R.id.common_recycler_swipe_refresh);
        Play.fling(pull, false);
        assertTrue(pull.isRefreshing());
        // The layout tells its listener when its spinner animation ends, which Robolectric does not draw.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        Screen.until(() -> Screen.playerOf(a).getKey().endsWith("m2104.mp4") && Screen.playing(a));
        assertEquals(10, list.getAdapter().getItemCount());
        assertFalse(pull.isRefreshing());

        MivanixPlayer first = Screen.playerOf(a);
        Play.swipeTo(a, 1);
        assertTrue(Screen.playerOf(a).getKey().endsWith("m2010.mp4"));
        assertNotEquals(2, first.getCurrentState());

        // Near the end of the page the next one is asked for: 13 public videos in all.
        Play.swipeTo(a, 7);
        Screen.until(() -> list.getAdapter().getItemCount() == 13);
    }
}
