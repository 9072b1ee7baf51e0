/*
 * Checks the player's comment sheet on video 2001: paging, header count, posting, replying,
 * deleting, the input's length and blank-text limits, and @-mentions. Each test changes the view
 * through taps, then waits with Screen.until or Screen.settle before it asserts, because server
 * replies arrive on other threads. The helpers open the sheet, read one row's text, and read the
 * newest stored comment from the backend's Db. Each test starts with 2 seed comments on the video:
 * 2 plus the 11 that the first test adds gives its "13 comments".
 */
package in.mivanix.shortvideo.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView;
import in.mivanix.shortvideo.login.TestLogin;
import in.mivanix.shortvideo.share.Screen;
import in.mivanix.shortvideo.ui.activity.RelationActivity;
import in.mivanix.shortvideo.ui.activity.VideoPlayListActivity;
import server.Db;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    /** The comment sheet opened from the player's comment button on video 2001. */
    static View openSheet(VideoPlayListActivity a) {
        Screen.tap(a, R.id.layout_video_comment);
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("CommentFragment");
        // The fragment's view and its list adapter exist only once the sheet is attached and
        // bound. Waiting for both lets callers use rows() and shown() right away without a null.
        Screen.until(() -> f.getView() != null && rows(f.getView()).getAdapter() != null);
        return f.getView();
    }

    static RecyclerView rows(View sheet) {
        return ((LoadMoreRecyclerView) sheet.findViewById(R.id.commentsRecyclerView)).getRecyclerView();
    }

    /** Comments shown (without the load-more footer). */
    static int shown(View sheet) {
        // The adapter is taken from the LoadMoreRecyclerView wrapper. A null adapter counts as 0,
        // so Screen.until can poll before the first page arrives.
        RecyclerView.Adapter adapter = ((LoadMoreRecyclerView) sheet.findViewById(R.id.commentsRecyclerView)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    static String row(View sheet, int i) {
        RecyclerView rv = rows(sheet);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. The scroll
        // and settle bind row i first.
        rv.scrollToPosition(i);
        Screen.settle();
        return ((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_comment_content)).getText().toString();
    }

    static String header(View sheet) {
        return ((TextView) sheet.findViewById(R.id.comment_counts)).getText().toString();
    }

    /** Types into the input dialog (opened by the sheet's field or a row) and taps send. */
    static void send(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Typing into a dialog that is already closed would post nothing, so the test fails here
        // instead of at a later count check.
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.editor_comment)).setText(text);
        d.findViewById(R.id.layout_push_comment).performClick();
        Screen.settle();
    }

    static Db.Comment last() {
        Db db = Screen.db();
        // Server threads add to the same list, so it is read under the Db's lock. The last element
        // is the most recently stored comment.
        synchronized (db) {
            return db.comments.get(db.comments.size() - 1);
        }
    }

    @Test
    public void readsTenCommentsAPageAndMoreOnScroll() {
        Db db = Screen.db();
        synchronized (db) {
            // publishAt = 1000 - i gives 999 for "old 1" down to 989 for "old 11". In newest-first
            // order they follow the seed comments, and "old 11" ends up last, at row 12.
            for (int i = 1; i <= 11; i++) {
                Db.Comment c = new Db.Comment();
                c.id = db.nextCommentId++;
                c.mediaId = "m2001";
                c.user = 1004;
                c.content = "old " + i;
                c.publishAt = 1000 - i;
                db.comments.add(c);
            }
        }
        View sheet = openSheet(Screen.player("2001"));
        // The first page holds 10 of the 13 comments, yet the header already counts all 13.
        Screen.until(() -> shown(sheet) == 10);
        assertEquals("13 comments", header(sheet));
        assertEquals("So graceful", row(sheet, 0));
        // Position 10 is just past the first page. Reaching it loads the next page, which brings
        // the last 3 comments (10 + 3 = 13).
        rows(sheet).scrollToPosition(10);
        Screen.until(() -> shown(sheet) == 13);
        assertEquals("old 11", row(sheet, 12));
    }

    @Test
    public void postsACommentAndAReply_loggedOutIsAskedToLogIn() {
        VideoPlayListActivity a = Screen.player("2001");
        View sheet = openSheet(a);
        Screen.until(() -> shown(sheet) == 2);
        sheet.findViewById(R.id.et_comment).performClick();
        send("Guest words");
        // While logged out, the send is refused with a toast, and the store still holds only the 2
        // seed comments.
        assertEquals("please log in first (no sToken)", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Screen.db().comments.size());

        TestLogin.asUser(TestLogin.ASHA);
        sheet.findViewById(R.id.et_comment).performClick();
        send("Thanks all");
        Screen.until(() -> shown(sheet) == 3);
        assertEquals("Comment posted", ShadowToast.getTextOfLatestToast());
        // A new comment appears at row 0, above the older ones.
        assertEquals("Thanks all", row(sheet, 0));
        assertEquals("3 comments", header(sheet));
        // The stored author is the account that TestLogin.ASHA logs in as, id 1001.
        assertEquals(1001, last().user);

        // A tap on another user's comment replies to it.
        rows(sheet).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_comment_area).performClick();
        // Row 1 is now a seed comment by another user, so tapping it opens the input as a reply to
        // that author.
        assertEquals("Reply to Meera Iyer", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editor_comment)).getHint().toString());
        send("Glad you liked it");
        Screen.until(() -> shown(sheet) == 4);
        assertEquals("Glad you liked it", row(sheet, 0));
        // The stored replyId begins with the media id and ends with 1003. The mention test finds
        // that same id for the user picked there.
        assertTrue(last().replyId, last().replyId.startsWith("m2001,"));
        assertTrue(last().replyId, last().replyId.endsWith(",1003"));
        // Closing the sheet brings the new count to the player.
        sheet.findViewById(R.id.iv_close).performClick();
        Screen.settle();
        // The player's count becomes 4 only once the sheet is closed.
        assertEquals("4", ((TextView) Screen.page(a).findViewById(R.id.tv_video_comment_count)).getText().toString());
    }

    @Test
    public void deletesOwnComment_emptyIsNotSent_overlongIsCut() {
        TestLogin.asUser(TestLogin.ASHA);
        View sheet = openSheet(Screen.player("2001"));
        Screen.until(() -> shown(sheet) == 2);

        sheet.findViewById(R.id.et_comment).performClick();
        // Text made only of spaces is not sent, so the store keeps its 2 comments.
        send("   ");
        assertEquals(2, Screen.db().comments.size());

        sheet.findViewById(R.id.et_comment).performClick();
        StringBuilder longText = new StringBuilder();
        // 141 characters are built, but only 140 go in. Inserting one more at the end must be
        // refused with a toast, leaving the length at 140.
        for (int i = 0; i < 141; i++) longText.append('a');
        EditText editor = ShadowDialog.getLatestDialog().findViewById(R.id.editor_comment);
        editor.setText(longText.substring(0, 140));
        editor.setSelection(140);
        editor.getText().insert(140, "b");
        assertEquals("A comment can have at most 140 characters", ShadowToast.getTextOfLatestToast());
        assertEquals(140, editor.getText().length());
        // send() replaces the full-length text with a short comment before posting it.
        send("Mine to delete");
        Screen.until(() -> shown(sheet) == 3);

        rows(sheet).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_comment_area).performClick();
        // Tapping one's own comment opens a popup window. Its item is clicked to delete the
        // comment.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_text_item).performClick();
        Screen.until(() -> shown(sheet) == 2);
        assertEquals("2 comments", header(sheet));
        // The comment is still the last stored one, only flagged deleted, while the sheet and
        // header drop it.
        assertTrue(last().deleted);
        assertFalse(row(sheet, 0).equals("Mine to delete"));
    }

    @Test
    public void mentionsAUserPickedFromTheList() {
        TestLogin.asUser(TestLogin.ASHA);
        VideoPlayListActivity a = Screen.player("2001");
        View sheet = openSheet(a);
        Screen.until(() -> shown(sheet) == 2);
        // The mention button starts the user picker for a result. Robolectric does not start it,
        // so it is built from the captured intent.
        sheet.findViewById(R.id.tv_at_user).performClick();
        Intent pick = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        RelationActivity picker = Robolectric.buildActivity(RelationActivity.class, pick).setup().get();
        Screen.until(() -> picker.findViewById(R.id.common_recycler) != null);
        RecyclerView users = ((LoadMoreRecyclerView) picker.findViewById(R.id.common_recycler)).getRecyclerView();
        // The second supplier builds the failure message from the adapter, fragments, latest toast
        // and count, in case the list never fills.
        Screen.until(() -> users.getAdapter() != null && users.getAdapter().getItemCount() >= 2, () -> "adapter " + users.getAdapter()
                + ", fragments " + picker.getSupportFragmentManager().getFragments() + ", toast " + ShadowToast.getTextOfLatestToast()
                + ", count " + (users.getAdapter() == null ? -1 : users.getAdapter().getItemCount()));
        Screen.settle();
        View meera = users.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Meera Iyer", ((TextView) meera.findViewById(R.id.text_name)).getText().toString());
        meera.performClick();
        Screen.settle();
        // Picking a user finishes the picker. The name then shows in the input dialog, which is
        // still open, without the test passing a result back.
        assertTrue(picker.isFinishing());

        EditText editor = ShadowDialog.getLatestDialog().findViewById(R.id.editor_comment);
        assertTrue(editor.getText().toString(), editor.getText().toString().contains("Meera Iyer"));
        // The test appends text and taps send itself, because send() would overwrite the inserted
        // mention.
        editor.getText().append("try this");
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_push_comment).performClick();
        Screen.until(() -> shown(sheet) == 3);
        // The stored comment lists the picked user's id among its mentioned users.
        assertTrue(last().atUsers, last().atUsers.contains("1003"));
        rows(sheet).scrollToPosition(0);
        Screen.settle();
        CharSequence text = ((TextView) rows(sheet).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_comment_content)).getText();
        assertTrue(text.toString(), text.toString().startsWith("@Meera Iyer"));
        // The shown text carries exactly one clickable span, starting at 0, where the mention
        // begins.
        ClickableSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, ((Spanned) text).getSpanStart(spans[0]));
        boolean atMe = false;
        // The backend records an at-me message from the poster (1001) to the mentioned user
        // (1003).
        for (Db.Message m : Screen.db().messages) atMe |= m.type == Db.MSG_AT_ME && m.toUser == 1003 && m.fromUser == 1001;
        assertTrue(atMe);
    }
}
