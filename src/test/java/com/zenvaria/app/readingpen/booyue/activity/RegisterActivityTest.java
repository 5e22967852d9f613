/*
 * Opens the register screen the way the login screen starts it, for a result, then submits the
 * form with one mistake at a time and checks the error each field gets. A correct form closes the
 * screen with RESULT_OK. Handing that result back to the login screen fills in the username and
 * logs the new user in against the server.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AccountScreenTest {

    @Test
    public void formMistakesAreMarkedAndAGoodFormRegistersThenLogsIn() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btn_register);
        // The started intent is kept so the result can be delivered to the login screen for the
        // same request.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = open(RegisterActivity.class, started.intent);

        // With the whole form empty, the error lands on the username.
        click(register, R.id.register_button);
        assertEquals(register.getString(R.string.content_cannot_be_null), error(register, R.id.et_register_username));
        type(register, R.id.et_register_username, "dora");
        type(register, R.id.et_register_email, "dora@home");
        click(register, R.id.register_button);
        assertEquals(register.getString(R.string.invalidate_email), error(register, R.id.et_register_email));
        type(register, R.id.et_register_email, "dora@example.com");
        // Five characters is too short a password.
        type(register, R.id.et_register_password, "12345");
        click(register, R.id.register_button);
        assertEquals(register.getString(R.string.pwd_length_not_validate), error(register, R.id.et_register_password));
        type(register, R.id.et_register_password, "secret1");
        // A mismatched confirmation is reported on the password field, not on the confirm field.
        type(register, R.id.et_register_confirm_pwd, "secret2");
        click(register, R.id.register_button);
        assertEquals(register.getString(R.string.not_same_pwd), error(register, R.id.et_register_password));
        assertFalse(register.isFinishing());

        type(register, R.id.et_register_confirm_pwd, "secret1");
        click(register, R.id.register_button);
        await(register::isFinishing);
        assertEquals(register.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // back on the login screen: the new account fills the form and logs in
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals("dora", text(login, R.id.et_username));
        // The login screen closes by itself once the new account has logged in, and the app's user
        // is then dora.
        await(login::isFinishing);
        assertEquals("dora", MyApplication.mUser.getUsername());
    }
}
