/*
 * Exercises the feedback form, the feedback message list, the about and help screens and the
 * in-app web pages under Robolectric, with the backend reached through call and server. Feedback
 * is followed from form validation to a record stored on the server, and then to that record's
 * reply as shown in the message list. The web test drives WebActivity's WebViewClient and
 * JavaScript bridge directly. It checks which URLs load in place with the auth token, which are
 * handed to other apps and which are left to the WebView, as well as how load errors and foreign
 * pages are handled.
 */
package com.welbevo.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welbevo.smart.App;
import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.R;
import com.welbevo.smart.activities.commons.AboutMeActivity;
import com.welbevo.smart.activities.commons.AppHelpActivity;
import com.welbevo.smart.activities.commons.FeedbackActivity;
import com.welbevo.smart.activities.commons.MessageListActivity;
import com.welbevo.smart.activities.commons.ProtectSettingWeb;
import com.welbevo.smart.activities.commons.WebActivity;
import com.welbevo.smart.constants.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.imageio.ImageIO;

public class FeedbackAboutJobTest extends AppTestCase {

    /**
     * Reads the current text of a TextView found by id.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Sends one feedback through the screen, with a picture picked for the first slot. */
    private static FeedbackActivity sendFeedback(String detail) throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The add-picture button must start a gallery pick, and its result fills the first picture
        // slot.
        feedback.findViewById(R.id.btn_add_pic).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picture is a real 4 by 4 PNG written with ImageIO on the JVM, so the uploaded file
        // is a valid image.
        File photo = File.createTempFile("tooth", ".png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
        // a plain path, which the screen takes too: Robolectric decodes no preview from a file:/content: descriptor
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(photo.getPath())));
        type(feedback, R.id.editValue, detail);
        // An 11-digit phone passes validation, and the screen finishing marks the upload as done.
        type(feedback, R.id.edit_contacts, "13912345678");
        feedback.findViewById(R.id.btn_submit).performClick();
        waitFor(feedback::isFinishing);
        return feedback;
    }

    /**
     * Takes the first entry of the user's feedback list; callers rely on it being the feedback
     * just sent.
     */
    private static JsonObject lastFeedback() {
        return call("GET", "/app/userfeedback", null).getAsJsonArray("feedbacks").get(0).getAsJsonObject();
    }

    @Test
    public void feedbackChecksInputAndSendsTextPhoneAndPicture() throws Exception {
        logIn();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.editValue, "刷头太硬");
        // A 10-digit phone is rejected first, with the phone toast.
        type(feedback, R.id.edit_contacts, "1391234567");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写有效的手机号码", ShadowToast.getTextOfLatestToast());
        // Blank detail with a valid phone is rejected with the empty-content toast; the regex
        // check shows that the phone is not what failed here.
        type(feedback, R.id.editValue, "  ");
        type(feedback, R.id.edit_contacts, "19912345678");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先输入反馈内容。", ShadowToast.getTextOfLatestToast());
        assertTrue("19912345678".matches(AppConstants.ValidationPatterns.PHONE_REGEX));
        assertFalse(feedback.isFinishing());

        // The phone link starts a dial intent for the phoneNumber resource rather than placing a
        // call.
        feedback.findViewById(R.id.txt_tel).performClick();
        Intent dial = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + feedback.getString(R.string.phoneNumber), dial.getDataString());
        // The QQ and WeChat links each copy their resource value to the clipboard and confirm it
        // with a toast.
        ClipboardManager clipboard = (ClipboardManager) feedback.getSystemService(Context.CLIPBOARD_SERVICE);
        feedback.findViewById(R.id.txt_qq).performClick();
        assertEquals(feedback.getString(R.string.qqNumber), clipboard.getText().toString());
        assertEquals("客服QQ号已复制。", ShadowToast.getTextOfLatestToast());
        feedback.findViewById(R.id.txt_weichat).performClick();
        assertEquals(feedback.getString(R.string.weichatNumber), clipboard.getText().toString());
        assertEquals("客服微信号已复制。", ShadowToast.getTextOfLatestToast());

        // The real send happens on a second screen through sendFeedback; its toast and the server
        // record must hold the detail, the contact phone and exactly one image.
        sendFeedback("刷头太硬，希望有软毛款");
        assertEquals(feedback.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        JsonObject sent = lastFeedback().getAsJsonObject("feedback");
        assertEquals("刷头太硬，希望有软毛款", sent.get("feedbackDetail").getAsString());
        assertEquals("13912345678", sent.get("contactWay").getAsString());
        assertEquals(1, sent.getAsJsonArray("imgs").size());
    }

    @Test
    public void myFeedbackListsSentFeedbackWithTheReply() throws Exception {
        logIn();
        sendFeedback("蓝牙连不上");
        // server.replyFeedback attaches an admin reply to the record by its reportId, so the list
        // row shows both sides.
        server.replyFeedback(lastFeedback().getAsJsonObject("feedback").get("reportId").getAsLong(), "请重新打开蓝牙后再试");
        MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) ((ViewGroup) messages.findViewById(R.id.list_msg_list)).getChildAt(0);
        // Rows come from a request, so the test waits until the first one is laid out; both time
        // labels end with their fixed suffix after the time text.
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("蓝牙连不上", ((TextView) row.findViewById(R.id.text_msg_user)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.text_msg_time)).getText().toString().endsWith(" 反馈："));
        assertEquals("请重新打开蓝牙后再试", ((TextView) row.findViewById(R.id.text_msg_admin)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.text_admin_time)).getText().toString().endsWith(" 回复："));
    }

    @Test
    public void aboutShowsVersionChannelAndWebsite() {
        // No login is needed here; the version label shows the version name, and a click switches
        // it to a channel and debug-flag string.
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        assertEquals("1.0.1", text(about, R.id.text_version));
        about.findViewById(R.id.text_version).performClick();
        assertEquals("AnZhuo_isDebug_false", text(about, R.id.text_version));
        about.findViewById(R.id.text_official_website).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://" + about.getString(R.string.official_website), site.getDataString());
    }

    @Test
    public void helpShowsThePageItsCallerAsksFor() {
        // indexNum chooses which of the three help layouts is visible and titleName sets the
        // header; index i must show page i and hide the other two.
        int[] pages = {R.id.layout_help, R.id.layout_help_change, R.id.layout_help_use};
        String[] titles = {"帮助", "为什么要更换刷头", RuntimeEnvironment.getApplication().getString(R.string.brush_use_help)};
        for (int i = 0; i < 3; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppHelpActivity.class)
                    .putExtra("indexNum", i).putExtra("titleName", titles[i]);
            AppHelpActivity help = Robolectric.buildActivity(AppHelpActivity.class, intent).setup().get();
            assertEquals(titles[i], text(help, R.id.txt_header_title));
            for (int j = 0; j < 3; j++) {
                assertEquals(i == j, help.findViewById(pages[j]).getVisibility() == View.VISIBLE);
            }
        }
    }

    /**
     * Builds a WebResourceRequest with a dynamic proxy: getUrl returns the parsed url, and every
     * other method, isForMainFrame included, returns mainFrame.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    @Test
    public void webPageLoadsWithTokenHandlesLinksAndAnswersTheJsBridge() throws Exception {
        logIn();
        // URLs on TEST_HOST count as the app's own, and here that host is the test server, so its
        // pages are treated as own pages.
        assertEquals(server.baseUrl(), AppConstants.ApiEndpoints.TEST_HOST);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("urlStr", AppConstants.ApiEndpoints.TEST_HOST + "/smart/toothbrush/buy").putExtra("nameStr", "购买牙刷");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("购买牙刷", text(web, R.id.txt_header_title));
        WebView view = web.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(view);
        // Loading an own page adds the auth token as the authorization header; fetching the same
        // URL directly shows that the server page carries the title.
        assertEquals(server.baseUrl() + "/smart/toothbrush/buy", shadow.getLastLoadedUrl());
        assertEquals(App.authToken, shadow.getLastAdditionalHttpHeaders().get("authorization"));
        try (InputStream page = new URL(shadow.getLastLoadedUrl()).openStream()) {
            assertTrue(new Scanner(page, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("购买牙刷"));
        }

        WebViewClient client = shadow.getWebViewClient();
        // tel links open an ACTION_VIEW intent and mailto links ACTION_SENDTO; both return true,
        // so the WebView does not load them.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:4000000000"));
        Intent tel = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tel.getAction());
        assertEquals("tel:4000000000", tel.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@vendor.example"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(web).getNextStartedActivity().getAction());
        // Another own page is handled by reloading it in the same view, again with the token
        // header.
        assertTrue(client.shouldOverrideUrlLoading(view, server.baseUrl() + "/smart/toothbrush/buyHead"));
        assertEquals(server.baseUrl() + "/smart/toothbrush/buyHead", shadow.getLastLoadedUrl());
        assertEquals(App.authToken, shadow.getLastAdditionalHttpHeaders().get("authorization"));
        // A file path on the own host, an sms link and a foreign page all return false and trigger
        // no reload, so the last loaded URL stays the same.
        assertFalse(client.shouldOverrideUrlLoading(view, server.baseUrl() + "/files/a.png"));
        assertFalse(client.shouldOverrideUrlLoading(view, "sms:10086"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://www.vendor.example/shop")); // a foreign site: no token
        assertEquals(server.baseUrl() + "/smart/toothbrush/buyHead", shadow.getLastLoadedUrl());
        // a failed sub-resource, or the error page failing offline, loads nothing; a failed page shows the error page
        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
        };
        client.onReceivedError(view, request(server.baseUrl() + "/files/a.png", false), offline);
        client.onReceivedError(view, request(WebActivity.errorPageUrl, true), offline);
        assertEquals(server.baseUrl() + "/smart/toothbrush/buyHead", shadow.getLastLoadedUrl());
        client.onReceivedError(view, request(server.baseUrl() + "/smart/toothbrush/buyHead", true), offline);
        assertEquals(WebActivity.errorPageUrl, shadow.getLastLoadedUrl());

        // the page script's bridge answers the app's own pages only
        Object bridge = shadow.getJavascriptInterface("duoruiapp");
        // The bridge checks the page that started most recently: for an own page, defaultToken
        // returns the token and getUserInfo joins user fields with ___.
        client.onPageStarted(view, server.baseUrl() + "/smart/toothbrush/buy", null);
        assertEquals(App.authToken, ReflectionHelpers.callInstanceMethod(bridge, "defaultToken"));
        // Field 0 is the user id, field 2 the phone, field 3 the nickname and field 4 an unset
        // field printed as null; field 1 is not checked.
        String[] user = ((String) ReflectionHelpers.callInstanceMethod(bridge, "getUserInfo")).split("___");
        assertEquals(String.valueOf(App.getInstance().getUserInfo().getId()), user[0]);
        assertEquals("13800138000", user[2]);
        assertEquals("小明", user[3]);
        assertEquals("null", user[4]);
        // After a foreign page starts, both bridge calls return empty strings, and navigating to
        // that page is still left to the WebView.
        client.onPageStarted(view, "https://www.vendor.example/shop", null);
        assertFalse(client.shouldOverrideUrlLoading(view, "https://www.vendor.example/shop"));
        assertEquals("", ReflectionHelpers.callInstanceMethod(bridge, "defaultToken"));
        assertEquals("", ReflectionHelpers.callInstanceMethod(bridge, "getUserInfo"));
        intent.putExtra("urlStr", "https://www.brand.example/support/index.html"); // a page of another host: no token
        // Reusing the intent with only urlStr changed builds a second screen, which loads its page
        // without any extra headers.
        WebActivity about = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertTrue(shadowOf((WebView) about.findViewById(R.id.web_view)).getLastAdditionalHttpHeaders().isEmpty());

        // ProtectSettingWeb takes its address from the url extra and loads it into its own
        // webView.
        ProtectSettingWeb protect = Robolectric.buildActivity(ProtectSettingWeb.class, new Intent(RuntimeEnvironment.getApplication(),
                ProtectSettingWeb.class).putExtra("url", server.baseUrl() + "/smart/toothbrush/buyHead")).setup().get();
        assertEquals(server.baseUrl() + "/smart/toothbrush/buyHead", shadowOf((WebView) protect.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
