/*
 * Edits a profile in one of two modes chosen by the member extra: a family member (a new one, or
 * the MemberInfo passed in) or the signed-in user's own info from App. initData loads the current
 * values into the form, and the wheel picker updates birth year and month. The avatar goes from
 * the action sheet through the gallery (103) or the camera (101) into the system cropper (102)
 * before the presenter gets it. The confirm button checks the nickname and hands a MemberInfo to
 * the presenter, and saveMember(MemberInfo) then decides where to go next. tempImageFile is shared
 * by the camera output, the crop output and the save.
 */
package com.welbevo.smart.activities.commons;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.activities.main.MainActivity;
import com.welbevo.smart.constants.AppConstants;
import com.welbevo.smart.bean.common.MemberInfo;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.bean.toothbrush.BrushAsq;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.presenter.toothbrush.MemberEditPresenter;
import com.welbevo.smart.dialogs.CWheelPickerDialog;
import com.welbevo.smart.dialogs.dialoglistener.DialogWheelClickListener;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.DateTimeUtils;
import com.welbevo.smart.utils.ImageOptions;
import com.welbevo.smart.utils.ImageUtils;
import com.welbevo.smart.utils.PrefsHelper;
import com.welbevo.smart.widgets.ActionSheet;
import com.welbevo.smart.widgets.ProgressDialog;
import com.welbevo.smart.widgets.RoundedImageView;

import java.io.File;
import java.util.Calendar;

/**
 * 添加家庭成员
 */
public class AddFamilyMemberActivity extends BaseActivity implements ActionSheet.ActionSheetListener {

    /**
     * birthMonth is 1-based and is shifted to 0-based only when handed to Calendar. This class
     * always sets birthDay to 1.
     */
    private int birthMonth, birthDay;
    /**
     * Holds a UserBean.Gender value. initData uses it to check a radio button and to choose the
     * avatar image options, while the save reads the radio group instead.
     */
    private String gender;
    private MemberEditPresenter presenter;
    private TextView birthdayText;
    private RoundedImageView headImage;
    private RadioGroup genderGroup;
    private TextView nicknameText;
    private CWheelPickerDialog pickerDialog;
    /**
     * minDate is moved to 1900 in initData, maxDate keeps the moment the activity was created, and
     * selectedDate is reset from birthYear and birthMonth each time the date picker opens.
     */
    private Calendar minDate = Calendar.getInstance(), maxDate = Calendar.getInstance(), selectedDate = Calendar.getInstance();
    private int birthYear, height;
    private float weight;

    private ProgressDialog progressDialog;
    private boolean returnToMain;
    /**
     * Initial picker row for gender, derived in initData: 0 for male, 1 for female.
     */
    private int genderIndex;
    /**
     * True when the member extra is set, so the form edits a family member; false means it edits
     * the signed-in user.
     */
    private boolean isEditMode;
    private MemberInfo editingMember;
    /**
     * True only when a MemberInfo came with the intent; in that case saveMember skips the
     * questionnaire.
     */
    private boolean hasExistingMember = false;

    private ActionSheet actionSheet;
    private Uri cameraUri;
    private File tempImageFile;
    private Bitmap avatarBitmap;
    /**
     * Set when the photo option is chosen so that onPermissionGranted launches the camera; cleared
     * once it has.
     */
    private boolean cameraPending;

    @Override
    protected void createPresenter() {
        // Defaults used when initData finds no stored values to replace them; with these the date
        // picker would open at August 1988.
        birthYear = 1988;
        birthMonth = 8;
        birthDay = 1;
        height = 170;
        weight = 80f;
        presenter = new MemberEditPresenter(this);
        presenter.attach(this);
    }

    @Override
    protected void destroyPresenter() {
        presenter.detach();
    }

