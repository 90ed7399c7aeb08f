/*
 * Base for Robolectric tests of the app. Each test class starts one ServerStub and sets the
 * api.host property to its URL. Before each test, permissions are granted and a shared external
 * storage directory is installed. After each test, the token, user id and listed instance fields
 * are cleared. waitFor pumps the main looper, nextStarted checks launches, call talks to the stub
 * over HTTP, and logIn drives the login screen.
 */
package com.welbevo.smart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welbevo.smart.activities.commons.LoginActivity;
import com.welbevo.smart.activities.main.MainActivity;
import com.welbevo.smart.db.DatabaseHelper;
import com.welbevo.smart.db.ObjectDao;
import com.welbevo.smart.stub.server.ServerStub;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Base of the tests: the app runs against the server stand-in on 127.0.0.1; the app's singletons are reset after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Shared by all tests of a class, between startServer and stopServer.
     */
    protected static ServerStub server;

    @BeforeClass
    public static void startServer() {
        server = ServerStub.start();
        System.setProperty("api.host", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The user has granted what the app asks for. */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** One external storage for the whole run, as on a device: paths that the app keeps in constants stay valid. */
    @Before
    public void keepExternalStorage() throws java.io.IOException {
        // The directory is made on first use and kept in the static field, so later tests get the
        // same path.
        if (storage == null) storage = java.nio.file.Files.createTempDirectory("sdcard");
        // Set again before every test, because Robolectric resets shadow state between tests.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
    }

    private static java.nio.file.Path storage;

    @After
    public void resetApp() {
        // Clears the token so the next test starts logged out.
        App.authToken = null;
        ReflectionHelpers.setStaticField(App.class, "userIdString", null);
        DatabaseHelper.closeDatabase(); // its static handles would otherwise reach the last test's file
        // Each named class under com.welbevo.smart must have a static field called instance. A
        // name that no longer resolves fails the test instead of being skipped.
        for (String name : new String[]{"db.DatabaseHelper", "db.ObjectDao", "http.HttpRequestManager", "http.HttpClient",
                "share.ShareManager", "share.AuthManager", "utils.ActivityStack", "utils.AudioPlayer", "utils.FileStorage",
                "utils.UploadUtil", "utils.ble.BluetoothLeHelper", "utils.DownloadManager", "SharedState"}) {
            try {
                ReflectionHelpers.setStaticField(Class.forName("com.welbevo.smart." + name), "instance", null);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper (where the server's replies arrive) until the condition holds, at most 30 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            // A condition that already holds skips the loop, so no idle or sleep happens.
            while (!condition.call()) {
                // assertTrue throws an Error, which the catch below does not take, so the timeout
                // reaches the test unchanged.
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions from the condition, or an interrupted sleep, become assertion failures.
            throw new AssertionError(e);
        }
        // One last pass runs anything posted together with the reply that satisfied the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the given one started, or fails. */
    protected static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        // Taking the intent removes it from the shadow's queue, so each call checks the next
        // launch.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Asks the server stand-in directly (form body, the app's token), to set up or read its state; returns the reply. */
    protected static com.google.gson.JsonObject call(String method, String path, String form) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            // Sends the app's current token, so the stub sees the same user as the app.
            c.setRequestProperty("authorization", App.authToken);
            if (form != null) {
                // Output is opened only when there is a form, so calls without one send no body.
                c.setDoOutput(true);
                c.getOutputStream().write(form.getBytes("UTF-8"));
            }
            // An error status makes getInputStream throw IOException, which becomes an assertion
            // failure.
            try (java.io.Reader in = new java.io.InputStreamReader(c.getInputStream(), "UTF-8")) {
                return new com.google.gson.Gson().fromJson(in, com.google.gson.JsonObject.class);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the seeded account in through the login screen, as a user would; returns the login screen. */
    protected static LoginActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_account_login).performClick();
        ((TextView) login.findViewById(R.id.edit_username)).setText(phone);
        ((TextView) login.findViewById(R.id.edit_psw)).setText(password);
        // The reply arrives later on the main looper, and this method does not wait for it.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * Uses the seeded account's fixed credentials, waits until the login screen starts an
     * activity, and checks that it is MainActivity.
     */
    protected static LoginActivity logIn() {
        LoginActivity login = logIn("13800138000", "123456");
        // Peeking leaves the intent queued, so nextStarted can take and check it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        nextStarted(login, MainActivity.class);
        return login;
    }
}
