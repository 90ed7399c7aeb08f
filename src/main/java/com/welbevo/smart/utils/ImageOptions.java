/*
 * Builds Universal Image Loader display options with one placeholder for loading, empty URI and
 * failure, with both caches on. It also launches the package installer for a downloaded file.
 */
package com.welbevo.smart.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welbevo.smart.R;
import com.zenrelio.imagepicker.data.PhotoPicker;

import java.io.File;

/**
 * Display options for ImageLoader. The resources hold only the boy images (head_boy, nomal_boy),
 * so both sexes get them as placeholders.
 */
public class ImageOptions {

    public static void init(Context context) {
        PhotoPicker.initImageLoader(context);
    }

    /**
     * The sex argument is ignored, and forSex returns the same head options.
     */
    public static DisplayImageOptions getHeadOptions(String sex) {
        return withPlaceholder(R.drawable.head_boy);
    }

    public static DisplayImageOptions forSex(String sex) {
        return getHeadOptions(sex);
    }

    public static DisplayImageOptions getAvatarOptions(String sex) {
        return withPlaceholder(R.drawable.nomal_boy);
    }

    public static DisplayImageOptions getDefaultOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    /** Opens a downloaded update package with the installer. */
    public static void applyFile(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match the FileProvider declared for the app, or getUriForFile fails.
        intent.setDataAndType(FileProvider.getUriForFile(context, "com.welbevo.smart.provider", file),
                "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets the
        // installer open the content URI from the provider.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * One drawable serves all three states, so a failed load looks like the loading state.
     */
    private static DisplayImageOptions withPlaceholder(int drawableId) {
        return new DisplayImageOptions.Builder().showImageOnLoading(drawableId).showImageForEmptyUri(drawableId)
                .showImageOnFail(drawableId).cacheInMemory(true).cacheOnDisk(true).build();
    }
}
