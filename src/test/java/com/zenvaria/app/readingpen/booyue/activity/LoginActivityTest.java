/*
 * Drives LoginActivity against the stub server through the helpers it inherits. A wrong password
 * leaves the screen open, shows the server's message as a toast and sets no user. The right
 * password finishes the screen, fills MyApplication.mUser and marks the login in preferences. With
 * "remember" ticked, the next login screen comes filled in. A blank password is flagged on its
 * field, and nothing reaches the server.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AccountScreenTest {

    @Test
    public void wrongPasswordShowsTheServersWordAndTheRightOneLogsInAndIsRemembered() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_username, "alice");
        type(login, R.id.et_password, "wrong1");
        click(login, R.id.btn_login);
        // The toast text is the server's reply for a bad password, and it arrives asynchronously,
        // so the test waits for it instead of asserting at once.
        await(() -> ShadowToast.showedToast("密码错误"));
        assertFalse(login.isFinishing());
        assertNull(MyApplication.mUser);

        CheckBox remember = (CheckBox) login.findViewById(R.id.cb_remember_pwd);
        // Unticking and then ticking the box makes setChecked report a real change to true,
        // whatever state the box started in.
        remember.setChecked(false);
        remember.setChecked(true);
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        // A successful login shows itself in the screen finishing.
        await(login::isFinishing);
        assertEquals("Lily", MyApplication.mUser.getName());
        assertEquals("1", MyApplication.mUser.getSex());
        assertTrue(PreferenceUtil.getIntance(login).isLogin());

        // the next login screen comes filled in
        LoginActivity again = open(LoginActivity.class);
        assertEquals("alice", text(again, R.id.et_username));
        assertEquals("123456", text(again, R.id.et_password));
    }

    @Test
    public void anEmptyPasswordIsMarkedAndNothingIsSent() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_username, "alice");
        // Two spaces must count as empty, so the password is judged after blanks are ignored.
        type(login, R.id.et_password, "  ");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.pwd_cannot_be_null), error(login, R.id.et_password));
        // Sleeping and then idling the looper gives any request the click might have started time
        // to answer; zero toasts afterwards shows none was sent.
        Thread.sleep(100);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(login.isFinishing());
    }
}
