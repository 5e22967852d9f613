/*
 * Base class for account-screen tests. Before each test it starts a new StubServer, points the app
 * at it through the system property, and clears both the in-memory user and the saved login flag,
 * so every test starts logged out. The static helpers open an activity through its full
 * Robolectric lifecycle, fill and read fields, click views, and poll the main looper until a
 * condition holds. logIn chains these helpers through the login screen.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the account screens' tests: a fresh stub server per test, the app logged out, and the
 * steps a user takes on a screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountScreenTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("booyue.server", server.url());
        // The in-memory user and the stored preference flag are separate pieces of state, so each
        // is cleared on its own.
        MyApplication.mUser = null;
        PreferenceUtil.getIntance(RuntimeEnvironment.getApplication()).setLogin(false);
    }

    @After
    public void stopServer() {
        System.clearProperty("booyue.server");
        server.stop();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until done holds (server answers arrive from worker threads). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 3000 rounds of 10 ms, about 30 s. The final assertTrue turns a timeout into
        // a test failure instead of a silent pass.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String error(Activity screen, int id) {
        // Returns null when the field shows no error, so a test can assert that no error is shown
        // with assertNull.
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Logs in through the login screen and waits until it closes. */
    static void logIn(String username, String password) throws InterruptedException {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_username, username);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        // Treats the login screen finishing as done. If it never finishes, await fails the test.
        await(login::isFinishing);
    }
}
