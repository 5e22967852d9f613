/*
 * Tests the More screen's rows: feedback sent to the server, cache clearing, the about dialog and
 * connecting the pen. Logging out clears the stored user, restores the home screen's default
 * avatar and opens login. Most actions open a dialog that confirm() accepts, so a confirm must
 * follow the click that opened its dialog. The Bluetooth and logout tests build their screens by
 * hand and destroy them in finally, releasing shared players, managers and the static Bluetooth
 * field for the tests that follow.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.util.PreferenceUtil;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class MoreActivityTest extends AccountScreenTest {

    /**
     * Presses OK on the most recently shown dialog, whichever it is.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        MoreActivity screen = open(MoreActivity.class);
        click(screen, R.id.tv_feedback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("More dinosaur books please");
        confirm();
        // Feedback success is reported by a toast once the server answers, so it has to be
        // awaited.
        await(() -> ShadowToast.showedToast(screen.getString(R.string.feedback_success)));
    }

    @Test
    public void clearCacheEmptiesTheImageCaches() throws Exception {
        MoreActivity screen = open(MoreActivity.class);
        // Called only for its side effect of setting up ImageLoader, whose caches are used next.
        WrapImageLoader.getInstance(screen);
        ImageLoader images = ImageLoader.getInstance();
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        images.getMemoryCache().put("http://127.0.0.1/a.png", picture);
        // The bitmap goes into both caches, and the disk file is checked to exist, so the later
        // null and empty set prove that the clear removed them.
        images.getDiskCache().save("http://127.0.0.1/a.png", picture);
        assertTrue(images.getDiskCache().get("http://127.0.0.1/a.png").exists());
        click(screen, R.id.tv_clear_cache);
        confirm();
        // The finished toast is already shown right after OK, with no waiting.
        assertEquals(screen.getString(R.string.clear_cache_finished), ShadowToast.getTextOfLatestToast());
        assertTrue(images.getMemoryCache().keys().isEmpty());
        assertNull(images.getDiskCache().get("http://127.0.0.1/a.png"));
    }

    @Test
    public void aboutShowsTheAppsVersion() {
        MoreActivity screen = open(MoreActivity.class);
        click(screen, R.id.tv_about);
        TextView version = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_app_version);
        // The version name, "1.0" in this build, is put into the version_format string.
        assertEquals(String.format(screen.getString(R.string.version_format), "1.0"), version.getText().toString());
    }

    @Test
    public void penRowConnectsAndDisconnectsThePen() throws Exception {
        // Built by hand instead of with open() so that finally can destroy it even when an
        // assertion fails.
        ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();
        MoreActivity screen = controller.get();
        BluetoothDevice pen = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C9:51:0A:00:00:01");
        try {
            assertEquals(screen.getString(R.string.no_connected), text(screen, R.id.tv_conn_state));
            click(screen, R.id.layout_conn);
            // the phone's discovery finds the pen
            BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(screen);
            manager.onDiscoveryStarted();
            manager.onFound(pen);
            // The connection state is set from callbacks, so the row's text is awaited.
            await(() -> text(screen, R.id.tv_conn_state).equals(screen.getString(R.string.connected)));

            click(screen, R.id.layout_conn);
            // Tapping the row while connected asks for confirmation before it disconnects.
            confirm();
            await(() -> text(screen, R.id.tv_conn_state).equals(screen.getString(R.string.no_connected)));
        } finally {
            controller.pause().stop().destroy();
            // as in BluetoothDeviceManagerProxyTest: a held, released BluzManager would end the JVM later
            Field bluzManager = BluetoothDeviceManager.class.getDeclaredField("sBluzManager");
            bluzManager.setAccessible(true);
            // Nulling the static field drops the manager's held instance.
            bluzManager.set(null, null);
        }
    }

    @Test
    public void logOutForgetsTheUserResetsTheHomeAvatarAndOpensLogin() throws Exception {
        logIn("alice", "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        try {
            ImageView avatar = (ImageView) home.findViewById(R.id.left_btn);
            // The avatar leaves the default icon only once the logged-in user's picture is in
            // place, so the home screen has taken up the login.
            await(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.icon_user);
            click(home, R.id.right_btn);
            // The right button on the home screen opens More, built here from the intent it
            // started.
            MoreActivity screen = open(MoreActivity.class, shadowOf(home).getNextStartedActivity());
            // With a user logged in, the bottom button reads as log out.
            assertEquals("退出登录", text(screen, R.id.btn_login_out));
            click(screen, R.id.btn_login_out);
            assertNull(MyApplication.mUser);
            assertFalse(PreferenceUtil.getIntance(screen).isLogin());
            assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
            // Idling the looper lets the home screen react to the logout, and its avatar goes back
            // to the default icon.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(R.drawable.icon_user, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        } finally {
            // the home screen's teardown lets go of the shared download manager and player
            controller.pause().stop().destroy();
        }
    }
}
