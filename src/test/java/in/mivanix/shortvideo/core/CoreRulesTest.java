/*
 * Runs BaseResponseFunc, VideoDownloader and PushMessageManager directly on hand-built beans, with
 * no network calls. response builds a BaseResponse, and failure passes it through
 * BaseResponseFunc.apply and returns the ApiException it throws, failing the test if none is
 * thrown. The tests pin how replies are sorted: code "40000" logs the user out, a success with
 * null data fails with code "-2", other failures carry the server message and no code, and a
 * success with data returns that data. Downloads and message counts are then checked as LitePal
 * rows through DataSupport.
 */
package in.mivanix.shortvideo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import in.mivanix.fcm.PushMessageManager;
import in.mivanix.shortvideo.download.VideoDownloader;
import in.mivanix.shortvideo.network.exception.ApiException;
import in.mivanix.shortvideo.network.response.BaseResponse;
import in.mivanix.shortvideo.network.response.bean.Account;
import in.mivanix.shortvideo.network.response.bean.MessageCountBean;
import in.mivanix.shortvideo.network.response.bean.Video;
import in.mivanix.shortvideo.network.response.function.BaseResponseFunc;
import in.mivanix.shortvideo.user.account.AccountSession;
import in.mivanix.shortvideo.user.login2.LoginManager;

/** The rules every backend call and the stored beans rest on, through the app's own code. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Sets all four fields that BaseResponseFunc reads, so each test controls the whole reply.
     */
    private static BaseResponse<String> response(boolean success, String code, String message, String data) {
        BaseResponse<String> r = new BaseResponse<>();
        r.setSuccess(success);
        r.setResultCode(code);
        r.setResultMessage(message);
        r.setData(data);
        return r;
    }

    private static ApiException failure(BaseResponse<String> r) {
        try {
            new BaseResponseFunc<String>().apply(r);
        } catch (ApiException e) {
            return e;
        }
        // Reached only when apply returned normally; fail throws an AssertionError, so the null
        // return after it never runs.
        fail("no ApiException");
        return null;
    }

    @Test
    public void expiredSessionLogsOutAndFailsWithTokenExpired() {
        Account account = new Account();
        account.setTid(1001L);
        account.setStoken("s-old");
        AccountSession.getInstance().setAccount(account);
        LoginManager.getInstance().loginSuccess("s-old");

        // The data is non-null, so only the code decides this outcome.
        ApiException e = failure(response(false, "40000", "session expired", "x"));
        // Runs the tasks queued on the main looper; the logout checks below depend on them having
        // run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("40000", e.getCode());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertNull(AccountSession.getInstance().getAccount());
    }

    @Test
    public void otherRepliesFailOrPassByDataThenSuccess() throws Exception {
        // The success flag alone is not enough: with null data the reply still fails, with code
        // "-2" and the server message kept.
        ApiException nullData = failure(response(true, "0", "empty", null));
        assertEquals("-2", nullData.getCode());
        assertEquals("empty", nullData.getMessage());

        ApiException refused = failure(response(false, "10003", "wrong verification code", "x"));
        // Failures with a code other than "40000" keep only the message, with a null code.
        assertNull(refused.getCode());
        assertEquals("wrong verification code", refused.getMessage());

        // Only a success that carries data passes, and apply returns that data unchanged.
        assertEquals("ok", new BaseResponseFunc<String>().apply(response(true, "0", "", "ok")));
    }

    @Test
    public void downloadIsStoredOncePerMediaId() {
        Video first = new Video();
        first.setMediaId("m2001");
        first.setTitle("Rain dance");
        VideoDownloader.Companion.getInstance().saveDownload(first, "/sdcard/m2001.mp4", 7);
        Video again = new Video();
        again.setMediaId("m2001");
        // Same mediaId with a different path and download id: this save must not add or replace a
        // row.
        VideoDownloader.Companion.getInstance().saveDownload(again, "/sdcard/other.mp4", 8);
        Video noId = new Video();
        // The literal string "null" as mediaId is treated as having no id, so this save stores
        // nothing either.
        noId.setMediaId("null");
        VideoDownloader.Companion.getInstance().saveDownload(noId, "/sdcard/none.mp4", 9);

        List<Video> rows = DataSupport.where("mediaId = ?", "m2001").find(Video.class);
        // One row in total shows that neither the duplicate nor the "null" id added anything.
        assertEquals(1, DataSupport.count(Video.class));
        // Path, download id and title are those of the first save, so the duplicate neither
        // overwrote nor merged into the row.
        assertEquals("/sdcard/m2001.mp4", rows.get(0).getLocalPath());
        assertEquals(7, rows.get(0).getDownloadId());
        assertEquals("Rain dance", rows.get(0).getTitle());
        assertTrue(VideoDownloader.Companion.getInstance().isSaved("m2001"));
    }

    @Test
    public void messageCountsAddOntoTheStoredRow() {
        MessageCountBean first = new MessageCountBean();
        first.setLikeNum(3L);
        first.setFansNum(1L);
        PushMessageManager.INSTANCE.accumulateMessageCount(first);
        MessageCountBean second = new MessageCountBean();
        second.setLikeNum(2L);
        // A null officialNum has to leave the stored value alone rather than fail the addition.
        second.setOfficialNum(null);
        PushMessageManager.INSTANCE.accumulateMessageCount(second);
        // An empty bean must change nothing.
        PushMessageManager.INSTANCE.accumulateMessageCount(new MessageCountBean());

        MessageCountBean stored = PushMessageManager.INSTANCE.getLastMessageCount();
        // Counts live in a single row that is updated in place, not one row per sync.
        assertEquals(1, DataSupport.count(MessageCountBean.class));
        // Likes 3 + 2 = 5; fans stay at 1 because only the first bean set them.
        assertEquals(5L, (long) stored.getLikeNum());
        assertEquals(1L, (long) stored.getFansNum());
        // The total is the sum over the stored row: 5 likes + 1 fan = 6.
        assertEquals(6L, PushMessageManager.INSTANCE.getTotalMessageCount());
        assertTrue(PushMessageManager.INSTANCE.hasNewMessageTip());
    }
}
