/*
 * Exercises the app's ShortVideoApi, taken from the MivanixHttpClient singleton, against the
 * backend held by TestApp, and checks each outcome both in the API replies and directly in that
 * backend's Db. Every test first logs in through loginBySms, which must request a token before
 * logging in so the Db has an SMS code to read back. One test checks that a like shows in the
 * video detail. Another checks that a token ended by logout makes a later call fail and clears the
 * app's login state. The third checks that repeated message-count syncs, added up by
 * PushMessageManager, count a message once.
 */
package in.mivanix.shortvideo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.mivanix.fcm.PushMessageManager;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.network.MivanixHttpClient;
import in.mivanix.shortvideo.network.ShortVideoApi;
import in.mivanix.shortvideo.network.exception.ApiException;
import in.mivanix.shortvideo.network.response.bean.Account;
import in.mivanix.shortvideo.network.response.bean.MessageCountBean;
import in.mivanix.shortvideo.network.response.bean.Video;
import in.mivanix.shortvideo.user.account.AccountSession;
import in.mivanix.shortvideo.user.login2.LoginManager;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;
import server.Db;

/** Calls to the backend stand-in through the app's own ShortVideoApiImpl. */
@RunWith(RobolectricTestRunner.class)
public class BackendCallTest {

    /**
     * Read from the client singleton when the test object is built, so every call goes through the
     * app's own request code.
     */
    private final ShortVideoApi api = MivanixHttpClient.Companion.getInstance().mApi;

    /** Login by SMS code as AccountPresenter calls it (send code, then m/login with regSource 0). */
    private Account loginBySms(String mobile) {
        // The token request comes first so the Db holds an SMS code for this number when the next
        // line reads it; blockingFirst waits for the reply before moving on.
        api.requestToken(mobile, 1).blockingFirst();
        return api.login(mobile, TestApp.backend.db().smsCode(mobile), 0).blockingFirst();
    }

    @Test
    public void loginBySmsThenLikeAVideoAndReadItBack() {
        Account account = loginBySms("9123456780");
        String me = String.valueOf(account.getTid());
        Db db = TestApp.backend.db();
        // The backend must map the returned stoken back to the same user id, showing the login
        // opened a session for this account.
        assertEquals(account.getTid(), db.userIdForToken(account.getStoken()));

        // blockingFirst makes the like complete before the detail read below, so that read sees
        // it.
        api.addLikesCount("m2001", me, "2001", 0, "1001", 1, "medias").blockingFirst();
        Video video = api.getVideoDetail(me, "2001").blockingFirst();

        assertEquals(1, video.getVoted());
        assertEquals(81, video.getVotes());
        // The Db check shows the like was stored, not only echoed in the reply.
        assertTrue(db.liked(me, "2001"));
    }

    @Test
    public void endedSessionAnswersTokenExpiredAndLogsOut() {
        Account account = loginBySms("9876543210");
        // The app's session and LoginManager are filled as after a real login, so the app has
        // login state to clear when the call fails.
        AccountSession.getInstance().setAccount(account);
        LoginManager.getInstance().loginSuccess(account.getStoken());
        String me = String.valueOf(account.getTid());
        // The backend ends the stoken here while the app still holds and sends it.
        api.logout(me, account.getStoken()).blockingFirst();

        // subscribeOn(io) runs the call off the test thread; the TestObserver records the error
        // instead of throwing it.
        TestObserver<MessageCountBean> call = api.getMessageCount(me, account.getStoken())
                .subscribeOn(Schedulers.io()).test();
        // Waits on the error and on the app-side logout together, since they are observed
        // separately.
        TestApp.await(() -> call.errorCount() > 0 && !LoginManager.getInstance().isLoggedIn());

        assertEquals("40000", ((ApiException) call.errors().get(0)).getCode());
        assertNull(AccountSession.getInstance().getAccount());
        assertNull(TestApp.backend.db().userIdForToken(account.getStoken()));
    }

    /** The sync job adds each approveCount answer to the stored counts, so a message is counted once. */
    @Test
    public void unreadCountsAddUpOnceAcrossSyncs() {
        Account owner = loginBySms("9876543210");
        String me = String.valueOf(owner.getTid());
        // The roles of the earlier like are swapped: user 1004 is passed where this account's id
        // was, and this account's id is passed where 1001 was.
        api.addLikesCount("m2002", "1004", "2002", 0, me, 1, "medias").blockingFirst();

        PushMessageManager.INSTANCE.accumulateMessageCount(api.getMessageCount(me, owner.getStoken()).blockingFirst());
        long afterFirst = PushMessageManager.INSTANCE.getLastMessageCount().getLikeNum();
        // A second sync must not report the same like again, because accumulateMessageCount adds
        // each reply on top of the stored count.
        PushMessageManager.INSTANCE.accumulateMessageCount(api.getMessageCount(me, owner.getStoken()).blockingFirst());

        assertEquals(1L, afterFirst);
        assertEquals(afterFirst, (long) PushMessageManager.INSTANCE.getLastMessageCount().getLikeNum());
        // The message is still unread in the Db, so the count staying at 1 comes from the second
        // reply not repeating it, not from the message being marked read.
        assertFalse(TestApp.backend.db().messagesFor(owner.getTid(), Db.MSG_LIKE).get(0).read);
    }
}
