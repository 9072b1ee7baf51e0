/*
 * Edits the profile in UserProfileActivity, opened from the settings row for user 1001. It changes
 * nick, bio, gender, birth date and avatar, saves, then checks the backend's user record and the
 * signed-in account. Avatar picking passes through a choice dialog, the album activity and a crop
 * activity, each answered by feeding results back through Robolectric's activity shadow. A second
 * test covers refusing a blank nick and the save-or-quit question when leaving with unsaved
 * changes.
 */
package in.mivanix.shortvideo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.login.TestLogin;
import in.mivanix.shortvideo.user.account.AccountSession;
import in.mivanix.shortvideo.user.ui.UserProfileActivity;
import server.Db;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /** The profile editor as the settings row opens it. */
    static Activity open() {
        // Signs in first, so the editor loads the current profile of user 1001.
        TestLogin.asUser(TestLogin.ASHA);
        Activity settings = SettingTest.open();
        Intent intent = SettingTest.tap(settings, R.id.settings_edit_profile);
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
    }

    /**
     * Writes a short fixed byte sequence, creating the parent folders first. The same bytes serve
     * every image file these tests need.
     */
    static void png(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0});
        }
    }

    /** Picks this file from the album, answering the permission and the album app. */
    static Intent pick(Activity a, File f) {
        a.findViewById(R.id.iv_profile_avatar).performClick();
        // The avatar click opens a dialog whose camera roll row leads on to the album.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_profile_camera_roll).performClick();
        // The condition is already true, so this call matters only for what await does before
        // checking it.
        TestApp.await(() -> true);
        Intent album = Shadows.shadowOf(a).getNextStartedActivity();
        assertNotNull(album);
        // Hands the file's Uri back as the album's result. The activity answers with a crop
        // intent, or starts nothing and returns null when it refuses the file.
        Shadows.shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void editsAreSavedOnTheServerAndShownOnTheMyTab() throws Exception {
        // Storage permission is granted up front so the album path does not stop at a permission
        // request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity a = open();
        EditText nick = a.findViewById(R.id.et_profile_name);
        assertEquals("Asha Rao", nick.getText().toString());
        nick.setText("Asha R");
        ((EditText) a.findViewById(R.id.et_bio)).setText("Dancing daily");

        a.findViewById(R.id.tv_profile_gender).performClick();
        // Item 0 of the gender dialog is shown as Male and saved on the backend as m.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Male", ((TextView) a.findViewById(R.id.tv_profile_gender)).getText().toString());

        a.findViewById(R.id.tv_profile_birth).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is the fifth month and appears as 05 in the
        // label.
        date.updateDate(1999, 4, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(() -> true);
        assertEquals("1999-05-07", ((TextView) a.findViewById(R.id.tv_profile_birth)).getText().toString());

        File dir = Environment.getExternalStorageDirectory();
        png(new File(dir, "moving.gif"));
        // Both files hold the same bytes and differ only in name. The .gif one is refused, so no
        // crop activity starts.
        assertEquals(null, pick(a, new File(dir, "moving.gif")));
        File photo = new File(dir, "photo.png");
        png(photo);
        Intent crop = pick(a, photo);
        assertNotNull(crop);
        // The crop output file is written before the crop result arrives, so it exists when the
        // activity handles that result.
        png(new File(dir, "crop_avatar.jpg"));
        Shadows.shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());

        a.findViewById(R.id.tv_trans_toolbar_right).performClick();
        // The editor finishes after saving, and the backend record is read only after that.
        TestApp.await(a::isFinishing);
        Db.User u = TestApp.backend.db().user(1001);
        synchronized (TestApp.backend.db()) {
            assertEquals("Asha R", u.nick);
            assertEquals("m", u.sex);
            assertEquals("1999-05-07", u.birth);
            assertEquals("Dancing daily", u.bio);
            // An avatar path under /media/upload/ shows the cropped image reached the backend. The
            // assertion message prints the actual path if it did not.
            assertTrue(u.avatar, u.avatar.startsWith("/media/upload/"));
        }

        // what the MY tab shows for the signed-in user
        assertEquals("Asha R", AccountSession.getInstance().getAccount().getNick());
        assertEquals("Dancing daily", AccountSession.getInstance().getAccount().getPersonalDesc());
    }

    @Test
    public void emptyNickIsRefusedAndBackWithChangesAsksSaveOrQuit() {
        Activity a = open();
        assertEquals("Asha Rao", ((EditText) a.findViewById(R.id.et_profile_name)).getText().toString());
        ((EditText) a.findViewById(R.id.et_profile_name)).setText("  ");
        a.findViewById(R.id.tv_trans_toolbar_right).performClick();
        TestApp.await(() -> true);
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.et_profile_name)).setText("Asha X");
        // With an unsaved nick change, the back icon asks through a dialog instead of leaving.
        a.findViewById(R.id.tv_trans_toolbar_back_icon).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("Save", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Quit", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Quit leaves without saving, so the backend nick keeps its earlier value.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.await(() -> true);
        assertTrue(a.isFinishing());
        synchronized (TestApp.backend.db()) {
            assertEquals("Asha Rao", TestApp.backend.db().user(1001).nick);
        }
    }
}