    @Override
    protected void setListeners() {
        headImage.setOnClickListener(this);
        findViewById(R.id.edt_birthday_year).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_left:
                finish();
                break;
            case R.id.btn_sure:
                String nickValue = nicknameText.getText().toString().trim();
                // The nickname is trimmed first and must be 2 to 20 characters long. For example,
                // " Al " becomes "Al" and passes, while "A" fails.
                if (CommonUtils.isBlank(nickValue) || nickValue.length() > 20 || nickValue.length() < 2) {
                    showToast("请填写2~20位的昵称");
                } else {
                    // Returns without any message when no birth year or month is set.
                    if (birthYear == 0 || birthMonth == 0) return;
                    MemberInfo info;
                    // Member mode edits the passed MemberInfo or starts a new one. The own profile
                    // writes into the object returned by App.getUserInfo() and gets a birthday
                    // string with the month padded to two digits and the day fixed to 01, so 2005
                    // and 3 give 2005-03-01.
                    if (isEditMode) {
                        if (editingMember != null) {
                            info = editingMember;
                        } else {
                            info = new MemberInfo();
                        }
                    } else {
                        info = App.getInstance().getUserInfo();
                        ((UserBean.UserInfo) info).birthday = birthYear + "-" + (birthMonth > 9 ? birthMonth : ("0" + birthMonth)) + "-01";
                    }
                    info.birthMonth = birthMonth;
                    info.birthYear = birthYear;
                    info.nickName = nickValue;
                    // Gender comes from the radio group, not from the gender field that the wheel
                    // picker sets.
                    info.sex = (genderGroup.getCheckedRadioButtonId() == R.id.checkbox_sex_boy) ? UserBean.Gender.MALE : UserBean.Gender.FEMALE;
                    // userId is always the signed-in user's id, for family members as well.
                    info.userId = App.getInstance().getUserInfo().userId;
                    // This is the same path the camera and the cropper write to. It may not exist
                    // when no photo was taken, since initData deletes it.
                    File scaledBitmapFile = new File(AppConstants.StoragePaths.SHOT_PIC_PATH);
                    presenter.saveMember(info, scaledBitmapFile, isEditMode);
                }
                break;
            case R.id.edt_birthday_year:
                showPicker();
                pickerDialog.setPickerId(1);
                // The month goes in 0-based, so 1988 and 8 select August 1988 (Calendar month 7).
                selectedDate.set(birthYear, birthMonth - 1, birthDay);
                pickerDialog.setDateRange(minDate, maxDate, selectedDate, false);
                pickerDialog.show();
                break;
            case R.id.img_head_portrait:
                setTheme(R.style.ActionSheetStyleIOS7);
                // Button positions reaching onActionSheetItemClick follow the title order: 0 picks
                // an image, 1 takes a photo.
                actionSheet = ActionSheet.createBuilder(this, this.getSupportFragmentManager(), findViewById(R.id.content)).setCancelButtonTitle("取消").setOtherButtonTitles("选择图片", "拍照", "查看大头像").setCancelableOnTouchOutside(true).setListener(this).show();
                break;
            case R.id.linear_user_height:
                showPicker();
                pickerDialog.setPickerId(0);
                // Allowed heights run from 130 to 250, and the picker opens at the current value.
                pickerDialog.setDigitRange(130, 250, height);
                pickerDialog.show();
                break;
            case R.id.linear_user_nickname:
                Intent intent = new Intent(this, UpdateNicknameActivity.class);
                // Uses request code 1; onActivityResult reads the nickname extra from its result.
                startActivityForResult(intent, 1);
                break;
            case R.id.linear_user_sex:
                showPicker();
                pickerDialog.setPickerId(3);
                pickerDialog.setTextValues(new String[]{"男", "女"}, genderIndex);
                pickerDialog.show();
                break;
        }
    }

    /**
     * Completes a save. Member mode stores the member id as the selected member and keeps a local
     * copy. For the own profile, hasAnswers tells whether a BrushAsq record exists for this user.
     * Without one, the questionnaire opens with the record, and that same intent is also set as
     * the result. The screen always finishes.
     */
    public void saveMember(MemberInfo info) {
        // Starts from hasExistingMember. In member mode, editing a passed-in member therefore
        // skips the questionnaire, while a new member always goes to it.
        boolean hasAnswers = hasExistingMember;
        if (isEditMode) {
            PrefsHelper.putValue(this, "SETTING_BRUSH_DATA", "selectMemberId", info.getId());
            ObjectDao.getInstance().save(info);
        } else {
            // For the own profile, any BrushAsq row matching the user id counts as answered.
            hasAnswers = !(ObjectDao.getInstance().findByColumn("userId", App.getUserIdString(), BrushAsq.class) == null);
        }
        if (!hasAnswers) {
            Intent i = new Intent(this, YSQuestionActivity.class);
            i.putExtra("memberInfo", info);
            i.putExtra("isMember", isEditMode);
            startActivity(i);
            setResult(RESULT_OK, i);
        } else {
            if (returnToMain) {
                startActivity(new Intent(this, MainActivity.class));
            }
            setResult(RESULT_OK);
        }
        finish();
    }


    /**
     * A new dialog is built on every open, so the setup calls made right after apply to a fresh
     * instance. The pickerId value sent back picks the field: 0 height, 1 birth year and month, 2
     * weight, 3 gender.
     */
    private void showPicker() {
        pickerDialog = null;
        pickerDialog = new CWheelPickerDialog(this, new DialogWheelClickListener() {
            @Override
            public void OnValue(int pickerId, CWheelPickerDialog.PickerType type, String val, int flag, int[] index) {
                switch (pickerId) {
                    case 0:
                        // The value arrives as text: height expects an integer string and weight a
                        // float string.
                        height = Integer.valueOf(val);
                        break;
                    case 1:
                        // For the date picker, the index values themselves are the year and the
                        // 1-based month, for example {2005, 3}.
                        birthYear = index[0];
                        birthMonth = index[1];
                        birthDay = 1;
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, birthYear);
                        calendar.set(Calendar.MONTH, birthMonth - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, birthDay);
                        // The label shows the year and a two-digit month, so 2005 and 3 give
                        // 2005-03.
                        birthdayText.setText(DateTimeUtils.formatDate(calendar.getTime(), "yyyy-MM"));
                        break;
                    case 2:
                        weight = Float.parseFloat(val);
                        break;
                    case 3:
                        gender = "女".equals(val) ? UserBean.Gender.FEMALE : UserBean.Gender.MALE;
                        break;
                }
            }

            @Override
            public void OnCancel() {

            }
        });
    }
    
    
    @Override
    public void onActionSheetItemClick(ActionSheet sheet, int itemPosition) {
        switch (itemPosition) {
            case 0:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                try {
                    // The gallery result comes back under 103; if no app can pick an image, the
                    // catch shows a message.
                    startActivityForResult(intent, 103);
                } catch (Exception e) {
                    showToast("选取图片失败。");
                }
                break;
            case 1:
                cameraPending = true;
                // The camera is not opened here. onPermissionGranted opens it once the camera and
                // storage permissions are granted.
                requestPerssions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                break;
        }
        // Dismissed for every position, including those with no action.
        actionSheet.dismiss();
    }

    @Override
    public void onActionSheetDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the nickname screen; setResult also marks this screen's own result as OK.
        if (resultCode == RESULT_OK && requestCode == 1) {
            nicknameText.setText(data.getStringExtra("nickname"));
            setResult(RESULT_OK);
        }
        if (requestCode == 102) {
            if (resultCode == RESULT_CANCELED) {
                return;//用户取消
            }
            // The cropper wrote into tempImageFile through EXTRA_OUTPUT. A null decode means
            // nothing usable was written, so the avatar is left unchanged.
            avatarBitmap = BitmapFactory.decodeFile(tempImageFile.getAbsolutePath());
            if(avatarBitmap==null)return;
            headImage.setImageBitmap(avatarBitmap);
            presenter.setAvatar(tempImageFile);
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // The camera output is already in tempImageFile. It is cropped in place, since the
                // crop output is that same file.
                cropImage(FileProvider.getUriForFile(this, "com.welbevo.smart.provider", tempImageFile));
            }
        } else if (requestCode == 103) {
            if (data != null) {
                // Gallery result: the picked image URI goes to the cropper, whose output again
                // lands in tempImageFile.
                final Uri uri = data.getData();
                if (uri != null) {
                    cropImage(uri);
                }
            } else {
                showToast("选取图片失败。");
            }
        }
    }

    @Override
    protected void initData() {
        // Shared file for the camera and crop output; any leftover copy is deleted at the end of
        // this method.
        tempImageFile = new File(AppConstants.StoragePaths.SHOT_PIC_PATH);
        isEditMode = getIntent().getBooleanExtra("member", false);
        String nickName = "";
        String headUrl = "";
        if (isEditMode) {
            editingMember = (MemberInfo) getIntent().getSerializableExtra("memberInfo");
            if (editingMember != null) {//不为空则为编辑
                hasExistingMember = true;
                registerHeadComponent(getString(R.string.hnjc_txt_edit),0, "",0, this, "",0, null);

                // Birth values are taken only when a year is stored; otherwise the defaults stay
                // and the label is not set. The label shows the month without padding, for example
                // 2005-3.
                if (editingMember.birthYear > 0) {
                    birthYear = editingMember.birthYear;
                    birthMonth = editingMember.birthMonth;
                    birthDay = 1;
                    birthdayText.setText(birthYear + "-" + birthMonth);
                }
                gender = editingMember.sex;
                height = editingMember.height;
                nickName = editingMember.nickName;
                headUrl = editingMember.headUrl;
            } else {//否则为新建
                registerHeadComponent(getString(R.string.hnjc_txt_creat_new_user),0, "",0, this, "",0, null);
            }
        } else {
            registerHeadComponent(getString(R.string.my_personal_data),0, "",0, this, "",0, null);
            // With no user info, every field keeps its default.
            if (App.getInstance().getUserInfo() != null) {
                birthDay = 1;
                if (App.getInstance().getUserInfo().birthYear > 0) {
                    birthYear = App.getInstance().getUserInfo().birthYear;
                    birthMonth = App.getInstance().getUserInfo().birthMonth;
                    birthdayText.setText(birthYear + "-" + birthMonth);
                }
                height = App.getInstance().getUserInfo().height;
                weight = App.getInstance().getWeightValue();
                gender = App.getInstance().getUserInfo().sex;
                nickName = App.getInstance().getUserInfo().nickName;
                headUrl = App.getInstance().getUserInfo().headUrl;
            }
        }
        minDate.set(1900, 1, 1);

        // With no stored gender, neither radio button is checked and genderIndex stays 0.
        if (CommonUtils.isNotBlank(gender)) {
            genderIndex = (UserBean.Gender.FEMALE.equals(gender)) ? 1 : 0;
            if (UserBean.Gender.MALE.equals(gender)) {
                RadioButton boyBtn = findViewById(R.id.checkbox_sex_boy);
                boyBtn.setChecked(true);
            } else {
                RadioButton girlBtn = findViewById(R.id.checkbox_sex_girl);
                girlBtn.setChecked(true);
            }
        }
        if (CommonUtils.isNotBlank(nickName)) {
            nicknameText.setText(nickName);
        }
        if (CommonUtils.isNotBlank(headUrl)) {
            ImageLoader.getInstance().displayImage("http:" + headUrl, headImage, ImageOptions.getHeadOptions(gender));
        }

        try {
            // Removes an image left from an earlier visit so a stale file is not decoded or saved;
            // any failure is ignored.
            if (tempImageFile.exists()) {
                tempImageFile.delete();
            }
        }catch (Exception e){}
    }

    @Override
    protected void initViews() {
        nicknameText = (TextView) findViewById(R.id.text_nickname);
        genderGroup = (RadioGroup) findViewById(R.id.rg_gender);
        // This label is also the click target that opens the date picker.
        birthdayText = (TextView) findViewById(R.id.edt_birthday_year);
        headImage = (RoundedImageView) findViewById(R.id.img_head_portrait);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_files;
    }
    
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The result is written to tempImageFile as a 1:1 square scaled to 512 by 512 pixels.
        Uri cropUri = FileProvider.getUriForFile(this, "com.welbevo.smart.provider", tempImageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 512);
        intent.putExtra("outputY", 512);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        // Lets the cropper, which runs in another app, read the source URI and write the output
        // URI.
        ImageUtils.grantUriPermissions(this, intent, uri, cropUri);
        try {
            // The result comes back under 102; if the device has no crop activity, the catch shows
            // a message.
            startActivityForResult(intent, 102);
        } catch (Exception e) {
            showToast("系统未找到裁剪图片处理");
        }
    }

    @Override
    public void onPermissionGranted() {
        // Only the camera flow sets cameraPending, so other permission grants go straight to
        // super.
        if (cameraPending) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full photo into tempImageFile, and onActivityResult then crops
            // it under 101.
            cameraUri = FileProvider.getUriForFile(this, "com.welbevo.smart.provider", tempImageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, 101);
            // Cleared so that a later grant does not start the camera again.
            cameraPending = false;
        }
        super.onPermissionGranted();
    }

}
