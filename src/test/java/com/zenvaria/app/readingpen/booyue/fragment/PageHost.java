package com.zenvaria.app.readingpen.booyue.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the app's home screen, MainActivity, against the server replacement in a fresh process
 * state; and the waits and taps the shelf's tests share.
 */
public class PageHost {
	/** Singletons of one app process, cleared so each test starts as a new process does. */
	private static final String[] PROCESS_STATE = { "com.zenvaria.app.readingpen.booyue.reading.ReadingManager#man",
			"com.zenvaria.app.readingpen.booyue.reading.BookDownloadManager#instance",
			"com.sysazo.lib.downloader.DownloadEngine#instance", "com.sysazo.lib.downloader.dao.DownloadTaskDAO#instance",
			"com.zenvaria.app.readingpen.booyue.db.ReadingBookDAO#dao", "com.zenvaria.app.readingpen.booyue.db.ReadingRecordDAO#dao",
			"com.zenvaria.app.readingpen.booyue.db.FamilyTimeDAO#dao", "com.zenvaria.app.readingpen.booyue.db.ReadingTimeDAO#dao",
			"com.zenvaria.app.readingpen.booyue.util.PreferenceUtil#settingPrefences",
			"com.zenvaria.app.readingpen.booyue.bluetooth.BluetoothDeviceManagerProxy#proxy",
			"com.zenvaria.app.readingpen.booyue.media.PlayerManager#instance" };
	private static ActivityController<MainActivity> shown;
	public static StubServer server;

	public static void startApp(StubServer s) throws Exception {
		newProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = s;
		System.setProperty("booyue.server", s.url());
	}

	public static void stopApp() throws Exception {
		server.stop();
		System.clearProperty("booyue.server");
		newProcess();
	}

	static void newProcess() throws Exception {
		for (String f : PROCESS_STATE) {
			java.lang.reflect.Field field = Class.forName(f.split("#")[0]).getDeclaredField(f.split("#")[1]);
			field.setAccessible(true);
			field.set(null, field.getType() == boolean.class ? (Object) false : null);
		}
	}

	/** The home screen, as the launcher starts it: the shelf first, the 3D cards on its second tab. */
	public static MainActivity open() {
		shown = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return shown.get();
	}

	/** Closes the home screen, as leaving the app does. */
	public static void close() {
		shown.pause().stop().destroy();
		idle();
	}

	/** The view with this id in the page that shows v. */
	public static View near(View v, int id) {
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(id);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Lets the main looper and the app's workers run for about ms milliseconds. */
	public static void settle(int ms) {
		for (int i = 0; i < ms / 20; i++) {
			idle();
			sleep(20);
		}
	}

	private static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the main looper and the app's workers run until cond holds (a minute at most). */
	public static void waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 3000 && !cond.getAsBoolean(); i++) {
			idle();
			sleep(20);
		}
		assertTrue(cond.getAsBoolean());
	}

	/** The innermost shown view under root whose subtree shows text, or null. */
	public static View showing(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = showing(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return root instanceof TextView && text.equals(((TextView) root).getText().toString()) ? root : null;
	}

	/** The cell of an AdapterView (a shelf row or a book) that shows text. */
	public static View cell(View root, String text) {
		View v = showing(root, text);
		while (v != null && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	public static void tap(View cell) {
		AdapterView<?> grid = (AdapterView<?>) cell.getParent();
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		idle();
	}

	public static void longPress(View cell) {
		AdapterView<?> grid = (AdapterView<?>) cell.getParent();
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell, grid.getPositionForView(cell), 0);
		idle();
	}

	/** The text of the dialog in front, then its OK. */
	public static String confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		String msg = ((TextView) d.findViewById(R.id.tv_message)).getText().toString();
		d.findViewById(R.id.btn_ok).performClick();
		idle();
		return msg;
	}

	/** Whether a book's cell shows it downloaded and unpacked (no state icon, no unpack hint). */
	public static boolean unpacked(View root, String title) {
		View c = cell(root, title);
		return c != null && c.findViewById(R.id.iv_download_state).getVisibility() != View.VISIBLE
				&& c.findViewById(R.id.tv_decompress).getVisibility() != View.VISIBLE;
	}

	/** Taps a book that is not downloaded, confirms, and waits until it is unpacked. */
	public static void download(View root, String title) {
		tap(cell(root, title));
		confirm();
		waitFor(() -> unpacked(root, title));
	}
}
