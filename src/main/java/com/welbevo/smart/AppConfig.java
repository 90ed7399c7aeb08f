package com.welbevo.smart;

import com.welbevo.smart.constants.AppConstants;

public class AppConfig {

    public static void initConfig() {
        // Points TEST_HOST at API_HOST, so both names resolve to one host. App.onCreate runs this
        // first. The system property "api.host" (e.g. "http://127.0.0.1:8080") replaces API_HOST.
        AppConstants.ApiEndpoints.API_HOST = System.getProperty("api.host", AppConstants.ApiEndpoints.API_HOST);
        AppConstants.ApiEndpoints.TEST_HOST = AppConstants.ApiEndpoints.API_HOST;
        AppConstants.ApiEndpoints.INVITE_FRIEND_BASE = "/invite/friend/";
    }

    public static final boolean isTestServer = false;
    public static final boolean isLogEnabled = true;
    public static final boolean isMockData = false;
    public static final boolean isCrashReportEnabled = false;
    public static final boolean isOfflineMode = false;
    public static final boolean isDebugMenuShown = false;
}
