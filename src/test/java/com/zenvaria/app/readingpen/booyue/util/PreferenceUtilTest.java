/*
 * Checks that PreferenceUtil saves a user and reads back the same username and password, while no
 * value in the "config" shared preferences equals the plain password.
 */
package com.zenvaria.app.readingpen.booyue.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.zenvaria.app.readingpen.booyue.bean.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

    @Test
    public void savedUserReadsBackItsPasswordStoredEncrypted() {
        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setUsername("mia");
        user.setPwd("secret-123");
        PreferenceUtil.getIntance(context).saveUserInfo(user);

        User read = PreferenceUtil.getIntance(context).getUser();
        assertEquals("mia", read.getUsername());
        assertEquals("secret-123", read.getPwd());
        // Scans every stored value. Any value equal to "secret-123" fails the test, so the
        // password has to be kept in some other form.
        for (Object value : context.getSharedPreferences("config", Context.MODE_PRIVATE).getAll().values()) {
            assertFalse("secret-123".equals(value));
        }
    }
}
