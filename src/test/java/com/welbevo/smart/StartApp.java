/*
 * Walks the app from its launcher screen through the guide and the login screen to the screen that
 * follows login, under Robolectric with native graphics so that views draw into real bitmaps.
 * start drives the clicks and reads the first account from the JSON seed file. show builds each
 * activity from its intent, idles the main looper, renders the decor view to a numbered PNG, and
 * calls itself again when an activity finishes and has already started the next one. The shots
 * counter is shared by every show call, so the file numbers follow the order in which screens
 * appeared.
 */
package com.welbevo.smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.time.Duration;

/**
 * The start (README): the manifest's App and launcher run against the server stand-in; each screen is
 * printed and drawn to target/start-N-Screen.png. A new user skips the guide and logs in with the seed
 * file's first account. Not a test of its own: run by `mvn test -Dtest=StartApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {
    /**
     * Counts the screens drawn so far; it is pre-incremented in show, so the first file is
     * start-1-<ClassName>.png.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry; show returns the first
        // screen that stays open, and that screen must hold tv_jump.
        Activity guide = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        guide.findViewById(R.id.tv_jump).performClick();
        // getNextStartedActivity consumes the intent that the click started, so the same intent
        // can only be taken once.
        Activity login = show(shadowOf(guide).getNextStartedActivity());

        // The path can be replaced with the stub.server.data system property; the file needs an
        // accounts array whose first object has phone and password, or get(0) and get(...) fail.
        JsonObject account = new Gson().fromJson(new FileReader(System.getProperty("stub.server.data", "stubs/server-data.json")),
                JsonObject.class).getAsJsonArray("accounts").get(0).getAsJsonObject();
        login.findViewById(R.id.btn_account_login).performClick();
        ((TextView) login.findViewById(R.id.edit_username)).setText(account.get("phone").getAsString());
        ((TextView) login.findViewById(R.id.edit_psw)).setText(account.get("password").getAsString());
        login.findViewById(R.id.btn_login).performClick();
        // The login reply arrives asynchronously, so the started activity is only peeked, not
        // consumed, until one exists; the next line then takes it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        show(shadowOf(login).getNextStartedActivity());
    }

    /** Runs the screen the intent names, prints and draws it; follows on where it hands over at once. */
    private Activity show(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so an intent without an explicit
        // component throws NullPointerException here; setup() runs the activity up to resumed and
        // visible.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Twenty rounds of 50 ms looper time plus 25 ms real sleep give 1000 ms of simulated time
        // and 500 ms of wall time for posted work and background image loads to finish before
        // drawing.
        for (int i = 0; i < 20; i++) { // frames and image loads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        View v = a.getWindow().getDecorView();
        // A decor view with zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // For example, the third screen shown by LoginActivity would be written as
        // target/start-3-LoginActivity.png.
        File f = new File("target", "start-" + (++shots) + "-" + a.getClass().getSimpleName() + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + a.getClass().getSimpleName() + " -> " + f);
        Intent next = shadowOf(a).getNextStartedActivity();
        // A screen that finished itself after starting another is not returned; the recursion
        // follows the chain, and each hop is drawn too.
        return a.isFinishing() && next != null ? show(next) : a;
    }
}
