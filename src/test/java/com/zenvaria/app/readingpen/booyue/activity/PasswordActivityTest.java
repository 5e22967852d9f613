/*
 * Drives the password screen in a logged-in session: a wrong old password brings a toast and
 * leaves the screen open, the right one closes it with the success toast, and after that the old
 * password fails at login while the new one logs in. Typing, clicking, opening and waiting are
 * inherited from AccountScreenTest.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zenvaria.app.readingpen.booyue.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordActivityTest extends AccountScreenTest {

    /**
     * The same new password goes into both the new and confirm fields, so only the old password
     * decides the outcome; the update button is clicked last.
     */
    private static void fill(PasswordActivity screen, String old, String pwd) {
        type(screen, R.id.et_old_password, old);
        type(screen, R.id.et_new_password, pwd);
        type(screen, R.id.et_sure_password, pwd);
        click(screen, R.id.btn_password_update);
    }

    @Test
    public void aWrongOldPasswordIsRefusedAndTheRightOneChangesTheNextLogin() throws Exception {
        logIn("bob", "123456");
        PasswordActivity screen = open(PasswordActivity.class);
        fill(screen, "654321", "abcdef");
        await(() -> ShadowToast.showedToast("原密码错误"));
        assertFalse(screen.isFinishing());

        fill(screen, "123456", "abcdef");
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());

        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_username, "bob");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        await(() -> ShadowToast.showedToast("密码错误"));
        // The login screen staying open is what shows the old password no longer works.
        assertFalse(login.isFinishing());
        logIn("bob", "abcdef");
    }
}
