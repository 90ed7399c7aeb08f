/*
 * Hosts the main screen: a view pager with a home fragment and a my fragment, switched by a bottom
 * tab bar whose selected index goes straight to the pager. During setup it creates a presenter
 * and, on Android 6.0 and later, asks for storage and location permissions, then answers denials
 * with dialogs. A second back press within two seconds, or a call to onExit, sets exitRequested
 * and finishes the activity. onDestroy calls ActivityStack.exitApp only when that flag is set.
 */
package com.welbevo.smart.activities.main;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;

import com.welbevo.smart.App;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;
import com.welbevo.smart.adapters.main.MainAdapter;
import com.welbevo.smart.dialogs.dialoglistener.DialogClickListener;
import com.welbevo.smart.fragments.main.MainHomeFragment;
import com.welbevo.smart.fragments.main.MainMyFragment;
import com.welbevo.smart.presenter.home.MainPresenter;
import com.welbevo.smart.utils.ActivityStack;
import com.welbevo.smart.utils.receiver.NetStateReceiver;
import com.welbevo.smart.views.home.ExitListener;
import com.welbevo.smart.widgets.BottomTabBar;
import com.welbevo.smart.widgets.NoScrollViewPager;
import com.welbevo.smart.widgets.widgetlistener.OnTabChangeListener;

public class MainActivity extends BaseActivity implements ExitListener {

  private MainPresenter presenter;

  /**
   * Set in bindEvents, so it refers to the latest MainActivity whose bindEvents has run.
   */
  public static MainActivity instance;

  private MainAdapter adapter;

  private NoScrollViewPager viewPager;
  private BottomTabBar tabBar;
  private MainHomeFragment homeFragment;
  private MainMyFragment myFragment;

  /**
   * Tags the permission request so onRequestPermissionsResult can tell its answer from results
   * meant for the superclass.
   */
  private static final int PERMISSION_REQUEST_CODE = 201;

  /**
   * These five metric fields stay zero until initScreenMetrics is called.
   */
  public int screenWidth;  //全局获取屏幕width
  public int screenHeight;  //全局获取屏幕height
  public int screenDensityDpi;  //全局获取屏幕Dpi
  public float screenDensity;  // DisplayMetrics类中属性density
  public float scaledDensity;  // DisplayMetrics类中属性scaledDensity

  /**
   * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
   * toast.
   */
  private long lastBackPressTime;
  /**
   * Read in onDestroy. It is set only by the exit paths, so a destroy for any other reason does
   * not exit the whole app.
   */
  private boolean exitRequested;  //是否退出整个应用

  @Override
  protected int getLayoutId() {
    return R.layout.activity_main;
  }

  @Override
  protected void initViews() {
    presenter = new MainPresenter(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void releaseResources() {
    if (presenter != null) {
      presenter.detach();
    }
    presenter = null;
  }

  @Override
  protected void bindEvents() {
    checkPermissions();

    instance = this;
    NetStateReceiver net = new NetStateReceiver();
    // Calls the receiver's onReceive directly with a null intent instead of waiting for a
    // broadcast, so its handling runs once here.
    net.onReceive(this, null);
  }

  @Override
  protected void loadData() {
    // Uses tabBar and viewPager, so initHeader must already have run or this throws a
    // NullPointerException.
    tabBar.setOnTabChangeListener(new OnTabChangeListener() {
      @Override
      public void onTabChange(int index) {
        // Passing false switches pages without the scroll animation. The tab index maps to the
        // page because setupFragments adds home at 0 and my at 1.
        viewPager.setCurrentItem(index, false);
      }
    });
  }

  @Override
  protected void initHeader() {
    viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
    tabBar = (BottomTabBar) findViewById(R.id.bottomTabBar);
    setupFragments();
  }

  @Override
  protected void handleClick(View v) {
    switch (v.getId()) {
    }
  }

  @Override
  public void onBackPressed() {
    // Example: a press at 10,000 ms shows the toast and stores 10,000. A press at 11,500 is 1,500
    // ms later, which is within 2,000, so it exits. A press at 12,500 instead starts a new
    // two-second window.
    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
      showToast("再按一次退出程序");
      lastBackPressTime = System.currentTimeMillis();
    } else {
      hideToast();
      exitRequested = true;
      finish();
      // Also closes the other activities the App object tracks, which onExit does not do.
      App.getInstance().finishAllActivities();
    }
  }

  private void setupFragments() {
    adapter = new MainAdapter(getSupportFragmentManager());
    homeFragment = MainHomeFragment.newInstance();
    // The order of addFragment calls sets the page indices that the tab listener relies on.
    adapter.addFragment(homeFragment);
    myFragment = MainMyFragment.newInstance();
    adapter.addFragment(myFragment);
    viewPager.setAdapter(adapter);
    tabBar.setCurrentTab(0);
  }

  @Override
  public void onExit() {
    hideToast();
    // Same exit path as a second back press, but the other activities are not finished here.
    exitRequested = true;
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (presenter != null) {
      presenter.detach();
    }
    // A finish() from the storage-permission dialog leaves this flag false, so that path closes
    // only this activity.
    if (exitRequested) {
      // 退出应用
      ActivityStack.getInstance().exitApp();
    }
  }

  public void initScreenMetrics() {
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;
    screenDensityDpi = dm.densityDpi;
    screenDensity = dm.density;
    scaledDensity = dm.scaledDensity;
  }

  private void checkPermissions() {
    // Runtime permission checks apply only from API 23. Older versions grant permissions at
    // install, so nothing is requested there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int storagePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");// 存储权限
      // 位置权限
      int coarsePermission = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
      int finePermission = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");

      // 没有权限，申请权限。
      if (storagePermission != PackageManager.PERMISSION_GRANTED
          || coarsePermission != PackageManager.PERMISSION_GRANTED || finePermission != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == PERMISSION_REQUEST_CODE) {
      // 请求被中断时结果为空
      if (grantResults.length < 3) {
        return;
      }
      // 被拒绝存储权限 退出
      if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        showMessageDialog("应用需要开启存储权限", "", getString(R.string.button_sure), new DialogClickListener() {
          @Override
          public void doLeft() {
          }

          @Override
          public void doMiddle() {
          }

          @Override
          public void doRight() {
            closeMessageDialog();
            // Closes this activity when storage is refused. exitRequested is not set here.
            finish();
          }
        });
      }
      // 被拒绝位置权限 提示
      else if (grantResults[1] != PackageManager.PERMISSION_GRANTED
          || grantResults[2] != PackageManager.PERMISSION_GRANTED) {
        showMessageDialog("应用需要的部分权限未开启，可能会导致应用功能无法正常使用", "", getString(R.string.button_sure), new DialogClickListener() {
          @Override
          public void doLeft() {
          }

          @Override
          public void doMiddle() {
          }

          @Override
          public void doRight() {
            closeMessageDialog();
          }
        });
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}
