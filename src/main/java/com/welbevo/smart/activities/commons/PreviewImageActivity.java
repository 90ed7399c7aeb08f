/*
 * Shows one image full screen and closes on a tap or on back, with a zoom-out animation. A
 * "filepath" extra is shown from a local file through the FileProvider URI. Otherwise the "path"
 * extra is loaded with ImageLoader, with a progress bar until loading ends. A blank path shows a
 * default drawable.
 */
package com.welbevo.smart.activities.commons;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welbevo.smart.R;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.ImageOptions;

import java.io.File;

public class PreviewImageActivity extends FragmentActivity {

    private ImageView imageView;
    private String imagePath;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);

        imageView = (ImageView) this.findViewById(R.id.image);
        progressBar = (ProgressBar) this.findViewById(R.id.roundProgressBar);

        String imgFile = getIntent().getStringExtra("filepath");
        // A local file is shown at once, so the progress bar is hidden right away.
        if (imgFile != null) {
            progressBar.setVisibility(View.GONE);
            Uri uri = FileProvider.getUriForFile(this, "com.welbevo.smart.provider", new File(imgFile));
            imageView.setImageURI(uri);
        } else {
            imagePath = getIntent().getStringExtra("path");
            // The early return also skips the tap listener below, so with no path only back closes
            // the screen.
            if (CommonUtils.isBlank(imagePath)) {
                imageView.setImageResource(R.drawable.nomal_boy);
                return;
            }
            // The listener is set as the default on the shared ImageLoader instance, not only for
            // this request. Any end state (failed, complete or cancelled) hides the progress bar.
            ImageLoader.getInstance().setDefaultLoadingListener(new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            // An empty sex string is passed to the avatar options.
            ImageLoader.getInstance().displayImage(imagePath, imageView, ImageOptions.getAvatarOptions(""));
        }

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PreviewImageActivity.this.finish();
                // The transition is set right after finish so the exit uses zoom_exit; 0 means no
                // enter animation.
                overridePendingTransition(0, R.anim.zoom_exit);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.zoom_exit);
            // Back is consumed so the same exit animation is used as for a tap.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
