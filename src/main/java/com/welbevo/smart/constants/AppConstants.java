/*
 * Central constants: preference keys and an intent action, storage paths under the external root,
 * state and category codes, tracking codes, server hosts and API path templates, and validation
 * regexes. Literal String and primitive constants are inlined at compile time into each class that
 * reads them, so changing one requires rebuilding its users. StoragePaths differs: its path fields
 * call FileStorage when that nested class is first initialized, and its static block then creates
 * the logo and points directories. First use of StoragePaths therefore needs FileStorage to be
 * ready.
 */
package com.welbevo.smart.constants;

import com.welbevo.smart.utils.FileStorage;

import java.io.File;

/**
 * <p>
 * Description
 * </p>
 */
public class AppConstants {

    /**
     * 字符串相关
     */
    public static final String ROUTE_DATA_KEY = "route_service_data";

    /**
     * Changing any of these key strings stops them matching data already saved under the old text.
     */
    public static final String BRUSH_SETTING_KEY = "SETTING_BRUSH_DATA";

    public static final String RESTORE_FILE_KEY = "restore_file";

    public static final String PROTECT_COUNT_KEY = "protect_count";

    public static final String WAKEUP_INTERVAL_KEY = "WAKEUP_INTERVAL";

    /**
     * 请求唤醒
     */
    public static final String WAKEUP_SCREEN_ACTION = "com.welbevo.smart.wakeup_screen";

    /**
     * 缓存的GPS点输出路径
     */
    public static final String RAW_POINTS_FILE = "my_raw_points.txt";

    /**
     * 调整后的好友GPS点路径
     */
    public static final String FRIEND_ADJUST_FILE = "friend_adjust_points.txt";

    /**
     * 登录成功后存入SP的键
     */
    public final static String LOGIN_USER_KEY = "save_lwuser_item";

    public final static int MAX_COUNT = 50;

    public final static int DEFAULT_VALUE = 0;

    /**
     * A non-static inner class with no members, so creating one needs an AppConstants instance.
     */
    public class Reserved {
    }

    /** 存储常量 **/
    public static class StoragePaths {

        /** 存储根目录 **/
        public static final String ROOT_DIR = "/com.welbevo.smart";
        /**
         * Sub-directories are built by appending to ROOT_DIR; for example, MOVE_DIR becomes
         * /com.welbevo.smart/Move. They are relative and gain the external storage prefix only
         * where they are combined with FileStorage below.
         */
        public static final String MOVE_DIR = ROOT_DIR + "/Move";
        public static final String MUSIC_DIR = ROOT_DIR + "/Music";
        public static final String IMAGE_DIR = ROOT_DIR + "/Image";
        public static final String CAMERA_DIR = ROOT_DIR + "/Image" + "/Camera";
        public static final String IMAGE_CACHE_DIR = ROOT_DIR + "/Image" + "/Cache";
        public static final String LOGO_DIR = ROOT_DIR + "/Image" + "/logo";
        public static final String DOWNLOAD_DIR = ROOT_DIR + "/DownFile";
        public static final String CRASH_DIR = ROOT_DIR + "/Crash";
        public static final String POINTS_DIR = ROOT_DIR + "/Points";
        /**
         * AMAP_DIR and WOMAN_DIR are not under ROOT_DIR and carry slashes at both ends, so a name
         * can be joined to them directly.
         */
        public static final String AMAP_DIR = "/amap/";
        public static final String WOMAN_DIR = "/Woman/";

        /**
         * 3 * 60 evaluates to 180.
         */
        public static final int DEFAULT_TIMEOUT = 3 * 60;

        public static final int REQUEST_CODE = 1001;

        /**
         * Not a compile-time constant: it is evaluated once, when StoragePaths initializes, and
         * reads the external path at that moment. The trailing slash lets a file name be appended,
         * as LOGON_PIC_PATH does.
         */
        public static final String LOGO_PATH = FileStorage.getInstance().getExternalPath() + LOGO_DIR + "/";


        public static final String LOGON_PIC_PATH = LOGO_PATH + "logon.png";
        /**
         * Has no trailing slash, unlike LOGO_PATH, so callers add their own separator.
         */
        public static final String POINTS_PATH = FileStorage.getInstance().getExternalPath() + POINTS_DIR;
        /**
         * A relative name only, not joined to the external path.
         */
        public static final String RUN_VOICE_DIR = "/RunVOICE";
        /**
         * Full path of one image file inside IMAGE_DIR, joined with the platform separator.
         */
        public static final String SHOT_PIC_PATH = FileStorage.getInstance().getExternalPath() + IMAGE_DIR + File.separator + "shot.png";


