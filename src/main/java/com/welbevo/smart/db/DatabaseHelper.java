/*
 * Manages the app's one SQLite file and creates the access, account, user, member, device, brush
 * and brush_asq tables when the file is new. Static fields hold one helper instance and shared
 * readable and writable handles. Each open method builds the helper from the application context
 * when needed and reopens a handle that is null or closed. Transactions run on the shared writable
 * handle in the order startTransaction, markTransactionSuccessful, endTransaction, with
 * inTransaction and transactionCount tracking state. copyFile works on plain file paths apart from
 * the handles.
 */
package com.welbevo.smart.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welbevo.smart.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Process-wide singleton. The context of the first caller is the one kept, because getInstance
     * and the open methods construct it only when it is null.
     */
    private static DatabaseHelper instance = null;
    /**
     * deleteDatabase uses the same name, so both point at one file.
     */
    private static final String DB_NAME = "sth.db";
    /**
     * For an existing file, SQLiteOpenHelper calls onUpgrade instead of onCreate, so edits to
     * createTables reach only newly created files unless this version changes.
     */
    private static final int DB_VERSION = 1;
    /**
     * Shared by both writable open methods and the transaction methods, and reused until it is
     * found closed.
     */
    private static SQLiteDatabase writableDb = null;
    /**
     * Reopened if needed on every getInstance call through openReadableDb.
     */
    private static SQLiteDatabase readableDb = null;
    /**
     * Zeroed by endTransaction, and by resetTransactionCount when no transaction is marked open.
     */
    private static int transactionCount = 0;
    private Context mContext;
    /**
     * True from startTransaction until endTransaction. resetTransactionCount reads it.
     */
    private static boolean inTransaction = false;//事务的中的标志

    /**
     * Construction does not touch disk, because SQLiteOpenHelper opens or creates the file lazily
     * on the first getReadableDatabase or getWritableDatabase.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion, int newVersion) {

    }

    public boolean deleteDatabase(Context context){
        // Deletes the file through the given context, apart from the handles held in the static
        // fields.
        return context.deleteDatabase(DB_NAME);
    }


    /**
     * The context argument is used only when the singleton does not exist yet. Every call also
     * makes sure the shared readable handle is open.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        openReadableDb();// 打开可读库
        return instance;
    }

    /**
     * Returns the shared writable handle and opens it when it is null or closed.
     * openSharedWritableDb follows the same steps on the same field, so both return one handle.
     */
    public static SQLiteDatabase openWritableDb() {
        if (instance == null) {
            instance = new DatabaseHelper(App.getAppContext());
        }
        if (writableDb == null || writableDb.isOpen() == false) {
            writableDb = instance.getWritableDatabase();
        }
        return writableDb;
    }

    public static SQLiteDatabase openSharedWritableDb() {

        if (instance == null) {
            instance = new DatabaseHelper(App.getAppContext());
        }

        if (writableDb == null || writableDb.isOpen() == false) {
            writableDb = instance.getWritableDatabase();
        }
        return writableDb;
    }

    /**
     * getReadableDatabase normally returns the same read-write connection as getWritableDatabase.
     * It falls back to read-only only when the file cannot be opened for writing.
     */
    public static SQLiteDatabase openReadableDb() {
        if (instance == null) {
            instance = new DatabaseHelper(App.getAppContext());
        }

        if (readableDb == null || readableDb.isOpen() == false) {
            readableDb = instance.getReadableDatabase();
        }
        return readableDb;
    }

    /**
     * IF NOT EXISTS lets this run on a file that already holds some tables. SQLite maps LONG and
     * varchar(n) by type affinity and does not enforce the length, so a varchar(20) column keeps
     * all 50 characters of a 50-character string.
     */
    protected void createTables(SQLiteDatabase database) {
        /** 创建数据库表语句*/
        /** access_bean*/
        database.execSQL("CREATE TABLE IF NOT EXISTS access_bean(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id INTEGER," +
                "access_token  varchar," +
                "expires_in INTEGER," +
                "refresh_token varchar," +
                "scope varchar," +
                "recordTime varchar(20)," +
                "token_type varchar(10)" +
                ")");


        database.execSQL("CREATE TABLE IF NOT EXISTS user_account_info(" +
                "_id INTEGER PRIMARY KEY autoincrement," +//id
                "id LONG," +//用户表主键id
                "appId  INTEGER," +//平台标识
                "accessToken varchar(64)," +//认证后的令牌
                "refreshToken varchar(64)," +//刷新令牌
                "userId LONG," +//用户表主键
                "accountType varchar(10)," +//账号类型
                "openId varchar(32)," +
                "unionId varchar(32)," +
                "userName varchar(30)," +//用户名
                "tokenType varchar(32)," +
                "accessTime varchar(20)," +
                "expiresIn INTEGER," +
                "recordTime varchar(20)," +///记录保存时间
                "gmtCreate varchar(20)" +//记录创建时间
                ")");

        database.execSQL("CREATE TABLE IF NOT EXISTS user_info(" +
                "_id INTEGER PRIMARY KEY autoincrement," +//id
                "id LONG," +//用户表主键id
                "appId  INTEGER," +//平台标识
                "userId LONG," +//用户表主键
                "loginPwd varchar(32)," +//登录密码
                "userName varchar(32)," +//用户名
                "userType varchar(8)," +//用户类型
                "isLocked varchar(5)," +//是否锁定
                "isEnabled varchar(6)," +//是否可用
                "isExpired varchar(6)," +//是否过期
                "relation varchar(32)," +//用户关系
                "nickName varchar(32)," +//昵称
                "displayId varchar(32)," +//展示的用户编号
                "sex varchar(8)," +//性别
                "height INTEGER," +//身高
                "weight INTEGER," +//体重
                "birthYear INTEGER," +//出生年
                "birthMonth INTEGER," +//出生月
                "birthDay INTEGER," +//出生日
                "headUrl varchar(120)," +//头像
                "isDel varchar(5)," +//是否已删除
                "recordTime varchar(20)," +///记录保存时间
                "gmtCreate varchar(20)" +//记录创建时间
                ")");



        //member_info
        database.execSQL("CREATE TABLE IF NOT EXISTS member_info(" +
                        "_id INTEGER PRIMARY KEY autoincrement," +//id
                        "id LONG," +//家庭成员表主键id
                        "relation varchar(32)," +//用户关系
                        "nickName varchar(22)," +//昵称
                        "userId LONG," +//用户表主键
                        "sex varchar(8)," +//性别
                        "birthYear INTEGER," +
                        "height INTEGER," +//身高
                        "weight INTEGER," +//体重
                        "birthMonth INTEGER," +//出生月
                        "birthDay INTEGER," +//出生日
                        "headUrl varchar(120)," +//头像
                        "isDel varchar(5)," +//是否已删除
                        "recordTime varchar(20)," +///记录保存时间
                        "gmtCreate varchar(20)" +//记录创建时间
                        ")");


        database.execSQL("CREATE TABLE IF NOT EXISTS device_bean(" +
                        "_id INTEGER PRIMARY KEY autoincrement," +//id--主键
                        "id LONG," +
                        "devicePic varchar(120)," +
                        "deviceName varchar(20)," +
                        "userId LONG," +
                        "deviceId INTEGER," +//设备id
                        "recordTime varchar(20)" +
                        ")");


        database.execSQL("CREATE TABLE IF NOT EXISTS brush_device_bean(" +
                        "_id INTEGER PRIMARY KEY autoincrement," +//id--主键
                        "id LONG," +
                        "deviceMac varchar(20)," +//设备mac地址
                        "memberId varchar(30)," +//所属家庭成员id
                        "userId varchar(30)," +//所属用户id
                        "bindTime varchar(20)," +//绑定时间
                        "lastUseTime varchar(20)," +
                        "recordTime varchar(20)" +
                        ")");


        database.execSQL("CREATE TABLE IF NOT EXISTS brush_head_bean(" +
                "_id INTEGER PRIMARY KEY autoincrement," +//id--主键
                "id LONG," +
                "startDate varchar(20)," +//更换牙刷头时间
                "memberId varchar(30)," +//所属家庭成员
                "userId varchar(30)," +//所属用户
                "limitDateNum INTEGER," +//更换时间间隔
                "replaceNum INTEGER," +//替换数量
                "updateDate varchar(20)," +//最近一次更换时间
                "recordTime varchar(20)," +
                "gmtCreate varchar(20)" +
                ")");

        database.execSQL("CREATE TABLE IF NOT EXISTS brush_record_bean(" +
                "_id INTEGER PRIMARY KEY autoincrement," +//id--主键
                "id LONG," +
                "startTime varchar(20)," +//刷牙开始时间
                "endTime varchar(20)," +//刷牙结束时间
                "durationSec INTEGER," +//刷牙时长（秒）
                "durationMs10 INTEGER," +//刷牙时长
                "planDuration INTEGER," +//计划时长（秒）
                "calorie INTEGER," +//卡路里消耗
                "userId  LONG," +//所属用户id
                "memberId  LONG," +//家庭成员id
                "uploadStatus INTEGER," +//是否上传到服务器
                "sportCode INTEGER," +//运动类型码
                "macAddress varchar(20)," +//对应设备mac地址
                "recordTime varchar(20)," +
                "gmtCreate varchar(20)" +
                ")");

        database.execSQL("CREATE TABLE IF NOT EXISTS brush_asq(" +
                "_id INTEGER PRIMARY KEY autoincrement," +//id主键
                "id LONG," +
                "asqKey varchar(20)," +//asq题号
                "asqValue varchar(20)," +//回答结果
                "asqValueDetail varchar(50)," +//回答结果说明
                "memberId LONG," +
                "userId LONG," +//所属用户id
                "smartKey varchar(20)," +
                "recordTime varchar(20)" +//保存时间戳
                ")");


        createOptionalTables(database);
    }

    // 预留接口
    private void createOptionalTables(SQLiteDatabase database) {

    }


    public boolean isDbLocked() {
        // False when no writable handle was ever opened. Otherwise it is true if this thread or
        // another holds the database lock.
        if (writableDb == null) {
            return false;
        }
        return writableDb.isDbLockedByOtherThreads() || writableDb.isDbLockedByCurrentThread();
    }


    /**
     * Returns at once if the source is missing, and deletes an existing target so the copy
     * replaces it. Errors are printed, not rethrown, so the method returns normally either way.
     */
    public static void copyFile(String oldPath, String newPath) {
        FileInputStream inStream = null;
        FileOutputStream out = null;
        File file = new File(oldPath);
        File nfile = new File(newPath);
        if (!file.exists())
            return;
        if (nfile.exists())
            nfile.delete();
        try {
            inStream = new FileInputStream(oldPath);
            out = new FileOutputStream(newPath);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which the test also ends on. A 2500-byte file is
            // written as 1024, 1024 and then 452 bytes.
            while ((len = inStream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The output is flushed before either stream is closed.
                if (out != null) out.flush();
                if (inStream != null) inStream.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes every connection the helper opened, leaving both static fields pointing at closed
     * handles. The open methods and startTransaction detect this through isOpen and reopen.
     */
    public static void closeDatabase() {
        if (instance != null) {
            instance.close();
        }
    }

    /**
     * Opens the shared writable handle when the field is null or the handle was closed, for
     * example by closeDatabase. Each call must be matched by endTransaction on the same thread.
     */
    public static void startTransaction() {
        if (writableDb == null || !writableDb.isOpen()) {
            writableDb = openSharedWritableDb();
            if (writableDb == null) {
                return;
            }
        }
        inTransaction = true;
        // beginTransaction uses exclusive mode. A nested call on the same thread joins the outer
        // transaction, which commits only if every level was marked successful.
        writableDb.beginTransaction();
    }

    /**
     * Must fall between startTransaction and endTransaction, or endTransaction rolls back. Marking
     * the same transaction twice throws IllegalStateException.
     */
    public static void markTransactionSuccessful() {
        if (writableDb == null) {
            return;
        }
        writableDb.setTransactionSuccessful();
    }

    /**
     * Commits if the transaction was marked successful and rolls back otherwise. The flag and the
     * count are cleared on every call, including for an inner nested transaction.
     */
    public static void endTransaction() {
        if (writableDb == null) {
            return;
        }
        inTransaction = false;
        writableDb.endTransaction();
        transactionCount = 0;
    }

    public static void resetTransactionCount() {
        // Leaves the count unchanged while a transaction is marked open. endTransaction zeroes it
        // later.
        if (!inTransaction) {
            transactionCount = 0;
        }
    }

}
