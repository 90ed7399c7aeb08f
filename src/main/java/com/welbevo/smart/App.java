/*
 * Acts as the process-wide Application: onCreate stores the instance and context, applies server
 * config, sets up logging, channel, crash handling, image and download helpers, then creates a
 * Volley queue and restores the cached user. User state is held in userInfo together with the
 * static userIdString and authToken. loadCachedUser fills these from the ObjectDao row with id
 * "1", and setUserInfo and logout change them. The weight helpers all divide userInfo.weight by
 * 1000 but handle missing data differently: getWeight falls back to 70 and floors at 45,
 * getWeightString gives "70", and the two float getters give 0.
 */
package com.welbevo.smart;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welbevo.smart.bean.common.LoginResponseBean;
import com.welbevo.smart.bean.common.ShareBean;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.utils.ActivityStack;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.CrashHandler;
import com.welbevo.smart.utils.DownloadManager;
import com.welbevo.smart.utils.FileStorage;
import com.welbevo.smart.utils.ImageOptions;
import com.welbevo.smart.utils.Logger;
import com.welbevo.smart.utils.MarketUtils;
import com.welbevo.smart.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application {

    public static Boolean debugMode = false;
    public String userAgent;
    public static String appChannel;
    public List<ShareBean.ShareDocItem> shareDocItems = new ArrayList<ShareBean.ShareDocItem>();
    public LoginResponseBean.AccessBean accessBean;
    public ShareBean.ShareDocItem shareDocItem = new ShareBean.ShareDocItem();

    private static App instance;
    private UserBean.UserInfo userInfo;


    private RequestQueue requestQueue;

    public String pushToken;
    public int pageSize = 10;
    public static String authToken;

    private boolean loaded;

    /**
     * Cached pool, so threads are created on demand and idle ones are reused.
     */
    public ExecutorService executorService = Executors.newCachedThreadPool();

    public boolean getLoaded() {
        return loaded;
    }

    public void setLoaded(boolean isLoading) {
        loaded = isLoading;
    }

    private static String userIdString;

    public static String getUserIdString() {
        return userIdString;
    }

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the instance that onCreate stored. If none is stored yet, it builds an App and runs
     * its onCreate, which stores that new object as the instance.
     */
    public static App getInstance() {
        if (instance == null) {
            App app = new App();
            app.onCreate();
            return app;
        }
        return instance;
    }

    public UserBean.UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * After storing, loadCachedUser runs. With a non-null userInfo it skips the database read and
     * only refreshes userIdString and, if authToken is blank, authToken. Passing null makes it
     * reload row "1" or fall back to an empty UserInfo.
     */
    public void setUserInfo(UserBean.UserInfo userInfo) {

        // Year and month are derived only when birthday is set and birthYear is still 0. Month is
        // 1-based like everywhere else, so March gives 3.
        if (userInfo != null && CommonUtils.isNotBlank(userInfo.birthday) && userInfo.birthYear == 0) {
            Date birthDate = TimeUtils.parseDate(userInfo.birthday);
            Calendar cal = Calendar.getInstance();
            if (birthDate != null) {
                cal.setTime(birthDate);
                userInfo.birthYear = cal.get(Calendar.YEAR);
                userInfo.birthMonth = cal.get(Calendar.MONTH) + 1;
            }
        }

        this.userInfo = userInfo;
        loadCachedUser();
    }

    @Override
    public void onCreate() {
        // MultiDex is installed before super.onCreate and before any of the calls below, so
        // classes in secondary dex files are loadable when they run.
        MultiDex.install(this);
        super.onCreate();
        instance = this;

        AppConfig.initConfig();

        // appContext has to be set before ImageOptions.init, which receives it.
        appContext = this;

        Logger.updateDebuggable(getApplicationContext());

        MarketUtils.loadChannel(this);

        //捕获异常
        CrashHandler catchHandler = CrashHandler.getInstance();
        catchHandler.init(this);
        // Message the crash handler shows before the app exits.
        catchHandler.setMessage("很抱歉，程序出现异常，即将退出！");


        ImageOptions.init(appContext);
        DownloadManager.getInstance().init(this);
        init();
    }


    public static float getWeight() {
        float defaultWeight = 70;
        // Example: a UserInfo with weight 62000 gives 62. A fresh empty UserInfo has weight 0,
        // which gives 0 and is raised to 45. The 70 default applies only when userInfo is null,
        // e.g. after logout.
        float weight = getInstance().userInfo != null ? getInstance().userInfo.weight / 1000 : defaultWeight;
        if (weight < 45) {
            return 45;
        } else {
            return weight;
        }
    }

    private void init() {
        File stwlDir = new File(FileStorage.getInstance().getExternalPath() + "/com.welbevo.smart");

        if (!stwlDir.exists()) {
            stwlDir.mkdirs();
        }
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        // The queue exists only after init, so addRequest called earlier silently drops its
        // request.
        requestQueue = Volley.newRequestQueue(this);
        loadCachedUser();
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Requests are queued only if the Volley queue exists; otherwise they are ignored without
     * error.
     */
    public void addRequest(Request request) {
        if (getRequestQueue() != null) {
            getRequestQueue().add(request);
        }
    }

    private void loadCachedUser() {
        try {
            // load userInfo
            if (userInfo == null) {
                // Row id "1" holds the single cached user. When it is absent, an empty UserInfo is
                // used, so userInfo is non-null after this block.
                userInfo = ObjectDao.getInstance().findByRowId("1", UserBean.UserInfo.class);
                if (userInfo == null) {
                    userInfo = new UserBean.UserInfo();
                }
            }
            // userIdString is set only for a positive userId. A zero id leaves any earlier value
            // in place.
            if (userInfo != null && userInfo.userId > 0) {
                userIdString = String.valueOf(userInfo.userId);
            }

            // The stored token is read only when none is held and a user id is known.
            if (CommonUtils.isBlank(authToken) && CommonUtils.isNotBlank(getUserIdString())) {
                accessBean = ObjectDao.getInstance().findByRowId("1", LoginResponseBean.AccessBean.class);
                if (accessBean != null) {
                    // The two parts are concatenated directly, e.g. token_type "Bearer " and
                    // access_token "abc" give "Bearer abc".
                    authToken = accessBean.token_type + accessBean.access_token;
                }

            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so fields keep whatever was set before the
            // exception.
            Logger.logWithDefaultTag(e.toString());
        }
    }


    /**
     * 是否完善必要的信息, 目前是完善昵称和出生年月信息
     */
    public boolean isProfileComplete() {
        // birthYear and birthMonth are filled from birthday inside setUserInfo, so a user with
        // only a birthday string counts as complete once set through it.
        return userInfo != null && !CommonUtils.isBlank(userInfo.nickName)
                && userInfo.birthYear != 0
                && userInfo.birthMonth != 0;
    }

    /**
     * Unlike getBodyWeight and getWeightValue, which return 0f, this returns "70" when no positive
     * weight is known.
     */
    public String getWeightString() {
        if (userInfo != null && userInfo.weight > 0) {
            return String.valueOf(userInfo.weight / 1000.0f);
        } else {
            return "70";
        }
    }

    public float getBodyWeight() {
        if (userInfo != null && userInfo.weight > 0) {
            return userInfo.weight / 1000.0f;
        } else {
            return 0f;
        }
    }

    public float getWeightValue() {
        if (userInfo != null && userInfo.weight > 0) {
            return userInfo.weight / 1000.0f;
        } else {
            return 0f;
        }
    }

    public boolean hasNickname() {
        return userInfo != null && !CommonUtils.isBlank(userInfo.nickName);
    }

    public void finishAllActivities() {
        ActivityStack.getInstance().finishAll();
    }


    /**
     * Only in-memory state is cleared. accessBean and the ObjectDao rows are left, so a later
     * loadCachedUser with userInfo null reloads row "1".
     */
    public void logout(){
        getInstance().userInfo = null;
        authToken = null;
        userIdString = null;
    }
}
