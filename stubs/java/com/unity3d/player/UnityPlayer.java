/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer). The 3D engine and its
 * scenes are not rebuilt: this is a plain FrameLayout built with the activity. UnitySendMessage
 * keeps every message sent, so a run can see what the app asked the engine to load. Once resumed,
 * the player reports that it is ready by calling the activity's UnityInitOK(String), as the
 * scene's script does in the real engine.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

	/** The messages sent so far, each {gameObject, method, arg}, oldest first. */
	public static final List<String[]> messages = new ArrayList<String[]>();
	private boolean ready;

	public UnityPlayer(ContextWrapper context) {
		super(context);
	}

	public static void UnitySendMessage(String gameObject, String method, String arg) {
		messages.add(new String[] { gameObject, method, arg });
	}

	public void resume() {
		if (ready) {
			return;
		}
		ready = true;
		final Activity activity = (Activity) getContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					activity.getClass().getMethod("UnityInitOK", String.class).invoke(activity, "Phone");
				} catch (NoSuchMethodException e) {
					// the activity listens to no ready report
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
