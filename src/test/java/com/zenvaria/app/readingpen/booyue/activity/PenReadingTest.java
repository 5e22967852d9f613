/*
 * Runs the app against a fresh StubServer, connects the Bluetooth pen and feeds it key frames
 * carrying reading codes, then checks what each scan does. A content code before any cover,
 * unknown codes and a book not yet downloaded each get a dialog. A downloaded book's code starts
 * the book reader or the 3D engine instead. Each test downloads its book from the shelf before
 * calling connect, and stop disconnects the pen that connect stored, so every test has to call
 * connect.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.download;
import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.open;
import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.showing;
import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.actions.ibluz.factory.BluzDevice;
import com.actions.ibluz.factory.BluzDeviceFactory;
import com.unity3d.player.UnityPlayer;
import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bluetooth.BluetoothDeviceManagerProxy;
import com.zenvaria.app.readingpen.booyue.fragment.PageHost;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/** Codes the pen reads, through the pen's stand-in device, open the books they belong to. */
@RunWith(RobolectricTestRunner.class)
public class PenReadingTest {
	/**
	 * Set only by connect; stop disconnects it, so it stays null until a test connects.
	 */
	private BluzDevice pen;

	@Before
	public void start() throws Exception {
		PageHost.startApp(StubServer.start(0));
	}

	@After
	public void stop() throws Exception {
		pen.disconnect(pen.getConnectedDevice());
		PageHost.idle();
		PageHost.stopApp();
	}

	private void connect() {
		// The device comes from the same factory with the application context, then the app's
		// proxy connects to a fixed remote address; idling lets the connection settle before any
		// scan.
		pen = (BluzDevice) BluzDeviceFactory.getDevice(RuntimeEnvironment.getApplication(), "SPP_ONLY");
		BluetoothDeviceManagerProxy.getInstance(RuntimeEnvironment.getApplication())
				.connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C9:51:0A:00:00:01"));
		PageHost.idle();
	}

	private void scan(int code) {
		// Wraps the code in a key-receive frame: five fixed bytes, the code as four big-endian
		// bytes, then 0x13. For 52900 the code bytes are 0x00 0x00 0xCE 0xA4. settle(300) then
		// gives the app time to handle the frame and show any dialog.
		pen.receive(BluetoothDeviceCommandProtocol.COMMAND_KEY_RECEIVE, new byte[] { 0x11, 0x0A, 0x07, 0x04, 0x01,
				(byte) (code >> 24), (byte) (code >> 16), (byte) (code >> 8), (byte) code, 0x13 });
		PageHost.settle(300);
	}

	/**
	 * Reads the message of the newest dialog, failing first if that dialog is not showing.
	 */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return ((TextView) d.findViewById(R.id.tv_message)).getText().toString();
	}

	@Test
	public void aCoverThenAContentCodeOpenTheBookOnThatPageAndOtherScansSayWhatIsMissing() {
		MainActivity host = open();
		View shelf = host.getWindow().getDecorView();
		waitFor(() -> showing(shelf, "Cat") != null);
		download(shelf, "Cat");
		connect();

		// A content-page code scanned before any cover gets the cover-first prompt.
		scan(52900);
		assertEquals("Touch the book cover first", dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		// Two cards that no book holds, one after the other: one dialog says so.
		int shown = ShadowDialog.getShownDialogs().size();
		scan(391700);
		scan(391701);
		assertEquals("No book on the shelf matches what the pen read", dialogText());
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		ShadowDialog.getLatestDialog().dismiss();
		// 52201 belongs to Dog, which this test never downloaded, so the message names the book
		// and the code.
		scan(52201);
		assertEquals("Dog has not been downloaded yet(52201)", dialogText());

		// 52200 is the cover of the downloaded book: the shelf starts the reader instead of
		// showing a dialog.
		scan(52200);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(BookcontentActivity.class.getName(), intent.getComponent().getClassName());
		BookcontentActivity reader = Robolectric.buildActivity(BookcontentActivity.class, intent).setup().get();
		WebView page = (WebView) reader.findViewById(R.id.webview);
		// Reports the page fully loaded, then runs 2.1 seconds of queued main-looper work; only
		// after that is the ebookCode call with the cover code checked.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("javascript:ebookCode('52200','52200')", shadowOf(page).getLastLoadedUrl());
		// A content code scanned while the reader is open goes to the page as the second argument,
		// with the cover code still first.
		scan(52900);
		assertEquals("javascript:ebookCode('52200','52900')", shadowOf(page).getLastLoadedUrl());

		// three pages in, the back key goes back one page
		for (String p : new String[] { "index.html?p=1", "index.html?p=2", "index.html?p=3" }) {
			// Each entry is pushed to history and reported finished, so the reader has seen three
			// loaded pages before the back key.
			shadowOf(page).pushEntryToHistory(p);
			shadowOf(page).getWebViewClient().onPageFinished(page, p);
		}
		// Both the down and the up event are sent, as a real key press delivers them.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("index.html?p=2", page.getOriginalUrl());
	}

	@Test
	public void aCardOfADownloaded3DBookOpensTheEngineOnThatCard() {
		MainActivity host = open();
		// Switches to the 3D card tab before waiting for its shelf to show the book.
		host.findViewById(R.id.rb_3dcard).performClick();
		View tab = host.getWindow().getDecorView();
		waitFor(() -> showing(tab, "Zoo 3D") != null);
		download(tab, "Zoo 3D");
		connect();

		scan(490520);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(Magic3DActivity.class.getName(), intent.getComponent().getClassName());
		// Cleared before the engine starts, so the counts below cover only this activity's
		// messages.
		UnityPlayer.messages.clear();
		ActivityController<Magic3DActivity> engine = Robolectric.buildActivity(Magic3DActivity.class, intent).setup();
		PageHost.idle();
		// Two messages: a bundle load first, then the card code sent with the Phone target and the
		// LoadSth method.
		assertEquals(2, UnityPlayer.messages.size());
		assertEquals("LoadBoundle", UnityPlayer.messages.get(0)[1]);
		assertArrayEquals(new String[] { "Phone", "LoadSth", "490520" }, UnityPlayer.messages.get(1));

		// closed and opened on the card again: the card is sent again
		engine.pause().stop().destroy();
		UnityPlayer.messages.clear();
		Robolectric.buildActivity(Magic3DActivity.class, intent).setup();
		PageHost.idle();
		assertArrayEquals(new String[] { "Phone", "LoadSth", "490520" },
				UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
	}
}
