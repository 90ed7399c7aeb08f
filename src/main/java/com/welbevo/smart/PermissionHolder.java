/*
 * Two permission name strings as constants: one for push messages and one for download state.
 */
package com.welbevo.smart;

public final class PermissionHolder {
    public static final class Permissions {
        public static final String jpushMessagePermission = "com.welbevo.smart.permission.JPUSH_MESSAGE";
        public static final String downloadStatePermission = "filedownloader.permission.RECEIVE_STATE";

    }
}
