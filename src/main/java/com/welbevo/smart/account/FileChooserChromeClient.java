package com.welbevo.smart.account;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

public class FileChooserChromeClient extends WebChromeClient {
    /**
     * Request codes passed to startActivityForResult: 2 for the single-Uri overloads and 3 for
     * onShowFileChooser, so the result handler can tell which callback to answer.
     */
    public static final int REQUEST_CODE_BROWSER = 0x2;
    public static final int REQUEST_CODE_CHOOSER = 0x3;

    /**
     * Callback for the Uri-array path; it stays set until answered and cleared, which
     * onShowFileChooser relies on to detect a request that is still pending.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Callback for the single-Uri overloads; each overload overwrites it without answering the
     * previous one.
     */
    private ValueCallback<Uri> uploadMessage;
    private Activity activity;
    private ProgressBar progressBar;

    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    public FileChooserChromeClient(Activity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    // Keeps the callback and opens an image picker through a chooser dialog.
    protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        uploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, "File Browser"), REQUEST_CODE_BROWSER);
    }

    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFile, WebChromeClient.FileChooserParams fileChooserParams) {
        // A pending callback is answered with null before it is replaced.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        // Stored before launching so that the activity result handler can find it.
        filePathCallback = uploadFile;

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        try {
            // No chooser dialog is wrapped around this intent, unlike the overloads; returning
            // true tells WebView the callback will be answered later.
            activity.startActivityForResult(i, REQUEST_CODE_CHOOSER);
            return true;
        } catch (ActivityNotFoundException e) {
            // Clearing the field keeps the next request from answering this callback with null;
            // false tells WebView no picker was shown.
            filePathCallback = null;
            Toast.makeText(activity, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // Keeps the callback and opens an image picker through a chooser dialog.
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, "File Browser"), REQUEST_CODE_BROWSER);
    }

    // Keeps the callback and opens an image picker through a chooser dialog.
    protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // Same flow as the other overloads, differing only in the chooser title.
        uploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_CODE_BROWSER);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // With no progress bar, progress updates are a no-op.
        if (progressBar == null) return;
        progressBar.setProgress(newProgress);
        // Only the value 100 hides the bar; nothing in this class makes it visible again.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
