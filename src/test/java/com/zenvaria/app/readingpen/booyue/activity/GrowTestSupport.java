package com.zenvaria.app.readingpen.booyue.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.bean.user.UserEntity;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.service.UploadSevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The baby-grow screens' tests: the stub server, a user logged in through it, waiting on the
 * main looper, and the app's UploadSevice run for each intent it is started with (Robolectric
 * starts no service itself).
 */
public final class GrowTestSupport {
	private static StubServer server;
	private static ServiceController<UploadSevice> service;

	public static void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("booyue.server", server.url());
		service = null;
	}

	public static void stopServer() {
		MyApplication.mUser = null;
		System.clearProperty("booyue.server");
		server.stop();
	}

	public static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Logs in on the server as LoginActivity does and keeps the user in MyApplication. */
	public static User login(String name) {
		final String[] body = new String[1];
		HttpFactory.login(app(), new HttpCallback() {
			public void onStart(String id) {}
			public void onCancel(String id) {}
			public void onFinish(boolean ok, String respond, HttpType type, String id) {
				body[0] = respond;
			}
		}, name, "123456");
		await(() -> body[0] != null);
		User user = new Gson().fromJson(body[0], UserEntity.class).getContent().getUser();
		app().setUser(user);
		return user;
	}

	/** Runs the main looper and the started services until the condition holds (30 s at most). */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		for (int i = 0; System.currentTimeMillis() < end && !done.getAsBoolean(); i++) {
			Intent intent;
			while ((intent = shadowOf(app()).getNextStartedService()) != null) {
				if (service == null) {
					service = Robolectric.buildService(UploadSevice.class).create();
				}
				service.withIntent(intent).startCommand(0, i);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of a row's TextViews, in order, joined by "|". */
	public static String texts(View row) {
		StringBuilder b = new StringBuilder();
		if (row instanceof TextView) {
			b.append(((TextView) row).getText()).append('|');
		} else if (row instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				b.append(texts(((ViewGroup) row).getChildAt(i)));
			}
		}
		return b.toString();
	}
}
