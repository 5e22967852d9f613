/*
 * Starts MainActivity as the launcher would, against the stub server, and checks the behaviour
 * around its pages. It covers the shelf filled from the server and the tabs that switch pages. It
 * checks that the baby-grow tab sends a logged-out user to login instead of switching. It also
 * checks the pen connection from the help page, the avatar opening login or the profile, and back
 * pressed twice to quit. Each test builds its own screen with start(), and tearDown destroys it
 * and clears the shared user.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.ServerTest;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The home screen as the launcher starts it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        // the shelf keeps a static download listener, and the radio the player's: close the screen
        controller.pause().stop().destroy();
        // Tests that set a user must not leave it behind for the next test, which would change
        // what the avatar opens.
        MyApplication.mUser = null;
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Polls about 30 s at most (3000 rounds of 10 ms) while running the main looper. It does not
     * fail when time runs out, so callers assert the condition again afterwards.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * True only when a TextView with exactly this text is reached through views that are all
     * VISIBLE. A hidden ancestor hides any matching text below it.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes the next recorded start intent off the activity's queue. Each call consumes one, so
     * two clicks need two calls in the same order.
     */
    private Class<?> nextStarted() {
        try {
            return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void startsOnTheShelfAndSwitchesPages() throws Exception {
        start();
        final View shelf = activity.findViewById(R.id.gv_bookstack_grid);
        // The shelf's books come from the server asynchronously; waiting for "Cat" means the list
        // has arrived.
        waitFor(() -> shows(shelf, "Cat"));
        assertTrue(shows(shelf, "Animals"));
        assertTrue(shows(shelf, "Cat"));

        ViewPager pages = (ViewPager) activity.findViewById(R.id.viewpager_mainact);
        activity.findViewById(R.id.rb_3dcard).performClick();
        // The 3D card tab shows the pager's page 1 and changes the title to match.
        assertEquals(1, pages.getCurrentItem());
        assertEquals(activity.getString(R.string.magic_3d), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.rb_babygrow).performClick();
        // With no user logged in, the baby-grow tab opens login instead of switching. The pager
        // and the checked tab stay on the 3D card.
        assertEquals(LoginActivity.class, nextStarted());
        assertEquals(1, pages.getCurrentItem());
        assertEquals(R.id.rb_3dcard, ((RadioGroup) activity.findViewById(R.id.rg_bottom_nav)).getCheckedRadioButtonId());

        activity.findViewById(R.id.rb_educational).performClick();
        ViewPager park = (ViewPager) activity.findViewById(R.id.viewPager);
        activity.findViewById(R.id.rb_tf_card_music).performClick();
        // Inside the educational page, the TF card music tab moves the inner pager to page 1.
        // Swiping to page 2 checks the cloud music tab, so the pager and the tabs follow each
        // other both ways.
        assertEquals(1, park.getCurrentItem());
        park.setCurrentItem(2);
        assertEquals(R.id.rb_cloud_music, ((RadioGroup) activity.findViewById(R.id.rg_education_top_nav)).getCheckedRadioButtonId());
    }

    @Test
    public void helpPageConnectsThePenAndAvatarOpensLoginOrProfile() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        start();
        activity.findViewById(R.id.rb_help).performClick();
        activity.findViewById(R.id.tv_connect_readingpen).performClick();
        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(activity);
        // Robolectric performs no scan, so the test calls the manager's discovery callbacks
        // itself, with a device at that address.
        manager.onDiscoveryStarted();
        manager.onFound(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C9:51:0A:00:00:01"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.connected_success)));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.connected_success)));
        ImageView right = (ImageView) activity.findViewById(R.id.right_btn);
        // Once connected, the right button shows the connect drawable.
        assertEquals(R.drawable.connect, shadowOf(right.getDrawable()).getCreatedFromResId());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());

        // The avatar opens login while mUser is null, and the profile for any non-null user, even
        // an empty User.
        activity.findViewById(R.id.left_btn).performClick();
        assertEquals(LoginActivity.class, nextStarted());
        MyApplication.mUser = new User();
        activity.findViewById(R.id.left_btn).performClick();
        assertEquals(UserCenterActivity.class, nextStarted());
    }

    @Test
    @Config(shadows = DeviceToast.class)
    public void backOnceShowsTheToastTwiceCloses() {
        start();
        activity.onBackPressed();
        // The first back only shows the toast and leaves the screen open.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // the system attaches a shown toast's view to a window
        activity.getWindowManager().addView(ShadowToast.getLatestToast().getView(), new WindowManager.LayoutParams());
        // Idling lets the view's attachment to the window take effect before the second back.
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        // The second back closes the screen only because the toast from the first is still shown.
        assertTrue(activity.isFinishing());
    }

    /** On a device a text toast made for this target SDK has a view; Robolectric's has none. */
    @Implements(Toast.class)
    public static class DeviceToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Going through ShadowToast keeps the toast recorded for getTextOfLatestToast; the
            // added view gives the activity something to find attached to a window.
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(new TextView(context));
            return toast;
        }
    }
}
