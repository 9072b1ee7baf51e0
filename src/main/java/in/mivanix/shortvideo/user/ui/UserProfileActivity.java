/*
 * Lets the signed-in user edit nickname, gender, birth date, bio and avatar. initData2 loads the
 * cached Account from AccountSession into the views. saveProfile sends the text fields through
 * ProfilePresenter, logging in first if needed. The presenter answers through the
 * AccountMessageView methods: showAccountInfo copies the result into the local Account and, if a
 * new avatar was cropped, starts an upload whose result comes back in showMessage. Both paths
 * store the Account back in AccountSession and close the screen. The nested AvatarPicker runs the
 * camera or album and then a crop activity, and onActivityResult routes their results by request
 * code.
 */
package in.mivanix.shortvideo.user.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;

import in.mivanix.shortvideo.analytics.Analytics;
import in.mivanix.shortvideo.app.AppInfo;
import in.mivanix.shortvideo.commonui.activity.BaseActivity;
import in.mivanix.shortvideo.commonui.helper.AvatarHelper;
import in.mivanix.shortvideo.commonui.widget.dialog.LoadingDialog;
import in.mivanix.shortvideo.text.ContextUtils;
import in.mivanix.shortvideo.text.WindowKt;
import in.mivanix.shortvideo.logging.Logger;
import in.mivanix.shortvideo.network.login.LoginCallback;
import in.mivanix.shortvideo.network.response.bean.Account;
import in.mivanix.shortvideo.user.R;
import in.mivanix.shortvideo.user.account.AccountSession;
import in.mivanix.shortvideo.user.presenter.ProfilePresenter;
import in.mivanix.shortvideo.user.token.TokenManager;
import in.mivanix.shortvideo.user.ui.view.AccountMessageView;
import in.mivanix.shortvideo.util.DateUtils;
import in.mivanix.shortvideo.util.DialogUtils;
import in.mivanix.shortvideo.util.FileUtils;
import in.mivanix.shortvideo.util.ImageLoader;
import in.mivanix.shortvideo.util.IntentUtils;
import in.mivanix.shortvideo.util.KeyboardUtils;
import in.mivanix.shortvideo.util.StorageHelper;
import in.mivanix.shortvideo.util.ToastHelper;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class UserProfileActivity extends BaseActivity implements View.OnClickListener, AccountMessageView {

    private View rootView;

    private ImageView avatarImage;

    private ImageView avatarCameraIcon;

    private View cameraMask;

    private EditText nameEdit;

    private TextView genderText;

    private TextView birthText;

    private EditText bioEdit;

    /**
     * Display labels for gender; index i pairs with genderValues[i], and both are loaded from
     * resource arrays in initData2.
     */
    private String[] genderLabels;

    /**
     * Gender values compared with Account.getSex and sent on save, at the same indexes as
     * genderLabels.
     */
    private static String[] genderValues;

    private String nick;

    private String bio;

    /**
     * Selected gender value. It stays empty until showProfile or the gender dialog sets it, so an
     * account with no sex compares as unchanged in hasUnsavedChanges.
     */
    private String gender = "";

    /**
     * Set only by a successful crop result; it makes hasUnsavedChanges report a change and makes
     * showAccountInfo upload the avatar before closing.
     */
    private boolean avatarChanged = false;//默认为未修改

    /**
     * Intent extra key under which start stores the caller's page tag.
     */
    public static String FROM_PAGE_KEY = "from_page";

    /**
     * A null ctx starts nothing.
     */
    public static void start(Activity ctx, String fromKey) {
        if (ctx != null) {
            Intent personalInfoIntent = new Intent(ctx,UserProfileActivity.class);
            personalInfoIntent.putExtra(FROM_PAGE_KEY, fromKey);
            ctx.startActivity(personalInfoIntent);
        }
    }

    /**
     * Keeps the camera photo and crop file locations between startActivityForResult and
     * onActivityResult.
     */
    private AvatarPicker avatarPicker = new AvatarPicker();

    private Dialog genderDialog;

    private AlertDialog avatarDialog;

    private ProfilePresenter presenter;

    /**
     * Account returned by AccountSession.getAccount in initData2; hasUnsavedChanges compares
     * against it, and the result callbacks update it before storing it back.
     */
    private Account account;

    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.mivanix_activity_edit_profile;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initViews() {
        // The presenter answers through the AccountMessageView methods below and is detached in
        // onDestroy.
        presenter = new ProfilePresenter();
        presenter.attachView(this);

        rootView = findViewById(R.id.layout_root_profile);
        avatarImage = findViewById(R.id.iv_profile_avatar);
        avatarCameraIcon = findViewById(R.id.iv_profile_avatar_camera);
        cameraMask = findViewById(R.id.camera_mask);
        nameEdit = findViewById(R.id.et_profile_name);
        genderText = findViewById(R.id.tv_profile_gender);
        birthText = findViewById(R.id.tv_profile_birth);
        bioEdit = findViewById(R.id.et_bio);
        findViewById(R.id.tv_trans_toolbar_back_icon).setOnClickListener(this);
        TextView rightButton = findViewById(R.id.tv_trans_toolbar_right);
        rightButton.setText(R.string.mivanix_apply);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        genderText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        birthText.setOnClickListener(this);
        birthText.setOnClickListener(this);

        // The cursor becomes visible on the first press; returning false lets the EditText still
        // handle the touch as usual.
        nameEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                nameEdit.setCursorVisible(true);
            }
            return false;
        });

        nameEdit.clearFocus();

        bioEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                bioEdit.setCursorVisible(true);
            }
            return false;
        });
        bioEdit.addTextChangedListener(new TextWatcher() {
            // Last bio text that fit within maxLines, restored when an edit wraps past the limit.
            String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int lines = bioEdit.getLineCount();
                int length = s == null ? 0 : s.length();
                // An edit that wraps past maxLines is undone by restoring lastText. setText runs
                // this watcher again with the old text, which fits.
                if (lines > bioEdit.getMaxLines()) {
                    ToastHelper.INSTANCE.showShortToast(UserProfileActivity.this, getString(R.string.mivanix_row_limit_exceeded));
                    bioEdit.setText(lastText);
                    bioEdit.setSelection(lastText.length());
                } else if (lines <= bioEdit.getMaxLines()) {
                    lastText = s != null ? s.toString() : "";
                }
                // Caps the bio at 80 characters: for 95 characters, len is 95 - 80 = 15, so
                // characters 80 to 95 are deleted and the first 80 kept. The cursor then goes to
                // the end.
                if (length > 80) {
                    String tip = getString(R.string.mivanix_character_number_limit_tip, 80);
                    ToastHelper.INSTANCE.showShortToast(UserProfileActivity.this, tip);
                    int len = s.length() - 80 > 0 ? s.length() - 80 : 0;
                    lastText = s.delete(s.length() - len, s.length()).toString();
                    bioEdit.setText(lastText);
                    bioEdit.setSelection(lastText.length());
                }
            }
        });

        bioEdit.clearFocus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Top padding equal to the status bar height keeps the content below the status bar.
        rootView.setPadding(0, WindowKt.getStatusBarHeight(this), 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen view each time the activity returns to the front.
        Analytics.getInstance().trackScreenFrom(this, "u44", "u10");
    }

    @Override
    public void initData() {
    }

    /**
     * The resource arrays must be loaded before showProfile, which looks up labels by index.
     */
    @Override
    protected void initData2() {
        genderLabels = getResources().getStringArray(R.array.gender);
        genderValues = getResources().getStringArray(R.array.gender_field);
        account = AccountSession.getInstance().getAccount();
        showProfile(account);
    }

    /**
     * A null account leaves every view at its layout default, and each empty field leaves its view
     * untouched. The gender label is set only when the value matches an entry in genderValues. The
     * gender field keeps the account's value even when no label matches.
     */
    public void showProfile(Account account) {
        if (account == null)
            return;
        if (!TextUtils.isEmpty(account.getBirth())) {
            birthText.setText(account.getBirth());
        }
        if (!TextUtils.isEmpty(account.getSex())) {
            for (int i = 0; i < genderValues.length; i++) {
                if (genderValues[i].equals(account.getSex())) {
                    genderText.setText(genderLabels[i]);
                    gender = account.getSex();
                }
            }
            gender = account.getSex();
        }

        if (!TextUtils.isEmpty(account.getNick())) {
            nick = account.getNick();
            nameEdit.setText(nick);
            // The cursor moves to the end only for nicknames shorter than 20 characters; longer
            // ones keep the default position.
            if (nick.length() < 20) {
                nameEdit.setSelection(nick.length());
            }
        }

        // AvatarHelper draws the stored avatar, and the camera icon and mask are then shown to
        // mark the avatar as tappable.
        AvatarHelper.INSTANCE.showAvatar(UserProfileActivity.this, account.getAvatar(), avatarImage);
        if (!TextUtils.isEmpty(account.getPersonalDesc())) {
            bioEdit.setText(account.getPersonalDesc());
        }

        avatarCameraIcon.setVisibility(View.VISIBLE);
        cameraMask.setVisibility(View.VISIBLE);
    }

    /**
     * The trimmed nickname must be non-empty or the save stops with a toast. Birth is sent exactly
     * as shown in birthText, and the bio is sent trimmed. The presenter reports success through
     * showAccountInfo, which closes the screen, so a save that stops early leaves the screen open.
     */
    private void saveProfile() {
        if (account == null) {
            return;
        }
        nick = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nick)) {
            ToastHelper.INSTANCE.showShortResToast(this, R.string.mivanix_nick_not_null);
            return;
        }

        final String birth = birthText.getText().toString();

        if(account == null){
            return;
        }

        bio = bioEdit.getText().toString();

        // A bio made only of whitespace, such as three spaces, is not empty but trims to empty. It
        // is cleared and the save stops.
        if (!bio.isEmpty()) {
            if (TextUtils.isEmpty(bio.trim())) {
                bioEdit.setText("");
                ToastHelper.INSTANCE.showShortToast(this, getString(R.string.mivanix_character_empty_tip));
                return;
            }
        }

        if (ProfileSession.getInstance().isLoggedIn()) {
            presenter.updateProfile(String.valueOf(account.getTid()), gender,
                    birth, nick, TokenManager.getInstance().getToken(), bio.trim(), false);
        } else {
            // When logged out, a login tagged profile_edit runs first. The same update is sent
            // only on success, and a failed login drops the save silently.
            ProfileSession.getInstance().loginWithCallback("profile_edit", new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    presenter.updateProfile(String.valueOf(account.getTid()), gender,
                            birth, nick, TokenManager.getInstance().getToken(), bio.trim(), false);
                }

                @Override
                public void onLoginFail() {
                }
            });
        }
    }

    @Override
    public void onBackPressedSupport() {
        confirmExit();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_profile_avatar) {
            showAvatarDialog();
        } else if (view.getId() == R.id.tv_profile_gender) {
            showGenderDialog();
        } else if (view.getId() == R.id.tv_profile_birth) {
            showBirthPicker();
        } else if (view.getId() == R.id.tv_trans_toolbar_back_icon) {
            confirmExit();
        } else if (view.getId() == R.id.tv_trans_toolbar_right) {
            saveProfile();
        }
    }

    /**
     * With nothing changed the screen closes at once. Otherwise Save runs saveProfile, which
     * closes the screen only through the presenter's success callbacks, and Quit closes it without
     * saving.
     */
    private void confirmExit() {
        if (!hasUnsavedChanges()) {
            finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.mivanix_save_changes)).setCancelable(true).setPositiveButton(getString(R.string.mivanix_save),
            (dialog, id) -> {
            saveProfile();
        }).setNegativeButton(getString(R.string.mivanix_quit), (dialog, id) -> finish());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Each view is compared with the account, with null stored values treated as empty. Nick and
     * bio input are trimmed; gender and birth are compared as they are. Example: stored nick "Ann"
     * and typed "Ann " trim to equal, so no change.
     */
    private boolean hasUnsavedChanges() {
        if (account == null) {
            return false;
        }
        if (avatarChanged) {
            return true;
        }
        String inputNickName = nameEdit.getText().toString().trim();
        String oldNickName = account.getNick() == null ? "" : account.getNick();
        if (!oldNickName.equals(inputNickName)) {
            return true;
        }
        String inputGender = gender;
        String oldGender = account.getSex() == null ? "" : account.getSex();
        if (!oldGender.equals(inputGender)) {
            return true;
        }
        String inputBirth = birthText.getText().toString();
        String oldBirth = account.getBirth() == null ? "" : account.getBirth();
        if (!oldBirth.equals(inputBirth)) {
            return true;
        }
        String inputBio = bioEdit.getText().toString().trim();
        String oldBio = account.getPersonalDesc() == null ? "" : account.getPersonalDesc();
        return !oldBio.equals(inputBio);
    }

    /**
     * Preselects the item whose value equals gender, and falls back to index 0 when gender is
     * empty or matches nothing.
     */
    private void showGenderDialog() {
        int checkedItem = 0;
        for (int i = 0; i < genderValues.length; i++) {
            if (gender.equals(genderValues[i])) {
                checkedItem = i;
                break;
            }
        }
        genderDialog = new AlertDialog.Builder(this, R.style.SingleChoiceDialogTheme)
                .setTitle(R.string.mivanix_select_gender)
                .setSingleChoiceItems(genderLabels, checkedItem, (dialog, selectedItem) -> {
                    // A tap closes the dialog and updates both the shown label and the stored
                    // value through the shared index.
                    genderDialog.dismiss();
                    genderText.setText(genderLabels[selectedItem]);
                    gender = genderValues[selectedItem];
                }).create();
        genderDialog.show();
    }

    /**
     * The current birth text goes to the picker. The chosen date, formatted by DateUtils, replaces
     * it and is what saveProfile sends and hasUnsavedChanges compares.
     */
    private void showBirthPicker() {
        String birth = birthText.getText().toString();
        DialogUtils.showDatePicker(this, birth, (year, month, day) -> {
            String date = DateUtils.INSTANCE.formatDate(year, month, day);
            birthText.setText(date);
        });
    }

    /**
     * The dialog and its click handlers are built on the first tap and reused after that.
     */
    private void showAvatarDialog() {
        if (avatarDialog == null) {
            avatarDialog = new AlertDialog.Builder(this).create();
            View dialogContent = View.inflate(this, R.layout.mivanix_dialog_select_avatar, null);
            dialogContent.findViewById(R.id.tv_profile_take_photo).setOnClickListener((view1) -> {
                avatarDialog.dismiss();
                requestCameraPermission();
            });
            // Picking from the album needs only storage permission; both kinds of denial do
            // nothing.
            dialogContent.findViewById(R.id.tv_profile_camera_roll).setOnClickListener((view1) -> {
                avatarDialog.dismiss();
                RxPermissions rxPermissions = new RxPermissions(UserProfileActivity.this);
                rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(permission -> {
                    if (permission.granted) {
                        avatarPicker.pickFromAlbum(UserProfileActivity.this);
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // denied
                    } else {
                        // denied NEVER_ASK_AGAIN
                    }
                });
            });
            avatarDialog.setView(dialogContent);
        }
        avatarDialog.show();
    }

    /**
     * Camera and storage are requested together and reported as one combined result, so a photo is
     * taken only when both are granted. If any denial can still be asked again, nothing happens;
     * otherwise a dialog explains why the permissions are needed.
     */
    @SuppressLint("CheckResult")
    private void requestCameraPermission() {
        RxPermissions rxPermissions = new RxPermissions(UserProfileActivity.this);
        rxPermissions
                .requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permission -> {
                    if (permission.granted) {
                        avatarPicker.takePhoto(UserProfileActivity.this);
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // denied
                    } else {
                        ContextUtils.showPermissionDialog(this, getString(R.string.camera_storage_permission_desc));
                    }
                });
    }

    /**
     * Results that are not RESULT_OK are ignored, so a cancelled crop leaves avatarChanged as it
     * was. Camera results crop the photoUri chosen in takePhoto rather than anything in data.
     * Album picks are rejected if they are GIFs; otherwise they are cropped with the intent so
     * extractImageUri can convert file URIs. A crop result marks the avatar as changed and shows
     * cropUri as a circle.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case AvatarPicker.REQUEST_CAMERA:
                avatarPicker.cropImage(this, avatarPicker.photoUri, false, data);
                break;
            case AvatarPicker.REQUEST_ALBUM:
                if (data != null) {
                    boolean isGif = FileUtils.INSTANCE.isGifUri(this, data.getData());
                    if (isGif) {
                        ToastHelper.INSTANCE.showShortResToast(this, R.string.mivanix_unsupported_format);
                    } else {
                        avatarPicker.cropImage(this, data.getData(), true, data);
                    }
                }
                break;
            case AvatarPicker.REQUEST_CROP:
                avatarChanged = true;
                ImageLoader.INSTANCE.loadUriCircle(this, avatarPicker.cropUri, avatarImage, R.mipmap.avatar_placeholder, R.mipmap.avatar_placeholder);
                avatarCameraIcon.setVisibility(View.VISIBLE);
                cameraMask.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    /**
     * Copies the returned nick, sex, birth and bio into the local account. With a new avatar, the
     * crop file is uploaded and showMessage finishes the flow; an empty path is sent if no crop
     * file exists. Without a new avatar the account is stored and the screen closes here.
     */
    @Override
    public void showAccountInfo(@NonNull Account account) {
        this.account.setNick(account.getNick());
        this.account.setSex(account.getSex());
        this.account.setBirth(account.getBirth());
        this.account.setPersonalDesc(account.getPersonalDesc());
        if (avatarChanged) {
            String filePath = (avatarPicker == null || avatarPicker.cropFile == null) ? "" : avatarPicker.cropFile.getAbsolutePath();
            presenter.uploadAvatar(String.valueOf(this.account.getTid()),
                    filePath, TokenManager.getInstance().getToken(), false);
        } else {
            dismissLoading();
            AccountSession.getInstance().setAccount(this.account);
            ToastHelper.INSTANCE.showShortResToast(this, R.string.mivanix_update_profile_success);
            finish();
        }
    }

    /**
     * Receives the uploaded avatar value and stores it on the account, then saves the account to
     * AccountSession and closes.
     */
    @Override
    public void showMessage(@NotNull String avatar) {

        this.account.setAvatar(avatar);
        AccountSession.getInstance().setAccount(this.account);
        ToastHelper.INSTANCE.showShortResToast(this, R.string.mivanix_update_profile_success);
        finish();
    }

    /**
     * Presses that no child view consumed reach the activity here and hide the soft keyboard.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (KeyboardUtils.isKeyboardShowing(this)) {
                KeyboardUtils.hideKeyboardFromActivity(this);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * executePendingTransactions makes isAdded reflect any show still queued, so a second call
     * before the first commit does not add the dialog twice.
     */
    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.LoadingDialogFactory.newInstance("");
        }
        getSupportFragmentManager().executePendingTransactions();
        if (!loadingDialog.isVisible() && !loadingDialog.isAdded()) {
            loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
        }
    }

    /**
     * dismissAllowingStateLoss also works after the activity has saved its state. The reference is
     * cleared so the next showLoading builds a fresh dialog.
     */
    @Override
    public void dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismissAllowingStateLoss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onLoadFinished() {

    }

    @Override
    public void error(@NotNull Throwable throwable) {
        // Shows the throwable's message as a toast.
        ToastHelper.INSTANCE.showShortToast(this, throwable.getMessage());
    }

    /**
     * Deletes the camera photo and crop files when the screen is destroyed, then detaches the
     * presenter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        avatarPicker.deleteTempFiles();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    /**
     * Starts the camera, album and crop activities and keeps the file locations for the steps that
     * follow. The request codes 0, 1 and 2 let onActivityResult tell the three results apart.
     */
    private static class AvatarPicker {

        static final int REQUEST_CAMERA = 0;

        static final int REQUEST_ALBUM = 1;

        static final int REQUEST_CROP = 2;

        Uri photoUri;

        Uri cropUri;

        File cropFile;

        File tempFile;

        /**
         * Stops silently if no file URI or camera intent can be built, and shows a toast if no app
         * can take the photo. photoUri is kept for the crop step.
         */
        void takePhoto(Activity activity) {
            tempFile = new File(StorageHelper.INSTANCE.getAvatarPath(activity));
            photoUri = FileUtils.INSTANCE.getFileUri(activity, tempFile);
            if (photoUri == null) {
                return;
            }
            Intent intent = IntentUtils.INSTANCE.createCameraIntent(photoUri);
            if (intent == null) {
                return;
            }
            try {
                activity.startActivityForResult(intent, REQUEST_CAMERA);
            } catch (ActivityNotFoundException e) {
                ToastHelper.INSTANCE.showShortResToast(activity, R.string.mivanix_camera_app_unavaiable);
            }
        }

        void pickFromAlbum(Activity activity) {
            Intent pickIntent = IntentUtils.INSTANCE.createAlbumIntent();
            try {
                activity.startActivityForResult(pickIntent, REQUEST_ALBUM);
            } catch (ActivityNotFoundException e) {
                ToastHelper.INSTANCE.showShortResToast(activity, R.string.mivanix_album_app_unavaiable);
            }
        }

        /**
         * Each call with a URI points cropFile at crop_avatar.jpg in the external storage root,
         * replacing any earlier crop. Album picks may swap the source for a provider URI; camera
         * picks use data directly. The read-URI flag lets the crop app open a content URI owned by
         * this app.
         */
        void cropImage(Activity activity, Uri data, Boolean fromAlbum, Intent intent) {
            if (data == null) {
                return;
            }
            Logger.INSTANCE.d(data.toString());
            cropFile = new File(Environment.getExternalStorageDirectory(), "crop_avatar.jpg");
            cropUri = Uri.fromFile(cropFile);

            Uri sourceUri = data;
            if (fromAlbum && intent != null) {
                sourceUri = extractImageUri(activity, intent);
            }

            if (sourceUri == null) {
                return;
            }

            Intent cropIntent = IntentUtils.INSTANCE.createCropIntent(sourceUri, cropUri);
            if (cropIntent == null) {
                return;
            }
            cropIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivityForResult(cropIntent, REQUEST_CROP);
            } catch (ActivityNotFoundException e) {
                ToastHelper.INSTANCE.showShortResToast(activity, R.string.mivanix_crop_app_unavaiable);
            }
        }

        /**
         * From Android N on, file-scheme URIs shared with other apps must be content URIs. This
         * tries the intent data first and then EXTRA_STREAM. Below N, or when neither converts,
         * the raw intent data is returned, so a content URI passes through unchanged.
         */
        private Uri extractImageUri(Context context, Intent data) {
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    uri = toProviderUri(context, data.getData());
                    if (uri == null) {
                        uri = toProviderUri(context, data.getParcelableExtra(Intent.EXTRA_STREAM));
                    }
                } catch (Exception e) {
                    Logger.INSTANCE.e(e);
                }
            }
            return uri == null ? data.getData() : uri;
        }

        /**
         * Converts only file-scheme URIs, using the authority package name plus ".fileprovider".
         * Any other scheme, or a failure, gives null so the caller falls back to the original URI.
         */
        private Uri toProviderUri(Context context, Uri sourceUri) {
            if (sourceUri != null && sourceUri.getScheme() != null && sourceUri.getScheme().equals("file")) {
                try {
                    return FileProvider.getUriForFile(context,
                            AppInfo.getInstance().getPackageName() + ".fileprovider", new File(sourceUri.getPath()));
                } catch (Exception e) {
                    Logger.INSTANCE.e(e);
                    return null;
                }
            }
            return null;
        }


        /**
         * Removes whichever of the camera file and crop file exist; either is null if that step
         * never ran.
         */
        public void deleteTempFiles() {
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            if (cropFile != null && cropFile.exists()) {
                cropFile.delete();
            }
        }
    }
}
