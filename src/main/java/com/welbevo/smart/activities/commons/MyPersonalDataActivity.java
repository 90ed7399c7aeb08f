/*
 * Edits the profile of either the family member whose id arrives as the "memberId" extra or the
 * logged-in user: avatar, nickname, sex, birth year and month, and optionally two brushing
 * questionnaire answers. bindEvents reads the record from ObjectDao or App and fills the views.
 * Wheel pickers and the nickname screen then change the fields in memory, and on back
 * saveIfChanged validates them and saves through MemberPresenter. The avatar runs gallery or
 * camera, then crop into photoFile, then upload. The presenter reports the upload through
 * sendHandlerMessage, and messageHandler stores the new headUrl or restores the old picture.
 * Questionnaire answers are saved as soon as they are picked.
 */
package com.welbevo.smart.activities.commons;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.constants.AppConstants;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.bean.toothbrush.BrushAsq;
import com.welbevo.smart.dialogs.CWheelPickerDialog;
import com.welbevo.smart.dialogs.dialoglistener.DialogWheelClickListener;
import com.welbevo.smart.presenter.common.MemberPresenter;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.ConvertUtils;
import com.welbevo.smart.utils.DateTimeUtils;
import com.welbevo.smart.utils.ImageOptions;
import com.welbevo.smart.utils.ImageUtils;
import com.welbevo.smart.views.interfaces.AvatarView;
import com.welbevo.smart.widgets.ActionSheet;
import com.welbevo.smart.widgets.ProgressDialog;
import com.welbevo.smart.widgets.RoundedImageView;

import java.io.File;
import java.util.Calendar;

public class MyPersonalDataActivity extends BaseActivity implements AvatarView, ActionSheet.ActionSheetListener {
    /**
     * The three codes route photo results in onActivityResult; the nickname screen uses the
     * literal request code 1 instead.
     */
    private final static int CAMERA_REQUEST_CODE = 101;
    private final static int CUT_PHOTO_REQUEST_CODE = 102;
    private final static int SELECT_PHOTO_REQUEST_CODE = 103;

    private RoundedImageView headImage;
    private TextView nicknameText;
    private TextView sexText;
    private TextView birthText;
    private TextView targetText;
    private TextView healthText;
    private BrushAsq brushAsq;
    private BrushAsq nurseAimAsq;
    /**
     * minDate and maxDate bound the birthday picker, and selectedCalendar carries the current
     * birthday into it.
     */
    private Calendar minDate = Calendar.getInstance();
    private Calendar maxDate = Calendar.getInstance();
    private Calendar selectedCalendar = Calendar.getInstance();
    private CWheelPickerDialog picker;
    /**
     * These defaults (1988-8-1) are what the picker opens on when the record has no birth year.
     */
    private int birthYear = 1988;
    /**
     * targetIndex and healthIndex are 1-based positions in targetOptions and healthOptions; a
     * value of 0 or less leaves the text empty.
     */
    private int targetIndex = 1;
    private int healthIndex = 1;

    private String[] targetOptions;
    private String[] healthOptions;

    private ActionSheet actionSheet;
    /**
     * Set by showAvatar after a successful upload, and it makes hasChanges report a change at
     * once.
     */
    private boolean avatarChanged;
    private int genderIndex;

    private int birthMonth = 8;
    private int birthDay = 1;
    private int height = 170;
    private Uri photoUri;
    private String sex;
    private String nickname;
    /**
     * One file at a fixed path serves as camera output, crop output and upload source.
     */
    private File photoFile;
    private Bitmap avatarBitmap;
    private String memberId;
    private boolean isMember;

    private MemberPresenter presenter;
    private MemberInfo member;
    private ProgressDialog loadingDialog;
    /**
     * Tells onPermissionGranted that the grant came from the camera item, so the camera opens only
     * for that request.
     */
    private boolean cameraPending;

    @Override
    protected void loadData() {
        findViewById(R.id.linear_user_head).setOnClickListener(this);
        findViewById(R.id.linear_user_nickname).setOnClickListener(this);
        findViewById(R.id.linear_user_sex).setOnClickListener(this);
        findViewById(R.id.linear_user_data_health).setOnClickListener(this);
        targetText.setOnClickListener(this);
        healthText.setOnClickListener(this);
    }

