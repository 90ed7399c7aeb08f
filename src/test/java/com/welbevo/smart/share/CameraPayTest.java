/*
 * Tests the watermark camera, photo sharing through ShareSDK, and the WeChat and Alipay payment
 * screens under Robolectric. PhotoCamera replaces the camera shadow so takePicture delivers a real
 * blue JPEG, or fails once when asked to. The camera test then checks the saved composite pixel by
 * pixel, which needs native graphics. Shares go from ShareManager to a ShareDialog activity, and
 * payment results are fed in as the intents or handler messages the SDKs would send. resetSdks
 * runs after each test to undo the platform flags and camera info that tests set.
 */
package com.welbevo.smart.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welbevo.smart.App;
import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.CameraActivity;
import com.welbevo.smart.pay.activity.PayResultActivity;
import com.welbevo.smart.pay.util.PayHelper;
import com.welbevo.smart.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/** The watermark camera, sharing its photo, and the payment screens. */
public class CameraPayTest extends AppTestCase {

    @After
    public void resetSdks() {
        // The sharing test marks the WeChat platforms valid, and resetting them keeps that from
        // carrying into later tests.
        SdkTest.resetPlatforms(Wechat.NAME, WechatMoments.NAME);
        // Camera info added through ShadowCamera is static and would otherwise stay registered for
        // later tests.
        ShadowCamera.clearCameraInfo();
    }

