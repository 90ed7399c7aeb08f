/*
 * Gives the about screen the app version. The constructor stores the view and attaches it as the
 * Context, and loadVersion reads the version name from the package manager and hands it to the
 * view. A static helper checks the debuggable flag in the application info.
 */
package com.welbevo.smart.presenter.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.welbevo.smart.App;
import com.welbevo.smart.presenter.BasePresenter;
import com.welbevo.smart.views.common.AboutView;

/**
 * AboutPresenter class
 */

public class AboutPresenter extends BasePresenter {

  private AboutView view;

  public AboutPresenter(AboutView aboutView) {
    view = aboutView;
    // The view must itself be a Context, or this cast throws.
    attach((Context) aboutView);
  }

  @Override
  public void attach(Context context) {
    super.attach(context);
  }

  /*show the app version*/
  public void loadVersion() {
    String version = getAppVersionName();
    view.setVersionText(version);
  }

  public static boolean isDebuggable(Context context) {
    boolean debuggable = false;
    try {
      ApplicationInfo appInfo = context.getApplicationInfo();

      // The flag is tested by bitmask, so other flags set alongside it do not matter.
      if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
        debuggable = true;
      }
    } catch (Exception ne) {
      return false;
    }
    return debuggable;
  }

  /*get the app version name.*/
  private String getAppVersionName() {
    try {
      PackageInfo info =
          App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0);
      return info.versionName;
    } catch (Exception e) {
    }
    // Any failure in the package lookup gives an empty version string instead of an error.
    return "";
  }
}