        static {
            // Static parts run in source order, so LOGO_PATH and POINTS_PATH are already set here
            // while IMAGE_PATH below is not. mkdirs creates any missing parents, and its result is
            // ignored.
            File dir = new File(LOGO_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            dir = new File(POINTS_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        /**
         * Assigned after the static block, so its directory is not created there.
         */
        public static final String IMAGE_PATH = FileStorage.getInstance().getExternalPath() + IMAGE_DIR + "/";


        /**
         * 音频文件后缀
         */
        public final static String[] AUDIO_SUFFIXES = new String[]{".mp3", ".wav", ".aac", ".amr", ".ape", ".flac", ".m4a", ".midi", ".ogg", ".wma", ".mid",
                ".ape", ".flac", ".wav", ".mid",};
        /**
         * A single-entry suffix list holding only .mp3.
         */
        public final static String[] MP3_SUFFIX = new String[]{".mp3"};

        /**
         * These arrays are final references, but any caller can still change their elements.
         */
        public final static String[] WEATHER_NAMES = new String[]{"霾", "雨", "尘", "台风", "雪 ", "冰雹"};
        public final static String[] COLOR_NAMES = new String[]{"活力橙", "中国红", "青春绿", "绚丽紫", "神秘蓝", "蒂芙尼", "绿", "玫红"};

    }

    /**
     * 状态代码
     */
    public static class StateCodes {

        /**
         * Values jump from 5 to 9; there are no codes 6 to 8.
         */
        public final static int STATE_0 = 0;
        public final static int STATE_1 = 1;
        public final static int STATE_2 = 2;
        public final static int STATE_3 = 3;
        public final static int STATE_4 = 4;
        public final static int STATE_5 = 5;
        public final static int STATE_9 = 9;
    }

    /**
     * 埋点代码
     */
    public static class TrackingCodes {

        /**
         * Tracking ids written as three dash-separated numbers.
         */
        public static final String TRACK_1_1_4 = "1-1-4";
        public static final String TRACK_2_1_2 = "2-1-2";
        public static final String TRACK_3_2_1 = "3-2-1";
        public static final String TRACK_3_4_1 = "3-4-1";
        public static final String TRACK_3_4_5 = "3-4-5";
        public static final String TRACK_3_4_6 = "3-4-6";
        public static final String TRACK_5_1_3 = "5-1-3";
        public static final String TRACK_5_1_2 = "5-1-2";
    }

    /**
     * 商家品类
     */
    public static class ItemKind {

        /**
         * Category codes 1 to 7, with no names attached here.
         */
        public final static int TYPE_1 = 1;
        public final static int TYPE_2 = 2;
        public final static int TYPE_3 = 3;
        public final static int TYPE_4 = 4;
        public final static int TYPE_5 = 5;
        public final static int TYPE_6 = 6;
        public final static int TYPE_7 = 7;
    }

    public static class ErrorKeys {
        public static final String RESPONSE_TEXT_ERROR = "GET_RESPONSE_TEXT_ERROR";
    }

    public static class ApiEndpoints {

        /**
         * 服务器接口调用
         */

        public static final String HELP_URL = "https://www.vendor.example/appcms/help/";
        /**
         * These support pages share one base URL and differ only by a per-vendor suffix.
         */
        public static final String NOT_FOUND_URL = "https://www.vendor.example/404.404";
        public static final String SUPPORT_URL = "https://www.vendor.example/support/index.html";
        public static final String HUAWEI_SUPPORT_URL = "https://www.vendor.example/support/huawei/";
        public static final String XIAOMI_SUPPORT_URL = "https://www.vendor.example/support/xiaomi/";
        public static final String MEIZU_SUPPORT_URL = "https://www.vendor.example/support/meizu/";
        public static final String VIVO_SUPPORT_URL = "https://www.vendor.example/support/vivo/";
        public static final String OPPO_SUPPORT_URL = "https://www.vendor.example/support/oppo/";
        public static final String LETV_SUPPORT_URL = "https://www.vendor.example/support/letv/";
        public static final String NUBIA_SUPPORT_URL = "https://www.vendor.example/support/nubia/";

        // 获取语音包数据
        public static final String VOICES_PATH = "/setting/voices.do";

        /**
         * Paths from here on start with / and carry no host, so one of the host strings must be
         * prefixed to form a full address.
         */
        public static final String CHECK_UPGRADE_PATH = "/appclient/checkupgrade";
        // 意见反馈
        public static final String FEEDBACK_PATH = "/app/userfeedback";

        /**
         * Not final, unlike its neighbours, and holds the same text as the two constants below.
         */
        public static String INVITE_FRIEND_BASE = "/invite/friend/";
        //邀请好友分享代码
        public static final String INVITE_FRIEND_SHARE_PATH = "/invite/friend/";
        //邀请加入
        public static final String INVITE_FRIEND_JOIN_PATH = "/invite/friend/";

        /**
         * Ends in .do, unlike most of the paths here.
         */
        public static final String FEEL_UPLOAD_PATH = "/SportRun/feelUpload.do"; // 跑步心得的提交

        public static final String UPLOAD_POINTS_PATH = "/user/upLoadJiFen.do"; // 上传积分

        //测试地址
        public static String TEST_HOST = "http://192.168.1.10:8098";

        public static final String BUY_TOOTHBRUSH_PATH = "/smart/toothbrush/buy";

        public static final String BUY_TOOTHBRUSH_HEAD_PATH = "/smart/toothbrush/buyHead";

        //调试环境
        public static String DEBUG_HOST = "http://192.168.1.10:8098";
        //正式环境
        public static String API_HOST = "https://api.smart.vendor.example";

        /**
         * Base of the token paths below; for example, QQ_TOKEN_PATH becomes /oauth/token/qq.
         * Because TOKEN_PATH is a constant expression, the joined values are compile-time
         * constants too.
         */
        public static final String TOKEN_PATH = "/oauth/token";
        public static final String WECHAT_TOKEN_PATH = TOKEN_PATH + "/wechat";
        public static final String SINA_TOKEN_PATH = TOKEN_PATH + "/sinaweibo";
        public static final String QQ_TOKEN_PATH = TOKEN_PATH + "/qq";

        /**
         * 用户信息获取
         */
        public static final String USER_INFO_PATH = "/user/info";

        public static final String FAMILY_MEMBER_PATH = "/family/member";

        /**
         * 个人头像上传
         */
        public static final String USER_HEAD_PATH = "/user/head";

        /**
         * 上传个人昵称
         */
        public static final String USER_NICKNAME_PATH = "/user/nickName";
        /**
         * 提交个人运动记录
         */
        public static final String SPORT_RECORD_PATH = "/sportrecord/general";

        /**
         * Same text as SPORT_RECORD_PATH.
         */
        public static final String SPORT_RECORD_ALT_PATH = "/sportrecord/general";

        public static final String FAMILY_SPORT_RECORD_PATH = "/family/sportrecord/general";

        public static final String FAMILY_MEMBER_SPORT_RECORD_PATH = "/family/member/sportrecord";

        /**
         * A template filled by String.format; with "12" it gives /family/member/sportrecord/12.
         */
        public static final String FAMILY_MEMBER_SPORT_ITEM_PATH = FAMILY_MEMBER_SPORT_RECORD_PATH + "/%s";

        /**
         * 订单结果页
         */
        public final static String ORDER_RESULT_PATH = "/trade/order/resultView";

        /*
         智能牙刷数据获取
         */
        public final static String TOOTHBRUSH_USER_ASQ_PATH = "/smart/toothbrush/asq/user";
        /**
         * Also a %s template; TOOTHBRUSH_ASQ_PATH below is its common prefix without the member
         * part.
         */
        public final static String TOOTHBRUSH_MEMBER_ASQ_PATH = "/smart/toothbrush/asq/member/%s";
        public final static String TOOTHBRUSH_ASQ_PATH = "/smart/toothbrush/asq";


        /**
         * The registration, password and phone-code paths share the /account prefix.
         */
        public final static String REGISTER_PHONE_PATH = "/account/regist/phone";

        /**
         * 修改密码
         */
        public static final String PASSWORD_PATH = "/account/passwd";

        /**
         * 找回密码
         */
        public static final String PASSWORD_BACK_PATH = "/account/passwd/back";

        /**
         * 手机验证码验证(找回密码)
         */
        public static final String PASSWORD_BACK_CODE_PATH = "/account/passwd/backcode";

        /**
         * 手机验证码验证(注册)
         */
        public static final String REGISTER_PHONE_CODE_PATH = "/account/regist/phonecode";

        /**
         * 用户绑定关系列表
         */
        public static final String USER_ACCOUNT_PATH = "/user/account";

        /**
         * 绑定解绑
         **/
        public static final String BIND_ACCOUNT_PATH = "/user/account/bind/%s";

        /**
         * An account path without a bind segment, unlike the bind paths around it.
         */
        public static final String SINA_WEIBO_ACCOUNT_PATH = "/user/account/sinaweibo";

        /**
         * 绑定微信
         **/
        public static final String BIND_WECHAT_PATH = "/user/account/bind/wechat";

        /**
         * 绑定QQ
         **/
        public static final String BIND_QQ_PATH = "/user/account/bind/qq";

        /**
         * 绑定手机
         **/
        public static final String BIND_PHONE_PATH = "/user/account/bind/phone";

        /**
         * 请求绑定验证码
         **/
        public static final String BIND_PHONE_CODE_PATH = "/user/account/bind/phonecode";

        /**
         * Same text as TOKEN_PATH.
         */
        public static final String OAUTH_TOKEN_ALT_PATH = "/oauth/token";

        public static final String SHARE_DOC_PATH = "/appclient/sharedoc";
    }

    /**
     * 校验用正则
     */
    public static class ValidationPatterns {
        /** 邮箱 **/
        public static final String EMAIL_REGEX = "^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        /** 手机号 **/
        public static final String PHONE_REGEX = "^((13)|(15)|(18)|(12)|(14)|(16)|(17)|(19))\\d{9}$";
    }
}
