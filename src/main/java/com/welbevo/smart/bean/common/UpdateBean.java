/*
 * App update response with version, url, and update and forced flags held as strings, plus
 * per-version upgrade logs.
 */
package com.welbevo.smart.bean.common;

import java.util.List;

/**
 * 
 * 类描述： 应用更新
 *
 */
public class UpdateBean extends BaseResponseBean {

    public static class UpgradeLog {
        public String version;
        public String detail;
    }

    public int id;
    public String version;
    public String url;
    public String update;
    public String forced;
    public List<UpgradeLog> upgradeLogs;
}
