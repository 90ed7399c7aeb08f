/*
 * Collects feedback text, a contact and up to three picked images, and hands them to
 * FeedbackPresenter on submit. Each image slot has its own button, request code and file field:
 * button N starts an image picker with request code N, and onActivityResult stores the chosen file
 * and its preview in slot N. The presenter answers through the FeedbackView callbacks, and
 * onFinish closes the screen. The support contact entries either open the dialer or copy an
 * account to the clipboard.
 */
package com.welbevo.smart.activities.commons;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.bean.common.FeedbackBean;
import com.welbevo.smart.presenter.common.FeedbackPresenter;
import com.welbevo.smart.utils.ImageUtils;
import com.welbevo.smart.views.common.FeedbackView;

import java.io.File;
import java.util.List;

/**
 * 用户反馈
 */
public class FeedbackActivity extends BaseActivity implements FeedbackView {
    private EditText contentEdit;
    private EditText contactEdit;
    private ImageButton addPicButton; //上传图片按钮
    private ImageButton addPicButton2; //上传图片按钮
    private ImageButton addPicButton3; //上传图片按钮
    private Button submitButton;
    /**
     * Picked image for slot 1; it stays null until an image is picked, and a null is passed to the
     * presenter as is.
     */
    private File photoFile;
    private File photoFile2;
    private File photoFile3;
    private FeedbackPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.feedback;
    }

    @Override
    protected void initViews() {
        presenter = new FeedbackPresenter(this);
    }

    @Override
    protected void releaseResources() {
        presenter.detach();
    }

    @Override
    protected void bindEvents() {
    }

    @Override
    protected void loadData() {
        // These views are looked up in initHeader, so initHeader must have run before this step.
        submitButton.setOnClickListener(this);
        addPicButton.setOnClickListener(this);
        addPicButton2.setOnClickListener(this);
        addPicButton3.setOnClickListener(this);
        findViewById(R.id.txt_tel).setOnClickListener(this);
        findViewById(R.id.txt_qq).setOnClickListener(this);
        findViewById(R.id.txt_weichat).setOnClickListener(this);
    }

    @Override
    protected void handleClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            String content = contentEdit.getText().toString();
            String contact = contactEdit.getText().toString();
            // Both texts are passed raw, with no trimming or empty check here; slots with no
            // picked image go as null files.
            presenter.submitFeedback(content, contact, photoFile, photoFile2, photoFile3);
        } else if (v.getId() == R.id.btn_add_pic) {
            // Request codes 1, 2 and 3 are how onActivityResult tells the three slots apart.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.btn_add_pic2) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 2);
        } else if (v.getId() == R.id.btn_add_pic3) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 3);
        } else if (v.getId() == R.id.txt_tel) {
            // ACTION_DIAL only fills in the number from the phoneNumber resource; the user still
            // has to place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.phoneNumber)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (v.getId() == R.id.txt_qq) {
            // The QQ and WeChat entries copy an account from string resources to the clipboard and
            // confirm it with a long toast.
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(getString(R.string.qqNumber));
            Toast.makeText(this, "客服QQ号已复制。", Toast.LENGTH_LONG).show();
        } else if (v.getId() == R.id.txt_weichat) {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(getString(R.string.weichatNumber));
            Toast.makeText(this, "客服微信号已复制。", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void initHeader() {
        // The header gets no listeners and an empty right label, so only the title and the back
        // text are set.
        registerHeadComponent("反馈", 0, "返回", 0,
                null,
                "", 0, null);
        contentEdit = (EditText) findViewById(R.id.editValue);
        contactEdit = (EditText) findViewById(R.id.edit_contacts);
        submitButton = (Button) findViewById(R.id.btn_submit);
        addPicButton = (ImageButton) findViewById(R.id.btn_add_pic);
        addPicButton2 = (ImageButton) findViewById(R.id.btn_add_pic2);
        addPicButton3 = (ImageButton) findViewById(R.id.btn_add_pic3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns no data, so nothing changes; resultCode itself is not checked,
        // only the returned Uri.
        if (data != null && data.getData() != null) {
            if (requestCode == 1) {
                // Picking again for the same slot replaces both the file and the preview.
                photoFile = new File(ImageUtils.getFilePathFromUri(data.getData(), this));
                addPicButton.setImageURI(data.getData());
            } else if (requestCode == 2) {
                photoFile2 = new File(ImageUtils.getFilePathFromUri(data.getData(), this));
                addPicButton2.setImageURI(data.getData());
            } else if (requestCode == 3) {
                photoFile3 = new File(ImageUtils.getFilePathFromUri(data.getData(), this));
                addPicButton3.setImageURI(data.getData());
            }
        }
    }

    @Override
    public void onFinish() {
        // Called by the presenter through FeedbackView to close the screen.
        finish();
    }

    @Override
    public void onStartActivity(Bundle bundle, int position) {
    }

    @Override
    public void showFeedbackItems(List<FeedbackBean.FeedbackItemRes> itemList) {

    }
}