    /** The camera hands the app a real JPEG (Robolectric's camera hands it an empty one): a blue 640x480 photo. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow itself. A test sets it, and the next
         * takePicture clears it, so exactly one call fails.
         */
        static boolean busy; // the next takePicture fails, as a camera still busy does

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (busy) {
                busy = false;
                throw new RuntimeException("takePicture failed");
            }
            // A 640×480 bitmap filled with blue is compressed to a JPEG at quality 90 and passed
            // only to the jpeg callback; shutter and raw are never called.
            Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.BLUE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = PhotoCamera.class)
    public void cameraSavesWatermarkedPhotoAndOpensShare() throws Exception {
        // Registers one back-facing camera, id 0, with orientation 90, for the activity to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new, empty external-storage folder, so the app has to create its own folders.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("fresh")); // as on a fresh install
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grid_shuiyin);
        // The grid is wider than the left edge of child 14, so all 15 watermarks are laid out side
        // by side in one row.
        assertTrue(grid.getWidth() > grid.getChildAt(14).getLeft()); // all 15 watermarks in the scrolling row
        // the album: the user's photos, and the crop's output file is made, with its folder
        activity.findViewById(R.id.img_choose_picture).performClick();
        // The album intent targets external images and names a crop output file that must already
        // exist on disk.
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getData());
        Uri crop = album.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(new File(crop.getPath()).exists());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.sfv_camera)).getFakeSurfaceHolder();
        // The fake holder does not call back on its own, so the test calls surfaceCreated and
        // emits a 320×240 change to start the preview.
        activity.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 240);
        // camera is a private field of the activity, read by reflection.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        // choose the first watermark, take the photo (the busy camera's failure leaves the shutter working), confirm
        grid.performItemClick(null, 1, 0);
        View shutter = activity.findViewById(R.id.img_take_camera);
        // busy makes the first takePicture throw once autofocus succeeds; the shutter must be
        // enabled again afterwards.
        PhotoCamera.busy = true;
        shutter.performClick();
        // takePicture runs from the autofocus callback, which the test fires itself.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertTrue(shutter.isEnabled());
        shutter.performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // After the second shot, the saved-picture view is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_camera_savedpic).getVisibility());
        shadowOf(Looper.getMainLooper()).idle(); // a frame: the chosen watermark is laid out
        // a screen that can't be drawn into a cache gives no capture: failure shown, both buttons work again
        View content = activity.findViewById(R.id.frm_content);
        // With setWillNotCacheDrawing(true), frm_content builds no drawing cache, so the capture
        // yields nothing.
        content.setWillNotCacheDrawing(true);
        activity.findViewById(R.id.txt_camera_comfirm).performClick();
        waitFor(() -> "生成照片失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shutter.isEnabled() && activity.findViewById(R.id.txt_camera_comfirm).isEnabled());
        content.setWillNotCacheDrawing(false);
        // Once caching is allowed again, the same confirm succeeds.
        activity.findViewById(R.id.txt_camera_comfirm).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // the screen with photo, watermark and logo is saved and handed to the share dialog
        String path = nextStarted(activity, ShareDialog.class).getStringExtra("imagePath");
        // The file is saved under the app's Image folder and exists on disk.
        assertTrue(path, path.contains("/com.welbevo.smart/Image/") && new File(path).exists());
        Bitmap saved = BitmapFactory.decodeFile(path);
        ImageView mark = activity.findViewById(R.id.btn_camera_shuiyin);
        Bitmap markBitmap = ((BitmapDrawable) mark.getDrawable()).getBitmap();
        // The centre pixel of the watermark bitmap must appear at the centre of the watermark view
        // in the saved image, so the photo uses view coordinates one to one.
        assertEquals(markBitmap.getPixel(markBitmap.getWidth() / 2, markBitmap.getHeight() / 2),
                saved.getPixel(mark.getLeft() + mark.getWidth() / 2, mark.getTop() + mark.getHeight() / 2));
        // The pixel 5 px in from the bottom-left corner is blue, taken from the camera photo.
        assertTrue(Color.blue(saved.getPixel(5, saved.getHeight() - 5)) > 200);
        View button = activity.findViewById(R.id.btn_header_left);
        // A low red value where the header's left button sits shows the button was not drawn into
        // the photo.
        assertTrue(Color.red(saved.getPixel(button.getWidth() / 2, button.getHeight() / 2)) < 50); // no 返回 button in the photo
    }

    @Test
    public void shareReportsNotInstalledAndSuccess() {
        // No WeChat client is valid yet, so the share fails with a toast and the dialog finishes
        // with RESULT_CANCELED.
        ShareDialog dialog = share(R.id.img_share_weixin);
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        // From the application context rather than an activity, ShareManager still starts
        // ShareDialog, which shows up on the application's started list.
        ShareManager.getInstance().shareUrlOrImage(RuntimeEnvironment.getApplication(), "/sdcard/photo.png"); // from a non-activity context
        assertEquals(ShareDialog.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Marking both platforms valid lets the moments share succeed with RESULT_OK.
        ShareSDK.getPlatform(Wechat.NAME).setClientValid(true);
        ShareSDK.getPlatform(WechatMoments.NAME).setClientValid(true);
        dialog = share(R.id.img_share_pyq);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        Platform.ShareParams params = ShareSDK.getPlatform(WechatMoments.NAME).getShareParams();
        // The share goes out as an image, with the given path.
        assertEquals(Platform.SHARE_IMAGE, params.get("shareType"));
        assertEquals("/sdcard/photo.png", params.get("imagePath"));
    }

    /** Shares a photo to the platform of the given button, as the camera does; returns the closed dialog. */
    private ShareDialog share(int button) {
        // A bare Activity hosts the share, so only ShareManager and ShareDialog are under test.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareManager.getInstance().shareUrlOrImage(host, "/sdcard/photo.png");
        ShareDialog dialog = Robolectric.buildActivity(ShareDialog.class, nextStarted(host, ShareDialog.class)).setup().get();
        dialog.findViewById(button).performClick();
        // Sharing completes asynchronously; the dialog finishes once the platform answers.
        waitFor(dialog::isFinishing);
        return dialog;
    }

    @Test
    public void wechatPayCallbackReportsEachResultAndHandsTheTokenToOwnPagesOnly() {
        logIn();
        WXPayEntryActivity pay = null;
        // Error codes -3 and then 0 arrive as pay responses with command type 5. Each shows its
        // own toast and finishes the screen.
        for (int code : new int[]{-3, 0}) {
            Intent answer = new Intent().putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", code);
            pay = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
            assertEquals(code == 0 ? "支付成功" : "支付出现错误，支付失败", ShadowToast.getTextOfLatestToast());
            assertTrue(pay.isFinishing());
        }
        // The last WXPayEntryActivity's web view exposes a bridge under the name duoruiapp.
        WebView view = pay.findViewById(R.id.web_view);
        Object bridge = shadowOf(view).getJavascriptInterface("duoruiapp");
        // For a page on the test server, the bridge hands out the current token.
        shadowOf(view).getWebViewClient().onPageStarted(view, server.baseUrl() + "/smart/toothbrush/buy", null);
        assertEquals(App.authToken, ReflectionHelpers.callInstanceMethod(bridge, "defaultToken"));
        // After a page from another host starts, both the token and the user info come back empty.
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://www.vendor.example/pay", null);
        assertEquals("", ReflectionHelpers.callInstanceMethod(bridge, "defaultToken"));
        assertEquals("", ReflectionHelpers.callInstanceMethod(bridge, "getUserInfo"));
    }

    @Test
    public void alipayResultShowsEachStatus() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // payHandler is PayHelper's private handler, taken by reflection so results can be posted
        // without the Alipay SDK.
        Handler payHandler = ReflectionHelpers.getField(new PayHelper(host), "payHandler");
        String[][] cases = {{"9000", "支付成功，服务端接收数据可能会稍有延时。"}, {"8000", "支付结果确认中"}, {"6001", "支付失败"}};
        for (String[] c : cases) {
            // PayTask.pay's answer, as aliPay posts it
            payHandler.obtainMessage(1, "resultStatus={" + c[0] + "};memo={};result={}").sendToTarget();
            // Each status opens PayResultActivity, and its pay_result text is checked against the
            // expected message.
            waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
            PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, nextStarted(host, PayResultActivity.class)).setup().get();
            assertEquals(c[1], ((TextView) result.findViewById(R.id.pay_result)).getText().toString());
        }
    }

    @Test
    public void payChecksShowDialogOrSendNothing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PayHelper helper = new PayHelper(host);
        // While the Alipay keys are not configured, a click shows an alert, and confirming it
        // finishes the host.
        helper.onPayClick(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要配置PARTNER | RSA_PRIVATE| SELLER", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());

        JsonObject order = new JsonObject();
        // An appid other than WECHAT_APP_ID is refused with a toast before anything is sent.
        order.addProperty("appid", "OTHER_APP_ID");
        order.addProperty("partnerid", "WECHAT_PARTNER_ID");
        helper.wxPay(order);
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        // Toasts are reset so the next check can show that no toast appears.
        ShadowToast.reset();
        order.addProperty("appid", "WECHAT_APP_ID");
        // With the matching appid and every remaining field set to "1", wxPay shows no toast and
        // starts no activity here.
        for (String field : new String[]{"prepayid", "noncestr", "timestamp", "package", "sign"}) {
            order.addProperty(field, "1");
        }
        helper.wxPay(order);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
