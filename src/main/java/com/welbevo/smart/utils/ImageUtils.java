/*
 * Decodes, scales, compresses and saves bitmaps, resolves file paths from Uris, and reads screen,
 * status bar and navigation bar sizes for the app's image handling. Most scaled loaders first
 * decode with inJustDecodeBounds to read the source size only, derive an inSampleSize from the
 * limits, then decode the same source again with that sample size. compressImageFile chains
 * decodeBitmapFile, createScaledBitmap and saveBitmapWithMaxSize, and scaleImageFile and
 * saveScaledBitmap both end in saveBitmapToFile. Every method is static and no state is kept
 * between calls; displayImage hands network addresses to ImageLoader and loads local files through
 * a FileProvider Uri.
 */
package com.welbevo.smart.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 提供图片/照片相关的辅助方法
 */
public class ImageUtils {

    /**
     * 将文件转换为Bitmap
     */
    public static Bitmap decodeBitmapFile(String path) {
        // Decodes at full size with no sampling; RGB_565 stores two bytes per pixel and has no
        // alpha, so transparency in the file is lost.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 授予Intent包含的Uri读写权限
     *
     * @param context
     * @param intent
     * @param uris
     */
    public static void grantUriPermissions(Context context, Intent intent, Uri... uris) {

        // With no Uris there is nothing to grant, so the package query is skipped.
        if (uris == null || uris.length == 0) {
            return;
        }

        // Each Uri is granted read and write access for every package whose activity can handle
        // the intent, so the intent should be fully set up before this call.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            for (Uri uri : uris) {
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    /**
     * 将bitmap保存为文件
     *
     * @param bmp
     * @param path
     * @throws FileNotFoundException
     */
    public static void saveBitmapToFile(Bitmap bmp, String path) throws FileNotFoundException {
        // The output is always a quality-100 JPEG, whatever extension the path has; a stream that
        // cannot be opened throws FileNotFoundException before any encoding.
        FileOutputStream fileOutputStream = new FileOutputStream(path);
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将文件按要求尺寸加载进bitmap
     *
     * @param path        文件路径
     * @param targetWidth 加载的bitmap width限制
     * @param targetHigh  加载的bitmap high限制
     * @return
     */
    public static Bitmap decodeScaledBitmapFile(String path, float targetWidth,
                                                float targetHigh) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode fills only outWidth and outHeight and returns no pixels, so the result
        // assigned next is replaced by the second decode.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;

        // For example, a 3000x2000 file with limits 800 and 800 gives ratios 3 and 2, so
        // inSampleSize is 3.
        options.inSampleSize = sampleSizeFor(options, targetWidth, targetHigh);
        bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }

    /** The inSampleSize for the bounds read into options, shared by both scaled decodes. */
    private static int sampleSizeFor(BitmapFactory.Options options, float targetWidth, float targetHigh) {
        int widthRatio = 0;
        int heightRatio = 0;
        int sampleSize = 1;

        // The larger ratio of a side over its limit decides the sample size. For example, 4000x3000
        // with targets 1000 and 1000 gives max(4, 3) = 4. Truncation means 2500/1000 gives 2, so
        // the result can stay larger than the target.
        if (options.outWidth > targetWidth) {
            widthRatio = (int) (options.outWidth / targetWidth);
        }
        if (options.outHeight > targetHigh) {
            heightRatio = (int) (options.outHeight / targetHigh);
        }
        sampleSize = Math.max(widthRatio, heightRatio);

        if (sampleSize <= 0) {
            sampleSize = 1;
        }

        return sampleSize;
    }


    /**
     * 将图片压缩至指定范围
     *
     * @param bmp
     * @param targetWidth
     * @param targetHigh
     * @return
     */
    public static Bitmap compressBitmapToSize(Bitmap bmp, float targetWidth,
                                              float targetHigh) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is first encoded as a JPEG so that its size can be checked and it can be
        // decoded again with sampling.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

        // Encodings over 1024 whole KB, i.e. 1,049,600 bytes or more, are encoded again at quality
        // 50.
        if ((out.toByteArray().length / 1024) > 1024) {
            out.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
        }

        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Reads only the bounds from the encoded bytes; that stream is used up, so a new one is
        // built over the same bytes for the sampled decode.
        BitmapFactory.decodeStream(in, null, options);
        options.inJustDecodeBounds = false;

        options.inSampleSize = sampleSizeFor(options, targetWidth, targetHigh);

        in = new ByteArrayInputStream(out.toByteArray());
        bmp = BitmapFactory.decodeStream(in, null, options);
        return bmp;
    }

    /**
     * 保存位图 压缩为指定大小
     *
     * @param bitmap
     * @param output bitmap压缩后生成的图片
     * @param size   图片大小(单位：kb)
     * @throws IOException
     */
    public static void saveBitmapWithMaxSize(Bitmap bitmap, String output, int size) throws IOException {
        // Quality drops by 10 from 100 until the encoding, in whole KB, is at most size, or quality
        // reaches 0. For example, with size 200, a 250,000-byte result is 244 KB, so the bitmap is
        // encoded again at 90.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // The loop also stops once quality reaches 0, so the bytes written can still be larger
        // than size.
        while ((baos.toByteArray().length / 1024) > size && options > 0) {
            baos.reset();//重置baos即清空baos
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }

        // An existing file at output is truncated by FileOutputStream and overwritten with the
        // chosen encoding.
        File outputFile = new File(output);
        if (!outputFile.exists()) {
            outputFile.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(outputFile);

        // 注意这里文件已经存在了,只是文件长度为0,而图片是存在于内存的.所以我们要用bitmap将它解码为一个长度>0的文件
        out.write(baos.toByteArray());
        out.flush();
        out.close();
    }


    /**
     * 压缩图片文件,使其大小在指定范围内
     *
     * @param srcPath   源图片文件路径
     * @param destPath  目标图片文件路径
     * @param size      压缩后的文件大小(单位：kb)
     * @param deleteSrc 是否删除源文件
     * @param context   上下文
     * @return 目标图片文件路径
     */
    public static String compressImageFile(String srcPath, String destPath, int size, boolean deleteSrc, Context context) throws IOException {
        // Stays destPath only when compression happens; small files return their own path.
        String destFilePath = destPath;
        File srcFile = new File(srcPath);

        if (!srcFile.exists()) {
            // A missing source fails early, before any decoding or deleting.
            throw new IOException("not exist");
        }

        long srcLength = srcFile.length();

        // 不超过200kb的文件不压缩
        if (srcLength > 200 * 1024) {
            if (context != null) {
                // With a context, the bitmap is first sampled so that its width is near 1000
                // before the size-limited save; without one, it is saved at full resolution.
                Bitmap srcBitmap =
                        createScaledBitmap(context, decodeBitmapFile(srcPath), 1000, 0);
                saveBitmapWithMaxSize(srcBitmap, destPath, size);
            } else {
                Bitmap srcBitmap =
                        decodeBitmapFile(srcPath);
                saveBitmapWithMaxSize(srcBitmap, destPath, size);
            }

            // The source is deleted only after the compressed file has been written, and never
            // when the file was too small to compress.
            if (deleteSrc) {
                File oldFile = new File(srcPath);
                if (oldFile.exists()) {
                    oldFile.delete();
                }
            }
        } else {
            destFilePath = srcPath;
        }

        return destFilePath;
    }

    /**
     * 将bitmap按比例压缩后保存至新文件中，旧文件不变
     *
     * @param bitmap
     * @param targetPath  目标文件路径
     * @param targetWidth 目标图像width限制
     * @param targetHigh  目标图像high限制
     */
    public static void saveScaledBitmap(Bitmap bitmap, String targetPath,
                                        float targetWidth, float targetHigh)
            throws FileNotFoundException {
        // The passed bitmap is encoded and a new, sampled bitmap is decoded from it, so the
        // caller's bitmap is not changed.
        Bitmap copyBitmap = compressBitmapToSize(bitmap, targetWidth, targetHigh);
        saveBitmapToFile(copyBitmap, targetPath);
    }

    /**
     * 将图片文件按比例压缩后保存至新文件中
     *
     * @param originFile  原图片文件
     * @param targetPath  目标文件路径
     * @param targetWidth 目标图像width限制
     * @param targetHigh  目标图像high限制
     * @param deleteOrgin 是否删除原图片文件
     */
    public static void scaleImageFile(String originFile, String targetPath, float targetWidth,
                                      float targetHigh, boolean deleteOrgin)
            throws FileNotFoundException {
        Bitmap copyBitmap = decodeScaledBitmapFile(originFile, targetWidth, targetHigh);
        saveBitmapToFile(copyBitmap, targetPath);
        // The original is deleted only after saveBitmapToFile returns; if the save throws, it is
        // kept.
        if (deleteOrgin) {
            File file = new File(originFile);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 根据Uri获取本地path
     *
     * @param uri
     * @param context
     * @return
     */
    public static String getFilePathFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }

        String path = null;

        // No scheme and the file scheme both use the Uri path as it is; a content Uri is looked up
        // in the DATA column; any other scheme gives null.
        String scheme = uri.getScheme();

        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] projection = {MediaStore.Images.ImageColumns.DATA};
            Cursor cursor =
                    context.getContentResolver().query(uri, projection, null, null, null);

            // A null cursor, an empty result or a missing DATA column all leave path null.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }

        return path;
    }

    /**
     * 保存图片为PNG
     *
     * @param bitmap
     * @param path   path.png
     */
    public static void saveBitmapAsPng(Bitmap bitmap, String path) {
        File file = new File(path);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // The bitmap is written as PNG; if opening or writing fails, the error is printed and
            // the caller gets no exception.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != bos) {
                    bos.close();
                    bos = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存图片为JPEG
     *
     * @param bitmap
     * @param path   path.jpg
     */
    public static void saveBitmapAsJpeg(Bitmap bitmap, String path) {
        File file = new File(path);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 80 trades some detail for a smaller file than the quality-100 saves
            // elsewhere in this class.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != bos) {
                    bos.close();
                    bos = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将输入流写入文件
     *
     * @param in
     * @param path
     */
    @SuppressWarnings("resource")
    public static void writeStreamToFile(InputStream in, String path) {
        // A null stream returns before any file is created.
        if (in == null)
            return;
        File file = new File(path);
        BufferedOutputStream fos = null;
        try {
            fos = new BufferedOutputStream(new FileOutputStream(file));
            // Copies in 1 KB chunks until read returns -1, then closes both the file and the
            // input, so the caller must not use the stream afterwards.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                in.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * 显示图片：网络地址交给ImageLoader，本地文件按控件尺寸加载
     *
     * @param imageView
     * @param uriString
     * @param activity
     */
    public static void displayImage(ImageView imageView, String uriString,
                                    Context activity) {
        // Any string starting with "http", https included, goes to ImageLoader; anything else is
        // treated as a local file path.
        if (uriString.startsWith("http")) {
            ImageLoader.getInstance().displayImage(uriString, imageView, ImageOptions.getDefaultOptions());
        } else {
            File file = new File(uriString);

            // The authority string has to match the FileProvider declared for the app, otherwise
            // getUriForFile throws for this file.
            Uri shareUri = FileProvider.getUriForFile(
                    activity, "com.welbevo.smart.provider", file);

            // Uses the view's current size; before layout both are 0, which falls through to no
            // sampling, so the full image is loaded.
            Bitmap bitmap = loadScaledBitmap(
                    activity, shareUri, imageView.getWidth(), imageView.getHeight());
            imageView.setImageBitmap(bitmap);
        }
    }


    /**
     * 获取imageUri的绝对路径
     *
     * @param uri
     * @param mCtx
     * @return
     */
    public static String getImagePathFromUri(Uri uri, Context mCtx) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the DATA column is requested; a result with no rows returns null.
        Cursor cursor = mCtx.getContentResolver().query(uri, projection, null,
                null, null);

        String res = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /**
     * 按要求伸缩给定的bitmap
     *
     * @param context
     * @param bmp
     * @param targetWidth
     * @param targetHigh
     * @return
     */
    public static Bitmap createScaledBitmap(Context context, Bitmap bmp, int targetWidth,
                                            int targetHigh) {

        InputStream stream = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds are copied from the bitmap itself, so the ratio is worked out without
        // decoding anything.
        options.outWidth = bmp.getWidth();
        options.outHeight = bmp.getHeight();

        int width = targetWidth;
        int height = targetHigh;

        double ratioX = 1.0;
        double ratioY = 1.0;
        double ratio = 1.0;

        // With only a width limit, e.g. 4000 wide and target 1000, ratio is ceil(4.0) = 4; with
        // both limits the larger side ratio wins.
        if (width > 0 && height <= 0) {
            ratio = Math.ceil((options.outWidth + 0.0f) / (width + 0.0f));
        } else if (height > 0 && width <= 0) {
            ratio = Math.ceil((options.outHeight + 0.0f) / (height + 0.0f));
        } else if (width > 0 && height > 0) {
            ratioX = Math.ceil((options.outWidth + 0.0f) / (width + 0.0f));
            ratioY = Math.ceil((options.outHeight + 0.0f) / (height + 0.0f));
            ratio = ratioX > ratioY ? ratioX : ratioY;
        }

        // A ratio of 1 or less leaves inSampleSize at its default, so smaller bitmaps are not
        // enlarged.
        if (ratio > 1.0) {
            options.inSampleSize = (int) ratio;
        }

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = null;

        try {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The bitmap is encoded losslessly as PNG only so that BitmapFactory can decode it
            // again with the sample size.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

            stream = new ByteArrayInputStream(out.toByteArray());

            Rect rect = new Rect(1, 1, 1, 1);
            bitmap = BitmapFactory.decodeStream(stream, rect, options);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the unscaled input bitmap is returned instead of null.
            bitmap = bmp;
        }
        return bitmap;
    }

    /**
     * 从Uri按要求尺寸加载bitmap
     *
     * @param context
     * @param uri
     * @param targetWidth
     * @param targetHigh
     * @return
     */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, int targetWidth,
                                          int targetHigh) {
        InputStream inputStream = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        int width = targetWidth;
        int height = targetHigh;

        double ratioX = 1.0;
        double ratioY = 1.0;
        double ratio = 1.0;
        int sampleSize = 1;
        Bitmap bitmap = null;

        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            Rect rect = new Rect(1, 1, 1, 1);
            // This pass reads only the bounds, which leaves the stream used up, so the Uri is
            // opened a second time for the real decode below.
            bitmap = BitmapFactory.decodeStream(inputStream, rect, options);
            if (width > 0 && height <= 0) {
                ratio = Math.ceil((options.outWidth + 0.0f) / (width + 0.0f));
            } else if (height > 0 && width <= 0) {
                ratio = Math.ceil((options.outHeight + 0.0f) / (height + 0.0f));
            } else if (width > 0 && height > 0) {
                ratioX = Math.ceil((options.outWidth + 0.0f) / (width + 0.0f));
                ratioY = Math.ceil((options.outHeight + 0.0f) / (height + 0.0f));
                // 两边都有限制时取2的整数次幂
                ratio = (int) (Math.pow(2, Math.ceil(Math.log(ratioX > ratioY ? ratioX : ratioY) / Math.log(2))));
            }

            if (ratio > 1.0) {
                sampleSize = (int) ratio;
                options.inSampleSize = sampleSize;
            }
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            inputStream = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream, rect, options);
        } catch (Exception e) {
            // Any failure, such as the Uri not opening, is printed and null is returned.
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 获取屏幕分辨率大小
     *
     * @param activity
     * @return int[2] array int[0]--width int[1]--height
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Values are in pixels from the default display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 获取标题栏高度
     *
     * @param activity
     * @return
     */
    public static int getTitleBarHeight(Activity activity) {
        Rect outRect = new Rect();
        Window window = activity.getWindow();
        View subView = window.getDecorView();
        // The visible frame top is where the area below the status bar begins, and the content
        // view's top is measured from there, so the difference is the height between them.
        subView.getWindowVisibleDisplayFrame(outRect);
        int top = outRect.top;
        subView = window.findViewById(Window.ID_ANDROID_CONTENT);
        int bottom = subView.getTop();
        return (bottom - top);
    }

    /**
     * 获取状态栏高度
     *
     * @param activity 当前页面对象
     * @return 所占像素
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;

        Rect frame = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar height; it reads 0 if the window
        // has not been laid out yet.
        result = frame.top;

        return result;
    }

    /**
     * Starts from the framework bool config_showNavigationBar, then lets the system property
     * qemu.hw.mainkeys override it: "1" means no navigation bar and "0" means there is one. If the
     * property cannot be read through reflection, the resource value stands and the error is
     * logged.
     */
    public static boolean hasNavigationBar(Context mContext) {
        boolean hasNavigationBar = false;
        Resources rs = mContext.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            Logger.logWithDefaultTag(e.toString());
        }
        return hasNavigationBar;
    }

    /**
     * 获取底部虚拟导航栏高度
     *
     * @param context
     * @return
     */
    public static int getNavigationBarHeight(Context context) {


        int result = 0;
        Resources resources = context.getResources();
        // Returns 0 when the dimen resource is missing or hasNavigationBar reports no bar, even
        // though the resource exists.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0 && hasNavigationBar(context)) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 将彩色图片转换为黑白的
     *
     * @param bmpSrc
     * @return
     */
    public static Bitmap toGrayscale(Bitmap bmpSrc) {
        int height = bmpSrc.getHeight();

        Bitmap bmpGrayscale = Bitmap.createBitmap(bmpSrc.getWidth(),
                height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();

        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 maps each pixel to grey; the RGB_565 target has no alpha, so transparent
        // areas do not stay transparent.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpSrc, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * Puts "thumb_" before the file name and drops the extension, e.g. "a/b/photo.jpg" gives
     * "a/b/thumb_photo"; a url with no "/" or no "." makes substring throw.
     */
    public static String getThumbPath(String url) {
        String imageName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
        String thumbPath = url.substring(0, url.lastIndexOf("/")) + "/thumb_" + imageName;
        Logger.logVerbose("msg", "thum image path:" + thumbPath);
        return thumbPath;
    }
}
