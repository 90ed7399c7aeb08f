package com.welbevo.smart.activities.commons;

import android.view.View;

import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.utils.CommonUtils;

/**
 * Shows a help screen with one of three sections made visible by the indexNum extra. A value of 0
 * or a missing extra shows layout_help, 1 shows layout_help_change, and any other number shows
 * layout_help_use. A non-blank titleName extra is set as the activity title, and the header's left
 * button closes the screen.
 */
public class AppHelpActivity extends BaseActivity {

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initViews() {
        String titleName = getIntent().getStringExtra("titleName");
        int indexNum = getIntent().getIntExtra("indexNum",0);
        registerHeadComponent("",0, "",0, this, "",0, null);
        // Only one section is made visible; the others keep whatever visibility the layout gives
        // them.
        if(indexNum == 0){
            findViewById(R.id.layout_help).setVisibility(View.VISIBLE);
        }
        else if(indexNum == 1){
            findViewById(R.id.layout_help_change).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.layout_help_use).setVisibility(View.VISIBLE);
        }
        if (CommonUtils.isNotBlank(titleName)) {
            setTitle(titleName);
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_left:
                finish();
                break;
        }
    }

    @Override
    protected void createPresenter() {

    }

    @Override
    protected void destroyPresenter() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }
}
