/*
 * Robolectric tests that run UpdateAgent.checkUpdate against a StubServer started fresh for each
 * test. The listener's state code and update flag are recorded as text, and each dialog button
 * press is recorded too. The cases are a newer version (101, a dialog, then an install intent),
 * the same version code (102, no dialog) and a stopped server (103). setUp points both the system
 * property and UpdateAgent's host at the new server. tearDown destroys the agent, clears the
 * property and stops the server, so nothing carries over into the next test.
 */
package com.sysazo.lib.update.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sysazo.lib.update.bean.VersionEntity;
import com.sysazo.lib.update.listener.OnCheckUpdateListener;
import com.zenvaria.app.readingpen.booyue.net.HttpConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The update check as MainActivity.checeNewVersion runs it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAgentTest {
    private StubServer server;
    private Activity activity;
    private final List<String> results = new ArrayList<String>();
    private final List<Integer> clicks = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("booyue.server", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // HOST_VERSION_UPDATE took the setting when HttpConfig loaded, maybe for an earlier
        // test's server: host() points it at this one
        UpdateAgent.setHost(HttpConfig.host(HttpConfig.HOST_VERSION_UPDATE));
        UpdateAgent.setOnCheckUpdateListener(new OnCheckUpdateListener() {
            public boolean onCheckResult(int state, boolean isUpdate, VersionEntity entity) {
                results.add(state + " " + isUpdate);
                return false;
            }
        });
        UpdateAgent.setDialogButtonClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(which);
            }
        });
        UpdateAgent.setNotifycationVisibility(true);
    }

    @After
    public void tearDown() {
        UpdateAgent.destory();
        System.clearProperty("booyue.server");
        server.stop();
    }

    private void check() throws Exception {
        UpdateAgent.checkUpdate("YOUR_PRODUCT_ID", activity);
        // Polls up to 3000 times at 10 ms each, about 30 s, and idles the main looper every round
        // so that work posted there can run. If no result ever arrives, the loop simply ends and
        // the assertions that follow fail.
        for (int i = 0; i < 3000 && results.isEmpty(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aNewerVersionGives101ShowsTheDialogAndUpdateHandsTheApkToTheInstaller() throws Exception {
        check();
        // Exactly one entry is expected; if the listener fired twice, the list text would show
        // two.
        assertEquals("[101 true]", results.toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle runs pending main-looper work before clicks is checked, and the value recorded
        // there is the BUTTON_POSITIVE constant.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[" + DialogInterface.BUTTON_POSITIVE + "]", clicks.toString());
        Intent install = null;
        // The install intent appears asynchronously, so this polls the application's started
        // activities for up to about 30 s. On a timeout install stays null, and the assertion that
        // follows throws NullPointerException.
        for (int i = 0; i < 3000 && install == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The package-archive MIME type together with a non-empty file at the data path shows that
        // a real file was handed over, not just an intent.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void theSameVersionGives102AndNoDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the installed version code to 2 is what turns this into the same-version case.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .setLongVersionCode(2);
        check();
        assertEquals("[102 false]", results.toString());
        // The latest AlertDialog is null only if no AlertDialog was created during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anUnreachableHostGives103() throws Exception {
        // Stopping the server before the check makes the host unreachable, which is the case that
        // gives 103.
        server.stop();
        check();
        assertEquals("[103 false]", results.toString());
    }
}
