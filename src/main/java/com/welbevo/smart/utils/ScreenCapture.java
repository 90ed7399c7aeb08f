/*
 * Turns views or the whole window into bitmaps and writes them to image files. Bitmaps come either
 * from a view's drawing cache (createViewBitmap, captureViewCache, captureScreen) or from drawing
 * the view onto a Canvas (drawViewToBitmap). saveBitmap, saveViewWithHeader and captureScreen
 * write a PNG named by DateTimeUtils.getCurrentTimeCompact() under the Image folder of
 * FileStorage's external path. They return that path, or an empty string when storage is not
 * mounted. saveBitmapToPath writes a JPEG to a path the caller chooses.
 */
package com.welbevo.smart.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.Display;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenCapture {

    private static final String TAG = "ScreenShot";
    private Activity activity;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Shared by saveBitmap, saveBitmapToPath and saveViewWithHeader, so overlapping calls on one
     * instance would use the same stream.
     */
    FileOutputStream outputStream = null;

    /**
     * Reads the display size once, at construction.
     */
    public ScreenCapture(Activity context) {
        activity = context;
        Display display = activity.getWindowManager()
                .getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    //截某个区域的屏幕
    public String captureArea(View mView, int x, int y) {

        // x and y are the crop width and height measured from the view's top-left corner. Returns
        // null when cropping fails; otherwise it returns saveBitmap's result.
        Bitmap bmp = captureViewCache(mView, x, y);

        if (bmp == null) {
            return null;
        }
        return saveBitmap(bmp);
    }

    //截屏幕
    public String captureView(View mView) {

        Bitmap bmp = createViewBitmap(mView);

        return saveBitmap(bmp);
    }

    /**
     * Draws through a Canvas, so it works without the drawing cache. The given path is returned
     * even if writing failed.
     */
    public String captureViewToFile(View mView, String path) {
        Bitmap bmp = drawViewToBitmap(mView);

        return saveBitmapToPath(bmp, path);
    }

    /**
     * The bitmap is recycled in the finally block whether or not writing succeeded, so callers
     * must not use it afterwards. When storage is unmounted, the early return leaves the bitmap
     * unrecycled.
     */
    public String saveBitmap(Bitmap bitmap) {

        String strFilePath = "";

        if (!FileStorage.getInstance().isStorageMounted()) {
            return strFilePath;
        }
        String saveRoot = FileStorage.getInstance().getExternalPath() + "/com.welbevo.smart/Image";
        try {
            File file = new File(saveRoot);

            // A file that already has this timestamp name is deleted and recreated, so two saves
            // that resolve to the same name overwrite each other.
            strFilePath = saveRoot + File.separator + DateTimeUtils.getCurrentTimeCompact() + ".png";
            File fileImage = new File(strFilePath);

            if (!file.exists()) {
                file.mkdirs();
            }
            if (fileImage.exists()) {
                fileImage.delete();
            }
            if (!fileImage.exists()) {
                fileImage.createNewFile();
            }
            outputStream = new FileOutputStream(fileImage);
            if (null != outputStream) {
                // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strFilePath;
    }

    /**
     * Creates missing parent directories and writes a JPEG at quality 100. There is no
     * storage-mount check. A bare file name has no parent, so the call throws inside the try and
     * nothing is written, yet the path is still returned.
     */
    public String saveBitmapToPath(Bitmap bitmap, String strFilePath) {

        try {

            File fileImage = new File(strFilePath);

            if (!fileImage.getParentFile().exists()) {
                fileImage.getParentFile().mkdirs();
            }
            if (!fileImage.exists()) {
                fileImage.createNewFile();
            }
            outputStream = new FileOutputStream(fileImage);
            if (null != outputStream) {
                bitmap.compress(Bitmap.CompressFormat.JPEG,100, outputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }

                if (bitmap != null) {
                    bitmap.recycle();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strFilePath;
    }


    /**
     * Adds 0.5 before truncating so the result is rounded. For example, 10 dp at density 1.75
     * gives 17.5 + 0.5 = 18.
     */
    public int dpToPx(float dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density+ 0.5f);
    }

    /**
     * The footer bitmap sets the size of the output; b1 and then the header are drawn over it,
     * both 48 dp from the top. All bitmaps are built before the mount check, and none are recycled
     * here.
     */
    public String saveViewWithHeader(Bitmap b1, View headerView, View footerView) {

        Bitmap b0 = createViewBitmap(footerView);
        String strFilePath = "";
        Bitmap b2 = createViewBitmap(headerView);

        if (!FileStorage.getInstance().isStorageMounted()) {
            return strFilePath;
        }
        String saveRoot = FileStorage.getInstance().getExternalPath() + "/com.welbevo.smart/Image";
        try {
            File file = new File(saveRoot);

            strFilePath = saveRoot + File.separator + DateTimeUtils.getCurrentTimeCompact() + ".png";
            File fileImage = new File(strFilePath);

            if (!file.exists()) {
                file.mkdirs();
            }
            if (fileImage.exists()) {
                fileImage.delete();
            }
            if (!fileImage.exists()) {
                fileImage.createNewFile();
            }
            outputStream = new FileOutputStream(fileImage);
            if (null != outputStream) {
                // Composition happens only after the file has been created, so an exception here
                // leaves an empty file at the returned path.
                Bitmap finalBitmap = composeBitmaps(b0, b1, b2);
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strFilePath;
    }


    /**
     * Copies the drawing cache so the result outlives disabling the cache. The view must be laid
     * out with a non-zero size, because Bitmap.createBitmap rejects a width or height of 0.
     */
    private Bitmap createViewBitmap(View mView) {
        Bitmap bmp = Bitmap.createBitmap(mView.getWidth(),
                mView.getHeight(), Bitmap.Config.ARGB_8888);
        mView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        mView.setDrawingCacheEnabled(true);
        mView.buildDrawingCache();
        bmp = Bitmap.createBitmap(mView.getDrawingCache());
        mView.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * Renders the view with draw() at its current size and leaves the drawing-cache settings
     * untouched.
     */
    public static Bitmap drawViewToBitmap(View v) {
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        v.draw(canvas);
        return bmp;
    }

    /**
     * Crops the rectangle from (0,0) to (x,y) with an identity matrix, so nothing is scaled. A
     * region larger than the cache, or a null cache, gives null. Drawing cache stays enabled
     * afterwards.
     */
    public static Bitmap captureViewCache(View mView, int x, int y) {

        try {
            mView.setDrawingCacheEnabled(true);
            Bitmap bmp = Bitmap.createBitmap(mView.getDrawingCache(), 0, 0, x, y,
                    new Matrix(), true);
            mView.destroyDrawingCache();
            return bmp;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when b0 is null; b1 and b2 must be non-null. The output has b0's size, so any
     * part of b1 or b2 beyond it is clipped. b2 is drawn last and covers b1 where they overlap.
     */
    public Bitmap composeBitmaps(Bitmap b0, Bitmap b1, Bitmap b2) {
        if (b0 == null) {
            return null;
        }

        Bitmap bmOverlay = Bitmap.createBitmap(b0.getWidth(), b0.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(b0, 0, 0, null);
        canvas.drawBitmap(b1, 0, dpToPx(48), null);
        canvas.drawBitmap(b2, 0, dpToPx(48), null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();


        return bmOverlay;
    }

    public String captureScreen() {

        // Destroying the cache before enabling it makes getDrawingCache build a fresh capture of
        // the decor view instead of returning an older one.
        activity.getWindow().getDecorView().destroyDrawingCache();
        activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
        Bitmap screen_shoot = (activity.getWindow().getDecorView()
                .getDrawingCache());

        String strFilePath = "";
        FileOutputStream output = null;

        if (!FileStorage.getInstance().isStorageMounted()) {
            return strFilePath;
        }
        String saveRoot = FileStorage.getInstance().getExternalPath() + "/com.welbevo.smart/Image";


        try {
            File file = new File(saveRoot);

            strFilePath = saveRoot + File.separator + DateTimeUtils.getCurrentTimeCompact() + ".png";
            File fileImage = new File(strFilePath);

            if (!file.exists()) {
                file.mkdirs();
            }
            if (fileImage.exists()) {
                fileImage.delete();
            }
            if (!fileImage.exists()) {
                fileImage.createNewFile();
            }
            output = new FileOutputStream(fileImage);
            if (null != output) {
                screen_shoot.compress(Bitmap.CompressFormat.PNG, 90, output);
                output.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != output) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The cache bitmap is recycled only on this path; an unmounted storage returns before
            // it is reached.
            if (null != screen_shoot && !screen_shoot.isRecycled()) {
                screen_shoot.recycle();
            }
        }
        return strFilePath;
    }
}
