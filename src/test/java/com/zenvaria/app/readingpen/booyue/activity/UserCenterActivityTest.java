/*
 * Tests the profile screen of a logged-in user, a list whose rows are found by the text of their
 * left label. One test edits text, date, city, sex and hope rows through their dialogs, picks a
 * new avatar from the gallery, saves, and checks after a new login that the server kept every
 * change and the avatar. The other two check that saving with no change shows a toast and stays
 * open, and that a save sent to a stopped server shows a failure toast and closes the progress
 * dialog.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import javax.imageio.ImageIO;

public class UserCenterActivityTest extends AccountScreenTest {

    /**
     * The adapter is set only once the profile has loaded, so callers wait for it before reading
     * rows.
     */
    private static ListView profile(UserCenterActivity screen) throws InterruptedException {
        ListView list = (ListView) screen.findViewById(R.id.lv_usercenter);
        await(() -> list.getAdapter() != null);
        return list;
    }

    /** The list's row under label, as the list draws it. */
    private static View row(ListView list, int label) {
        // Each row is built afresh through the adapter rather than taken from the list's children,
        // so rows off screen are found too; the matching row is built a second time for the
        // caller, and rows with no tv_left view are skipped.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView left = (TextView) adapter.getView(i, null, list).findViewById(R.id.tv_left);
            if (left != null && left.getText().toString().equals(list.getContext().getString(label))) {
                return adapter.getView(i, null, list);
            }
        }
        // The failure names the missing label.
        throw new AssertionError("no row " + list.getContext().getString(label));
    }

    private static String shown(ListView list, int label) {
        return ((TextView) row(list, label).findViewById(R.id.tv_right)).getText().toString();
    }

    private static Dialog tap(ListView list, int label) {
        // Clicks with position and id 0 for any row and returns the newest dialog, which the click
        // is expected to open.
        list.performItemClick(row(list, label), 0, 0);
        return ShadowDialog.getLatestDialog();
    }

    private static void input(ListView list, int label, String text) {
        Dialog dialog = tap(list, label);
        ((EditText) dialog.findViewById(R.id.et_input)).setText(text);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    private static void save(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The finish button sits in the adapter's last row.
        adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.btn_update_finish).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editsAndANewAvatarReachTheServerAndComeBackOnTheNextLogin() throws Exception {
        logIn("alice", "123456");
        UserCenterActivity screen = open(UserCenterActivity.class);
        ListView list = profile(screen);
        assertEquals("alice", shown(list, R.string.user));
        assertEquals("Lily", shown(list, R.string.nickname));

        input(list, R.string.nickname, "Lulu");
        input(list, R.string.sign, "Loves dragons");
        Dialog date = tap(list, R.string.birthday);
        ((WheelView) date.findViewById(R.id.list_year)).setCurrentItem(5);
        ((WheelView) date.findViewById(R.id.list_month)).setCurrentItem(2);
        ((WheelView) date.findViewById(R.id.list_day)).setCurrentItem(6);
        date.findViewById(R.id.btn_ok).performClick();
        String birthday = (Calendar.getInstance().get(Calendar.YEAR) - 5) + "-3-7";
        assertEquals(birthday, shown(list, R.string.birthday));
        assertEquals("5", shown(list, R.string.age));
        Dialog city = tap(list, R.string.address);
        ((WheelView) city.findViewById(R.id.list_province)).setCurrentItem(9);
        ((WheelView) city.findViewById(R.id.list_city)).setCurrentItem(0);
        city.findViewById(R.id.btn_ok).performClick();
        assertEquals("江苏省 南京市", shown(list, R.string.address));
        row(list, R.string.sex).findViewById(R.id.rb_male).performClick();
        Dialog hope = tap(list, R.string.parent_expect);
        WheelView hopes = (WheelView) hope.findViewById(R.id.wheel_hope);
        // The hope wheel becomes visible only after its choices load, so it is waited for before
        // index 2 is selected.
        await(() -> hopes.getVisibility() == View.VISIBLE);
        hopes.setCurrentItem(2);
        hope.findViewById(R.id.btn_ok).performClick();
        assertEquals("勇敢自信", shown(list, R.string.parent_expect));

        // a new avatar from the gallery
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_user).performClick();
        shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = new File(screen.getCacheDir(), "picked.jpg");
        // A real 40 by 30 JPEG is written so the screen can decode it; with native graphics the
        // avatar's width of 40 shows this file was loaded.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.iv_user)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());

        save(list);
        await(() -> ShadowToast.showedToast(screen.getString(R.string.edit_info_success)));
        // Advances the clock one second after the success toast; the screen is finishing by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());

        logIn("alice", "123456");
        // The avatar URL is the assertion's message, so a failure shows what the server returned.
        assertTrue(MyApplication.mUser.getAvatar(), MyApplication.mUser.getAvatar().contains("/avatar/1001-"));
        list = profile(open(UserCenterActivity.class));
        assertEquals("Lulu", shown(list, R.string.nickname));
        assertEquals("Loves dragons", shown(list, R.string.sign));
        assertEquals(birthday, shown(list, R.string.birthday));
        assertEquals("江苏省 南京市", shown(list, R.string.address));
        assertEquals("勇敢自信", shown(list, R.string.parent_expect));
        assertTrue(((RadioButton) row(list, R.string.sex).findViewById(R.id.rb_male)).isChecked());
    }

    @Test
    public void savingAnUnchangedProfileSaysSoAndStays() throws Exception {
        logIn("bob", "123456");
        UserCenterActivity screen = open(UserCenterActivity.class);
        // bob's profile is saved without any edit.
        save(profile(screen));
        assertEquals(screen.getString(R.string.info_not_change), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aSaveTheServerDoesNotAnswerSaysSoAndFreesTheScreen() throws Exception {
        logIn("bob", "123456");
        UserCenterActivity screen = open(UserCenterActivity.class);
        ListView list = profile(screen);
        input(list, R.string.nickname, "Tommy");
        // The server is stopped after the profile has loaded and been edited, so only the save
        // request fails.
        server.stop();
        save(list);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog shows while the save is pending and is gone once the failure toast
        // has appeared.
        assertTrue(progress.isShowing());
        await(() -> ShadowToast.showedToast(screen.getString(R.string.failed_to_modify_userinfo)));
        assertFalse(progress.isShowing());
        assertFalse(screen.isFinishing());
    }
}
