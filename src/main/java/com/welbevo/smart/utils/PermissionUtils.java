package com.welbevo.smart.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限工具类，API < 23 视为无此功能，直接回调权限成功；
 * API >= 23 使用6.0动态权限系统
 */

public class PermissionUtils {

    public interface PermissionCallback {
        void onPermissionGranted();
        void onPermissionDenied();
        // 不能直接拿到onRequestPermissionsResult的permission和grantResult参数情况下
        // 可以此获取没获得权限的名称数组，来决定下一步操作
        void onPermissionResult(String[] permissions);
    }

    /**
     * Only one callback is held at a time, so each new request replaces the previous one and only
     * the latest request is answered.
     */
    private static PermissionCallback callback;

    /**
     * Starts at -1, so before any request is made a result is handled only if its code is also -1.
     */
    private static int requestCode = -1;


    /**
     * Requests permissions; the callback reports granted or denied.
     *
     * @param activity        The activity involved.
     * @param requestCode     The request code.
     * @param permissions     The permissions you will request.
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, PermissionCallback callback) {
        // On API below 23 every permission counts as granted, so onPermissionGranted fires at once
        // and no system dialog is shown.
        requestPermissionsInternal(activity, requestCode, permissions, callback);
    }



    /**
     * 在外部申请权限时使用这个函数
     * Requests permissions; the callback reports granted or denied.
     * @param fragment        support v4 fragment.
     * @param requestCode     The request code.
     * @param permissions     The permissions you will request.
     */
    public static void requestPermissions(Fragment fragment,
                                             int requestCode, String[] permissions,
                                             PermissionCallback callback) {
        requestPermissionsInternal(fragment, requestCode, permissions, callback);
    }

    /**
     * Requests permissions and permission result will be returned in callback.
     *
     * @param activity The activity involved.
     * @param requestCode The request code.
     * @param permissions The permissions you will request.
     */
    public static void requestPermissionsForResult(Activity activity,
                                                   int requestCode, String[] permissions,
                                                   PermissionCallback callback) {
        // Unlike requestPermissions, success here is reported through onPermissionResult with an
        // empty array, not through onPermissionGranted.
        requestPermissionsForResultInternal(activity, requestCode, permissions, callback);
    }

    /**
     * Requests permissions and permission result will be returned in callback.
     *
     * @param fragment The support v4 fragment involved.
     * @param requestCode The request code.
     * @param permissions The permissions you will request.
     */
    public static void requestPermissionsForResult(Fragment fragment,
                                                   int requestCode, String[] permissions,
                                                   PermissionCallback callback) {
        requestPermissionsForResultInternal(fragment, requestCode, permissions, callback);
    }