    @Override
    protected void initHeader() {
        registerHeadComponent(getString(R.string.my_personal_data), 0, "", 0, this, "", 0, null);
        nicknameText = (TextView) findViewById(R.id.text_nickname);
        sexText = (TextView) findViewById(R.id.text_sex);
        birthText = (TextView) findViewById(R.id.text_data_health);
        headImage = (RoundedImageView) findViewById(R.id.img_head_portrait);
        targetText = (TextView) findViewById(R.id.text_target);
        healthText = (TextView) findViewById(R.id.text_health_problem);
    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_left:
                // saveIfChanged returns true when validation failed and a toast was shown, so the
                // screen stays open in that case.
                if (!saveIfChanged()) {
                    finish();
                }
                break;
            case R.id.linear_user_head:
                // The theme is switched before the sheet is built, so the sheet uses the iOS-style
                // ActionSheet look.
                setTheme(R.style.ActionSheetStyleIOS7);
                // Item indexes are handled in onActionSheetItemClick: 0 opens the gallery, 1 the
                // camera and 2 the large avatar.
                actionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager(), findViewById(R.id.rootView)).setCancelButtonTitle("取消").setOtherButtonTitles("选择图片", "拍照", "查看大头像").setCancelableOnTouchOutside(true).setListener(this).showSheet();
                break;
            case R.id.linear_user_nickname:
                Intent intent = new Intent(this, UpdateNicknameActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.linear_user_sex:
                // showPicker builds a fresh dialog, and the id set next picks the branch run in
                // OnValue.
                showPicker();
                picker.setPickerId(3);
                // genderIndex follows this array order: 0 is male, 1 is female.
                picker.setTextValues(new String[]{"男", "女"}, genderIndex);
                picker.show();
                break;
            case R.id.text_target:
                showPicker();
                picker.setPickerId(4);
                // The stored index is 1-based and the picker is 0-based; for example a targetIndex
                // of 3 preselects option 2.
                picker.setTextValues(targetOptions, targetIndex - 1);
                picker.show();
                break;

            case R.id.text_health_problem:
                showPicker();
                picker.setPickerId(5);
                picker.setTextValues(healthOptions, healthIndex - 1);
                picker.show();
                break;
            case R.id.linear_user_data_health:
                showPicker();
                picker.setPickerId(1);
                // Calendar months are zero-based, so birthMonth 8 is set as 7, which is August.
                selectedCalendar.set(birthYear, birthMonth - 1, birthDay);
                picker.setDateRange(minDate, maxDate, selectedCalendar, false);
                picker.show();
                break;
        }
    }

    @Override
    protected void initViews() {

        presenter = new MemberPresenter(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the nickname screen: the new name is only shown here, and it is saved later by
        // saveIfChanged when it differs from the stored one.
        if (resultCode == RESULT_OK && requestCode == 1) {
            nicknameText.setText(data.getStringExtra("nickname"));
            // Marks the result OK so the caller sees that the profile was changed.
            setResult(RESULT_OK);
        }

        // The crop result is read from photoFile for any outcome other than cancel; if the file
        // cannot be decoded, nothing is shown or uploaded.
        if (requestCode == CUT_PHOTO_REQUEST_CODE) {
            if (resultCode != RESULT_CANCELED) {
                avatarBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                if (avatarBitmap == null) {
                    return;
                }
                headImage.setImageBitmap(avatarBitmap);
                presenter.uploadHead(photoFile);
            }
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            // The camera wrote into photoFile, so the crop reads from that file and writes back
            // into it.
            if (resultCode == RESULT_OK) {
                Uri uri = FileProvider.getUriForFile(this, "com.welbevo.smart.provider", photoFile);
                cropImage(uri);
            }
        } else if (requestCode == SELECT_PHOTO_REQUEST_CODE) {
            // A gallery pick with no data is reported as a failure; data without a Uri is ignored
            // without any message.
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    cropImage(uri);
                }
            } else {
                showToast("选取图片失败。");
            }
        }
    }

    @Override
    protected void bindEvents() {
        // Every photo step works on this one path.
        photoFile = new File(AppConstants.StoragePaths.SHOT_PIC_PATH);

        memberId = getIntent().getStringExtra("memberId");
        targetOptions = getResources().getStringArray(R.array.brush_qa_targets);
        healthOptions = getResources().getStringArray(R.array.brush__qa_healths);
        // A non-blank memberId switches every lookup and save to that member instead of the
        // logged-in user.
        if (CommonUtils.isNotBlank(memberId)) {
            isMember = true;
        }
        if (isMember) {
            // Answers are stored as BrushAsq rows whose asqValue holds the 1-based option index as
            // text; a row that is missing or blank keeps the default of 1.
            brushAsq = ObjectDao.getInstance().findByTwoColumns("memberId", memberId, "asqKey", "MOUTH_ATTENTION_PROBLEM", BrushAsq.class);
            if (brushAsq != null && CommonUtils.isNotBlank(brushAsq.asqValue))
                targetIndex = Integer.valueOf(brushAsq.asqValue);
            nurseAimAsq = ObjectDao.getInstance().findByTwoColumns("memberId", memberId, "asqKey", "MOUTH_NURSE_AIM", BrushAsq.class);
            if (nurseAimAsq != null && CommonUtils.isNotBlank(nurseAimAsq.asqValue))
                healthIndex = Integer.valueOf(nurseAimAsq.asqValue);
            member = ObjectDao.getInstance().findByColumn("id", memberId, MemberInfo.class);
            nickname = member.nickName;
        } else {
            // Without user info the screen closes at once, and the return skips all the view setup
            // below.
            if (App.getInstance().getUserInfo() == null) {
                showToast(R.string.error_data_other);
                finish();
                return;
            }
            brushAsq = ObjectDao.getInstance().findByTwoColumns("userId", App.getUserIdString(), "asqKey", "MOUTH_ATTENTION_PROBLEM", BrushAsq.class);
            if (brushAsq != null && CommonUtils.isNotBlank(brushAsq.asqValue))
                targetIndex = Integer.valueOf(brushAsq.asqValue);
            nurseAimAsq = ObjectDao.getInstance().findByTwoColumns("userId", App.getUserIdString(), "asqKey", "MOUTH_NURSE_AIM", BrushAsq.class);
            if (nurseAimAsq != null && CommonUtils.isNotBlank(nurseAimAsq.asqValue))
                healthIndex = Integer.valueOf(nurseAimAsq.asqValue);
            member = App.getInstance().getUserInfo();
            nickname = member.nickName;
        }
        // Any sex other than FEMALE, including none, preselects male in the picker.
        genderIndex = UserBean.Gender.FEMALE.equals(member.sex) ? 1 : 0;
        // With no stored birth year, birthText stays empty, and saveIfChanged then blocks leaving
        // until a birthday is picked.
        if (member.birthYear > 0) {
            birthYear = member.birthYear;
            birthMonth = member.birthMonth;
            // Only year and month are shown, and the picker keeps the stored day (1 when none is
            // stored). Year 1990, month 3 shows "1990-3".
            birthDay = member.birthDay > 0 ? member.birthDay : 1;
            birthText.setText(birthYear + "-" + birthMonth);
        }
        height = member.height;
        sex = member.sex;
        nicknameText.setText(member.nickName);
        // The sex text is shown only for the two known values, so an unset sex leaves it blank and
        // saveIfChanged asks for it.
        if (UserBean.Gender.FEMALE.equals(sex) || UserBean.Gender.MALE.equals(sex)) {
            sexText.setText(UserBean.Gender.FEMALE.equals(member.sex) ? "女" : "男");
        }
        // Clamps too-large stored indexes to the last option; for example, 7 with five options
        // shows targetOptions[4].
        if (targetIndex > 0) { // 防止越界
            if (targetIndex > targetOptions.length) {
                targetIndex = targetOptions.length;
            }
            targetText.setText(targetOptions[targetIndex - 1]);
        }
        if (healthIndex > 0) {
            if (healthIndex > healthOptions.length) {
                healthIndex = healthOptions.length;
            }
            healthText.setText(healthOptions[healthIndex - 1]);
        }
        ImageLoader.getInstance().displayImage(member.headUrl, headImage, ImageOptions.getAvatarOptions(sex));
        // Lower bound of the date picker. Calendar months are zero-based, so this is 1 February
        // 1900; maxDate, which is now, is the upper bound.
        minDate.set(1900, 1, 1);
        // Removes any file left at the shot path from an earlier run before a new photo can be
        // written there; a failed delete is ignored.
        try {
            if (photoFile.exists()) {
                photoFile.delete();
            }
        } catch (Exception e) {
        }

        boolean showBrush = getIntent().getBooleanExtra("showBrush", false);
        // Without the "showBrush" extra, the two questionnaire rows and their divider lines are
        // hidden.
        if (!showBrush) {
            findViewById(R.id.linear_user_target).setVisibility(View.GONE);
            findViewById(R.id.linear_user_health_problem).setVisibility(View.GONE);
            findViewById(R.id.line_linear_user_target).setVisibility(View.GONE);
            findViewById(R.id.line_linear_user_health_problem).setVisibility(View.GONE);
        }
    }


    private boolean hasChanges() {
        // A new avatar counts as a change on its own; the other fields are not checked then.
        if (avatarChanged) return avatarChanged;

        // The nickname is read from the view, because the nickname screen's result only updates
        // that text.
        nickname = nicknameText.getText().toString();

        // Only year, month, nickname and sex are compared, so changing just the day returns false.
        // sex is non-null here because saveIfChanged checks it before calling this.
        if (member.birthYear != birthYear || !(nickname.equals(member.nickName)) || member.birthMonth != birthMonth || !sex.equals(member.sex)) {
            return true;
        }
        return false;
    }

    @Override
    public void closeView() {
        finish();
    }

    /**
     * Called after a successful upload; setting avatarChanged makes the next save include the
     * profile.
     */
    @Override
    public void showAvatar(Bitmap avater) {
        headImage.setImageBitmap(avater);
        avatarChanged = true;
    }

    @Override
    public void showAvatarPreview(Bitmap previewAvatar) {
        headImage.setImageBitmap(previewAvatar);
    }

    /**
     * Asks a system crop activity for a 1:1 image of 512 by 512 pixels, written to photoFile
     * through the FileProvider. Both URIs get granted permissions, and a device without a crop
     * handler only gets a toast.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        Uri fileProviderUri = FileProvider.getUriForFile(this, "com.welbevo.smart.provider", photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileProviderUri);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 512); // 输出图片大小
        intent.putExtra("outputY", 512);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);

        ImageUtils.grantUriPermissions(this, intent, uri, fileProviderUri);

        try {
            startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
        } catch (Exception e) {
            showToast("系统未找到裁剪图片处理");
        }
    }

    private void showPicker() {
        // A new dialog is built on every call, so its listener always sees the current fields. Ids
        // used: 1 birthday, 3 sex, 4 target, 5 health problem.
        picker = null;
        picker = new CWheelPickerDialog(this, new DialogWheelClickListener() {
            @Override
            public void OnValue(int pickerId, CWheelPickerDialog.PickerType type, String value, int pickerCount,
                                int[] selectValue) {
                switch (pickerId) {
                    case 1:
                        // The month arrives 1-based, the same as birthMonth, and is shifted by one
                        // only for the Calendar below.
                        birthYear = selectValue[0];
                        birthMonth = selectValue[1];
                        birthDay = selectValue[2];
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, birthYear);
                        cal.set(Calendar.MONTH, birthMonth - 1);
                        cal.set(Calendar.DATE, birthDay);
                        // The picker shows zero-padded months, for example "1990-03", while
                        // bindEvents writes "1990-3". Both are non-blank, which is all
                        // saveIfChanged checks.
                        birthText.setText(DateTimeUtils.formatDate(cal.getTime(), "yyyy-MM"));
                        break;
                    case 3:
                        // Any value other than "女" is taken as male.
                        sex = "女".equals(value) ? UserBean.Gender.FEMALE : UserBean.Gender.MALE;
                        sexText.setText(value);
                        break;
                    case 4:
                        // The 0-based wheel position becomes the 1-based stored index. The answer
                        // is saved at once, and the returned record is kept so the next save works
                        // on it.
                        targetIndex = selectValue[0] + 1;
                        brushAsq = presenter.saveBrushAsq("MOUTH_ATTENTION_PROBLEM", targetIndex, memberId, isMember, brushAsq);
                        targetText.setText(value);
                        break;
                    case 5:
                        healthIndex = selectValue[0] + 1;
                        nurseAimAsq = presenter.saveBrushAsq("MOUTH_NURSE_AIM", healthIndex, memberId, isMember, nurseAimAsq);
                        healthText.setText(value);
                        break;
                }
            }

            @Override
            public void OnCancel() {
            }
        });
    }

    @Override
    public void onActionSheetItemClick(ActionSheet actionSheet, int idx) {
        switch (idx) {
            case 0:
                Intent selectPhotoIntent = new Intent(Intent.ACTION_PICK);
                selectPhotoIntent.setType("image/*");

                try {
                    startActivityForResult(selectPhotoIntent, SELECT_PHOTO_REQUEST_CODE);
                } catch (Exception e) {
                    showToast("选取图片失败。");
                }
                break;
            case 1:
                // The camera starts in onPermissionGranted, once both camera and storage access
                // are granted.
                cameraPending = true;
                requestPerssions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                break;
            case 2:
                // The preview shows the stored headUrl, not the file just cropped.
                startActivity(new Intent(this, PreviewImageActivity.class).putExtra("path", member.headUrl));
                break;
        }
        // The sheet is dismissed through the field set in handleClick after any item is picked.
        this.actionSheet.dismissSheet();
    }

    @Override
    public void onActionSheetDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onPermissionGranted() {
        if (cameraPending) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full photo into photoFile through the FileProvider URI, and
            // onActivityResult then crops it.
            photoUri = FileProvider.getUriForFile(this, "com.welbevo.smart.provider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
            // The flag is cleared, so a later grant does not reopen the camera.
            cameraPending = false;
        }
        super.onPermissionGranted();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only when validation fails; otherwise changes are saved and the key
            // goes on to close the screen.
            if (saveIfChanged()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 校验未通过时提示并返回true；有更改时保存并返回false
    private boolean saveIfChanged() {
        // An empty birthday text means no birth year was loaded or picked.
        String birthday = birthText.getText().toString();
        if (CommonUtils.isBlank(birthday)) {
            showToast("请填写生日");
            return true;
        }
        if (!(UserBean.Gender.FEMALE.equals(sex) || UserBean.Gender.MALE.equals(sex))) {
            showToast("请填写性别");
            return true;
        }
        if (hasChanges()) {
            // The save goes out with birthDay and height, even though hasChanges does not compare
            // them.
            presenter.saveMemberInfo(birthDay, birthMonth, birthYear, height, sex, false, memberId, nicknameText.getText().toString());
            setResult(RESULT_OK);
        }
        return false;
    }


    @Override
    protected void releaseResources() {

    }

    @Override
    public void onTextInput(String text) {

    }

    @Override
    public void sendHandlerMessage(int what) {
        // Pending messages with the same code are dropped first, so only the latest result is
        // handled.
        messageHandler.removeMessages(what);
        Message msg = new Message();
        msg.what = what;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void sendHandlerMessage(int what, Object data) {
        messageHandler.removeMessages(what);
        Message msg = new Message();
        msg.what = what;
        msg.obj = data;
        messageHandler.sendMessage(msg);
    }

    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 2 is a successful upload. The JSON must hold "headUrl" and "integralNum";
                // the URL is stored on the member and written to ObjectDao. The avatar is redrawn
                // from photoFile at 200 by 200, and the points are shown in a dialog.
                case 2:
                    try {
                        JsonObject responseJson = ConvertUtils.parseJsonObject(msg.obj.toString());
                        String url = responseJson.get("headUrl").getAsString();
                        member.headUrl = url;
                        ObjectDao.getInstance().upsertWithRecordTime(member);
                        Uri uri = FileProvider.getUriForFile(MyPersonalDataActivity.this.getBaseContext(), "com.welbevo.smart.provider", photoFile);
                        Bitmap bm = ImageUtils.loadScaledBitmap(MyPersonalDataActivity.this, uri, 200, 200);
                        showAvatar(bm);
                        loadingDialog = new ProgressDialog(MyPersonalDataActivity.this).setContent("头像上传成功", String.valueOf(responseJson.get("integralNum")));
                        loadingDialog.showDialog();
                        setResult(RESULT_OK);
                    } catch (Exception e) {
                        showToast("头像上传失败");
                        ImageLoader.getInstance().displayImage(App.getInstance().getUserInfo().headUrl, headImage, ImageOptions.getAvatarOptions(sex));
                    }
                    closeProgressDialog();
                    break;
                // Code 3 is a failed upload: the photo file is deleted and the previous avatar is
                // shown again.
                case 3:
                    showToast("头像上传失败");
                    if (photoFile.exists()) {
                        photoFile.delete();
                    }
                    ImageLoader.getInstance().displayImage(App.getInstance().getUserInfo().headUrl, headImage, ImageOptions.getAvatarOptions(sex));
                    closeProgressDialog();
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the upload-success dialog if one was shown, when the screen stops.
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_personal_data;
    }
}
