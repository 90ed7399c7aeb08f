/*
 * Lets the user type a new nickname and hands it back to the calling screen through the activity
 * result. Pressing the save button in the header goes to onViewClick. An empty entry shows an
 * inline prompt. Otherwise the text is returned under the "nickname" extra with RESULT_OK and the
 * screen closes. A MemberPresenter is created and attached in initPresenter and detached in
 * destroyPresenter. Its success callback, onUpdateSuccess, also closes the screen with RESULT_OK,
 * but without any data.
 */
package com.welbevo.smart.activities.commons;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.presenter.common.MemberPresenter;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.views.contract.AvatarView;

/**
 * 更新昵称
 */
public class UpdateNicknameActivity extends BaseActivity implements AvatarView {
    private EditText nicknameInput;
    private TextView messageView;
    private MemberPresenter presenter;

    @Override
    protected void initPresenter() {
        // The presenter is attached right after it is constructed, so its callbacks reach this
        // activity. destroyPresenter checks for null in case this method never ran.
        presenter = new MemberPresenter(this);
        presenter.attachView(this);
    }

    @Override
    protected void destroyPresenter() {
        if (presenter != null)
            presenter.detachView();
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initListener() {
    }

    /**
     * The header gets the title and a save label in its right slot, with this activity as its
     * listener. The two views are looked up once here and reused by onViewClick and showMessage.
     */
    @Override
    public void initView() {
        //注冊标题
        registerHeadComponent("修改昵称", 0, null
                , 0, null, getString(R.string.button_save)
                , 0, this);
        nicknameInput = (EditText) findViewById(R.id.edt_nickname);
        messageView = (TextView) findViewById(R.id.text_message);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.update_nickname;
    }

    @Override
    public void onUpdateSuccess() {
        // This path sets RESULT_OK with no intent, so a caller reading "nickname" gets nothing
        // from it. The progress dialog is closed before finishing.
        setResult(RESULT_OK);
        closeProgressDialog();
        finish();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_right:
                // The text is taken exactly as typed, without trimming. An empty entry keeps the
                // screen open with a prompt. An entry like " Tom " is returned unchanged.
                String str = nicknameInput.getText().toString();
                if (CommonUtils.isEmpty(str)) {
                    showMessage(getString(R.string.please_enter_nickname_text));
                    return;
                }
                Intent i = new Intent();
                i.putExtra("nickname", str);
                setResult(Activity.RESULT_OK, i);
                finish();
                break;
        }
    }

    @Override
    public void onRequestFail(int result) {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void onRequestSuccess(int calls, Object results) {

    }

    @Override
    public void onAvatarLoaded(Bitmap bitmap) {

    }

    @Override
    public void onAvatarCropped(Bitmap bitmap) {

    }

    public void showMessage(String message) {
        // Nothing here hides the message view again, so once shown it stays visible with the last
        // message.
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
