/*
 * Runs home-screen background work. On construction it loads the current user's brushing answers
 * and saves them locally, and startSync fetches user info and stores it on success. Downloads go
 * through the shared DownloadManager singleton. Each download method resets the singleton's save
 * path, notification flag and callback before starting, so the latest call's settings and callback
 * are the ones in effect. Completed files are either applied as options or unzipped into the music
 * folder.
 */
package com.welbevo.smart.presenter.home;

import android.content.Context;
import android.content.Intent;

import com.welbevo.smart.App;
import com.welbevo.smart.bean.common.BaseResponseBean;
import com.welbevo.smart.bean.common.LoginResponseBean;
import com.welbevo.smart.bean.common.ResponseBean;
import com.welbevo.smart.bean.common.UserBean;
import com.welbevo.smart.bean.toothbrush.BrushAsq;
import com.welbevo.smart.account.LoginRequest;
import com.welbevo.smart.base.toothbrush.BrushAsqController;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.presenter.BasePresenter;
import com.welbevo.smart.utils.DownloadManager;
import com.welbevo.smart.utils.FileStorage;
import com.welbevo.smart.utils.ImageOptions;
import com.welbevo.smart.utils.PointsZipUtils;
import com.welbevo.smart.views.home.ExitListener;

import java.io.File;

public class MainPresenter extends BasePresenter implements LoginRequest.LoginResultListener {
    private ExitListener view;

    private LoginRequest loginRequest;
    private BrushAsqController asqController;
    /**
     * Both folders sit under the external storage path, and downloaded file names are appended
     * directly, so each path ends with a slash.
     */
    private final String downloadDir = FileStorage.getInstance().getExternalPath() + "/com.welbevo.smart/DownFile/";
    private String musicDir = FileStorage.getInstance().getExternalPath() + "/com.welbevo.smart/Music/RunVOICE/";
    private String musicName = "";
    /**
     * Read when a file download completes; when true, the view is told to exit after the file is
     * applied.
     */
    private boolean finishWhenDone;
    /**
     * Set when a file download starts and cleared on a file error.
     */
    private boolean downloading = false;


    public MainPresenter(ExitListener view) {
        this.view = view;
        // The view is cast to Context, so a view that is not one fails here with
        // ClassCastException.
        attach((Context) view);
        initRequesters();
    }

    /**
     * Creates fresh requesters and asks for the current user's answers. The callback writes every
     * returned answer to the local database and ignores failure and upload results.
     */
    private void initRequesters() {
        loginRequest = new LoginRequest(this);
        asqController = new BrushAsqController(new BrushAsqController.BrushAsqCallback() {
            @Override
            public void onAsqUserLoaded(BrushAsq.BrushResponse response) {
                ObjectDao.getInstance().saveAll(response.asqs);
            }

            @Override
            public void onAsqFailed() {

            }

            @Override
            public void onAsqUploaded(BrushAsq.BrushResponse response) {

            }
        });
        asqController.loadAsq(App.getUserIdString(), false);
    }

    /**
     * Only sends the request; the reply comes back through onUserInfo.
     */
    public void startSync() {
        loginRequest.requestUserInfo();
    }

    @Override
    public void attach(Context context) {
        super.attach(context);
    }

    @Override
    public void detach() {
        super.detach();
        view = null;
    }

    @Override
    public void onUserInfo(ResponseBean.UserInfoRes res) {
        // Only a SUCCESS result code is stored; any other result is dropped without telling the
        // view.
        if (res.resultCode.equals(BaseResponseBean.ResultCode.SUCCESS)) {
            UserBean.UserInfo userInfo = res.userInfo;
            ObjectDao.getInstance().saveWithMode(userInfo, 0);
        }
    }

    @Override
    public void onLoginError(String message) {

    }

    @Override
    public void onLoginSuccess(LoginResponseBean res) {

    }

    public void handleIntent(Intent intent) {

    }

    /**
     * Replaces both requesters and loads the answers again.
     */
    public void reinit() {
        initRequesters();
    }

    /**
     * Saves into downloadDir with a notification. On completion, the file at downloadDir plus the
     * reported name is applied with the presenter's context. On error, the singleton is released
     * and a retry toast is shown.
     */
    private void downloadFile(String url) {
        view.showToast("正在下载...");
        downloading = true;
        DownloadManager.getInstance().setSavePath(downloadDir);
        DownloadManager.getInstance().setUseNotification(true);
        DownloadManager.getInstance().setCallback(new DownloadManager.DownloadCallback() {

            @Override
            public void onStatus(boolean isCompleted, int fileCount, int totalFileCount) {

            }

            @Override
            public void onProgress(int percentage, int totalPer, int filePer, int fileCount) {


            }

            @Override
            public void onFileResult(String fileName, int fileCount, int failCount, boolean isCompleted, int totalFile) {
                if (isCompleted) {
                    ImageOptions.applyFile(new File(downloadDir + fileName), context);
                    if (finishWhenDone)
                        view.onExit();
                }

            }

            @Override
            public void onFileError(String fileName, int fileCount, int failCount) {
                downloading = false;
                DownloadManager.getInstance().release();
                view.showToast("下载失败请重试!");
            }

            @Override
            public void onAllDone() {

            }
        });
        DownloadManager.getInstance().downloadFile(url);
    }

    /**
     * Saves into musicDir without a notification. A download error only releases the singleton and
     * sends no message to the view.
     */
    public void downloadMusic(String url) {
        DownloadManager.getInstance().setSavePath(musicDir);
        DownloadManager.getInstance().setUseNotification(false);
        DownloadManager.getInstance().setCallback(new DownloadManager.DownloadCallback() {

            @Override
            public void onStatus(boolean isCompleted, int fileCount, int totalFileCount) {

            }

            @Override
            public void onProgress(int percentage, int totalPer, int filePer, int fileCount) {


            }

            @Override
            public void onFileResult(String fileName, int fileCount, int failCount, boolean isCompleted, int totalFile) {
                if (isCompleted) {
                    try {
                        // Unzips the reported file into musicDir. An unzip failure is only
                        // printed, so the caller is not told.
                        PointsZipUtils.unzipFile(musicDir + fileName, musicDir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFileError(String fileName, int fileCount, int failCount) {
                DownloadManager.getInstance().release();
            }

            @Override
            public void onAllDone() {

            }
        });
        DownloadManager.getInstance().downloadFile(url);
    }
}
