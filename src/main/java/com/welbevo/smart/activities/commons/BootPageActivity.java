package com.welbevo.smart.activities.commons;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import april.yun.JPagerSlidingTabStrip;

import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.adapters.common.ViewPagerAdapter;
import com.welbevo.smart.utils.PrefsHelper;
import com.welbevo.smart.utils.ScreenUtils;

/**
 * Runs the first-launch guide: a pager of four pages, three full-screen images and a last page
 * carrying a start button, with a dot strip bound to the pager. The skip label and the start
 * button do the same thing: they write isFirst = 1 under save_lwuser_item in preferences, open
 * LoginActivity and finish this screen. initViews builds the pages in code, while the layout
 * supplies the pager, the strip and the skip label.
 */
public class BootPageActivity extends BaseActivity {
    private ViewPager viewPager;
    private ViewPagerAdapter pageAdapter;
    private TextView skipText;
    private JPagerSlidingTabStrip dotsTab;
    /**
     * Built in code in initViews and placed only on the last page, so it can be tapped only there.
     */
    private ImageView startButton;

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
    protected void setListeners() {
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before LoginActivity starts; the start button repeats the same write and
                // navigation.
                PrefsHelper.putValue(App.getAppContext(), "save_lwuser_item", "isFirst", 1);
                startActivity(new Intent(BootPageActivity.this, LoginActivity.class));
                // Finishing removes the guide from the back stack, so Back from the login screen
                // does not return here.
                finish();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsHelper.putValue(App.getAppContext(), "save_lwuser_item", "isFirst", 1);
                startActivity(new Intent(BootPageActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        skipText = (TextView) findViewById(R.id.tv_jump);
        dotsTab = (JPagerSlidingTabStrip) findViewById(R.id.dots);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Pages take their index from the order of addView: 0 is start_1, 1 is start_2, 2 is
        // start_3, and 3 is the page with the start button.
        pageAdapter = new ViewPagerAdapter();
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setBackgroundResource(R.drawable.start_1);
        ImageView imageView2 = new ImageView(this);
        imageView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView2.setBackgroundResource(R.drawable.start_2);
        ImageView imageView3 = new ImageView(this);
        imageView3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView3.setBackgroundResource(R.drawable.start_3);
        // A RelativeLayout, so the start button can be anchored to the bottom centre over the
        // start_5 background.
        RelativeLayout lastPage = new RelativeLayout(this);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lastPage.setLayoutParams(relativeLayoutParams);
        lastPage.setBackgroundResource(R.drawable.start_5);
        startButton = new ImageView(this);
        startButton.setImageResource(R.drawable.start_btn);
        RelativeLayout.LayoutParams startButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        startButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        startButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Padding of 50 dp above and 35 dp below, converted to pixels, enlarges the button's tap
        // area and keeps the image off the bottom edge.
        startButton.setPadding(0, ScreenUtils.dpToPx(this, 50), 0, ScreenUtils.dpToPx(this, 35));
        startButton.setLayoutParams(startButtonParams);

        lastPage.addView(startButton);

        pageAdapter.addView(imageView);
        pageAdapter.addView(imageView2);
        pageAdapter.addView(imageView3);
        pageAdapter.addView(lastPage);
        viewPager.setAdapter(pageAdapter);
        // Turns off the edge glow when swiping past the first or last page.
        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        configureTabStrip();
        dotsTab.bindViewPager(viewPager);
        // Opens on the first image.
        viewPager.setCurrentItem(0);

    }

    private void configureTabStrip() {
        dotsTab.getTabStyleDelegate().a(true).p(2).c(true).d(0).b(0xFFFFFFFF).q(0).c(Color.GRAY).j(ScreenUtils.dpToPx(this, 10)).r(ScreenUtils.dpToPx(this, 4));
    }

    /**
     * Empty because both clickable views use their own listeners from setListeners.
     */
    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_boot_page;
    }
}