    /**
     * Returns true if runtime permissions are supported (API Level >= 23).
     */
    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    /**
     * 在外部申请权限时使用这个函数
     * Opens permission setting intent.
     *
     * @param activity The activity which will startActivity.
     */
    public static void openPermissionSettings(Activity activity) {

        // The vendor screen may not exist on a given device, so a failed start falls back to the
        // standard app details screen.
        Intent intent = getPermissionSettingIntent(activity);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.startActivity(getAppDetailsIntent(activity));
        }
    }


    /**
     * 根据机型获取权限设置Intent
     */
    private static Intent getPermissionSettingIntent(Context context) {
        // Names are matched exactly and in upper case; any other value falls back to the standard
        // app details screen.
        switch (DeviceUtils.getManufacturer()) {
            case "HUAWEI":
                return getHuaweiIntent(context);
            case "XIAOMI":
                return getXiaomiIntent(context);
            case "OPPO":
                return getOppoIntent(context);
            case "VIVO":
                return getVivoIntent(context);
            case "MEIZU":
                return getMeizuIntent(context);
            default:
                return getAppDetailsIntent(context);
        }
    }


    /**
     * API Level >= 23
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissionsInternal(Object caller,
                                                   int requestCode, String[] permissions, PermissionCallback callback) {

        checkCallerType(caller);

        // The callback is stored before the check, because it must survive until
        // onRequestPermissionsResult arrives.
        PermissionUtils.callback = callback;
        final Context context = getContext(caller);
        // When everything is already granted, the callback runs before this method returns and no
        // request code is stored.
        if (allPermissionsGranted(context, permissions)) {
            if (PermissionUtils.callback != null) {
                PermissionUtils.callback.onPermissionGranted();
            }
        } else {
            // Only the missing permissions are requested, so the later grantResults cover that
            // subset, not the full array passed in.
            List<String> ungrantedPermission = getUngrantedPermissions(context, permissions);
            if (ungrantedPermission.size() > 0) {

                // Stored only when a dialog is actually requested, so that the result can be
                // matched to this request.
                PermissionUtils.requestCode = requestCode;

                // The caller type was checked above, so one of these branches always applies.
                if (caller instanceof Activity) {
                    ((Activity) caller).requestPermissions(
                            ungrantedPermission.toArray(new String[ungrantedPermission.size()]), requestCode);
                } else if (caller instanceof android.app.Fragment) {
                    ((android.app.Fragment) caller).requestPermissions(ungrantedPermission.toArray(new String[ungrantedPermission.size()]), requestCode);
                } else if (caller instanceof Fragment) {
                    ((Fragment) caller).requestPermissions(ungrantedPermission.toArray(new String[ungrantedPermission.size()]), requestCode);
                }
            }
        }
    }

    /**
     * API Level >= 23
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissionsForResultInternal(Object caller,
                                                            int requestCode, String[] permissions, PermissionCallback callback) {

        checkCallerType(caller);

        PermissionUtils.callback = callback;

        final Context context = getContext(caller);
        if (allPermissionsGranted(context, permissions)) {
            if (PermissionUtils.callback != null) {
                // An empty array means nothing was denied.
                PermissionUtils.callback.onPermissionResult(new String[0]);
            }
        } else {
            List<String> ungrantedPermission = getUngrantedPermissions(context, permissions);
            if (ungrantedPermission.size() > 0) {

                PermissionUtils.requestCode = requestCode;

                if (caller instanceof Activity) {
                    ((Activity) caller).requestPermissions(
                            ungrantedPermission.toArray(new String[ungrantedPermission.size()]), requestCode);
                } else if (caller instanceof android.app.Fragment) {
                    ((android.app.Fragment) caller).requestPermissions(ungrantedPermission.toArray(new String[ungrantedPermission.size()]), requestCode);
                } else if (caller instanceof Fragment) {
                    ((Fragment) caller).requestPermissions(ungrantedPermission.toArray(new String[ungrantedPermission.size()]), requestCode);
                }
            }
        }
    }

    /**
     * Anything that is neither kind of Fragment is cast to Activity, which relies on
     * checkCallerType having run first.
     */
    private static Context getContext(Object caller) {
        return caller instanceof android.app.Fragment
                ? ((android.app.Fragment) caller).getActivity()
                : caller instanceof Fragment
                ? ((Fragment) caller).getActivity()
                : ((Activity) caller);
    }

    /**
     * 在外部申请权限时使用这个函数
     * Needs to be called in the Activity's
     * <code> onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) </code>
     *
     * @param requestCode  The request code.
     * @param permissions  The permissions you will request.
     * @param grantResults The grantResults of permission.
     */

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results with any other code are ignored, so a result from another request cannot trigger
        // the stored callback.
        if (requestCode == PermissionUtils.requestCode) {
            // Any single denial, or an empty result array, reports onPermissionDenied.
            if (allGranted(grantResults)) {
                if (callback != null) {
                    callback.onPermissionGranted();
                }
            } else {
                if (callback != null) {
                    callback.onPermissionDenied();
                }
            }
        }
    }

    /**
     * 在外部申请权限时使用这个函数
     * Reports the denied permissions through the callback.
     */
    public static void onRequestPermissionsResultDetailed(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PermissionUtils.requestCode) {
            // Only the permissions that were actually denied are passed on; an empty array means
            // all were granted. An empty result array (an interrupted dialog) reports
            // onPermissionDenied.
            String[] ungrantedPermissions = getDeniedPermissions(grantResults, permissions);
            if (callback != null && grantResults.length == 0) {
                callback.onPermissionDenied();
            } else if (callback != null) {
                callback.onPermissionResult(ungrantedPermissions);
            }
        }
    }

    /**
     * 调用系统界面，请求打开定位功能。
     *
     * @param context The context which will startActivity.
     */
    public static void openLocationSettings(Context context) {
        // A missing settings screen is logged and otherwise ignored.
        try {
            context.startActivity(new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if and only if all permissions were granted.
     *
     * @param grantResults The grantResults of permission.
     * @return True, if all results in the grantResults are granted, otherwise return false.
     */
    private static boolean allGranted(int[] grantResults) {
        // An empty result array counts as not granted.
        if (grantResults.length <= 0) return false;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pairs each result with the permission at the same index, so permissions must be at least as
     * long as grantResults. For example, results [0, -1] for [A, B] give [B].
     */
    private static String[] getDeniedPermissions(
            int[] grantResults, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        int index = 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[index]);
            }
            index++;
        }

        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    /**
     * Returns a list of permissions that are not granted currently.
     *
     * @param context     The context you are currently running.
     * @param permissions Collection (one or more) of permissions.
     * @return The permissions that are denied using {@code context}.
     * If {@code permissions} is zero-length, this list will be empty.
     */
    private static List<String> getUngrantedPermissions(Context context, String... permissions) {
        List<String> necessityPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            // checkSelfPermission returns either granted or denied, so comparing with DENIED
            // collects exactly the permissions not yet held.
            boolean result = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
            if (result) {
                necessityPermissionList.add(permission);
            }
        }
        return necessityPermissionList;
    }

    /**
     * if caller is null, throws NullPointerException;
     * if caller is not an instance of Activity or Fragment, throws IllegalArgumentException.
     *
     * @param caller Should be an Activity, a support v4 Fragment or an android.app.Fragment.
     */
    private static void checkCallerType(Object caller) {
        // Fails early, before the callback or request code are changed.
        if (caller == null)
            throw new NullPointerException("Activity or Fragment should not be null");
        boolean isActivity = caller instanceof Activity;
        boolean isSupportFragment = caller instanceof Fragment;
        boolean isFrameworkFragment = caller instanceof android.app.Fragment;

        if (!(isActivity || isSupportFragment || isFrameworkFragment)) {
            throw new IllegalArgumentException("Caller must be an Activity or a Fragment");
        }
    }

    /**
     * API Level >= 23
     * Returns true if and only if all permissions were granted.
     *
     * @param context     The context you are running currently.
     * @param permissions Collection (one or more) of permissions.
     * @return If all is granted, return true, otherwise return false.
     */
    private static boolean allPermissionsGranted(Context context, String... permissions) {
        // Below API 23 permissions are granted at install time, so this always returns true there.
        // This is what keeps the API 23 calls in the request methods from running on older
        // devices.
        if (isRuntimePermissionSupported()) {
            // A zero-length array also counts as all granted.
            for (String permission : permissions) {
                boolean result = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
                if (result) return false;
            }
        }
        return true;
    }

    /**
     * Returns true if and only if GPS is enabled.
     *
     * @param context The context you are running.
     */
    public static boolean isGpsEnabled(Context context) {
        boolean isOpen = false;
        // Any failure while querying, including a missing location service, reports GPS as off.
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null)
                isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        return isOpen;
    }

    /**
     * 获取本应用详细的信息界面Intent
     */
    private static Intent getAppDetailsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package name goes in a "package:" URI so the settings screen opens this app's entry.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    /**
     * 获取Huawei权限管理Intent
     */
    private static Intent getHuaweiIntent(Context context) {
        // From API 23 on, the standard app details screen is used instead of the vendor screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getAppDetailsIntent(context);
        }
        Intent intent = new Intent();
        ComponentName com = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
        intent.setComponent(com);
        return intent;
    }

    /**
     * 获取Xiaomi权限管理Intent
     */
    private static Intent getXiaomiIntent(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        // This screen reads the target package from the "extra_pkgname" extra.
        intent.putExtra("extra_pkgname", context.getPackageName());
        return intent;
    }

    /**
     * 获取Vivo权限管理Intent
     */
    private static Intent getVivoIntent(Context context) {
        Intent intent = new Intent();
        intent.putExtra("packagename", context.getPackageName());
        // From API 25 on, a different package hosts the permission screen; older versions use the
        // second component.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ComponentName comp = new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
            intent.setComponent(comp);
        } else {
            ComponentName comp = new ComponentName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
            intent.setComponent(comp);
        }
        return intent;
    }

    /**
     * 获取Oppo权限管理Intent
     */
    private static Intent getOppoIntent(Context context) {
        return getAppDetailsIntent(context);
    }

    /**
     * 获取Meizu权限管理Intent
     */
    private static Intent getMeizuIntent(Context context) {
        // From API 25 on, the standard app details screen is used instead of the vendor screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return getAppDetailsIntent(context);
        } else {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.putExtra("packageName", context.getPackageName());
            intent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity"));
            return intent;
        }
    }
}
