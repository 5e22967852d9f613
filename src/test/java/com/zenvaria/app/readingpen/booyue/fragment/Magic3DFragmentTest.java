package com.zenvaria.app.readingpen.booyue.fragment;

import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.cell;
import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.download;
import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.open;
import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.showing;
import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.tap;
import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.zenvaria.app.readingpen.booyue.activity.Magic3DActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Magic3DFragmentTest {

	@Before
	public void start() throws Exception {
		PageHost.startApp(StubServer.start(0));
	}

	@After
	public void stop() throws Exception {
		PageHost.stopApp();
	}

	@Test
	public void listsThe3DBooksAndADownloadedOneLoadsItsBundleOnceTheEngineIsUp() {
		PageHost host = open(new Magic3DFragment());
		View tab = host.getWindow().getDecorView();
		waitFor(() -> showing(tab, "Dinosaurs 3D") != null);
		assertNotNull(showing(tab, "Zoo 3D"));
		assertNull(showing(tab, "Cat"));
		download(tab, "Zoo 3D");

		tap(cell(tab, "Zoo 3D"));
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(Magic3DActivity.class.getName(), intent.getComponent().getClassName());
		UnityPlayer.messages.clear();
		Robolectric.buildActivity(Magic3DActivity.class, intent).setup();
		PageHost.idle();
		assertEquals(1, UnityPlayer.messages.size());
		String[] load = UnityPlayer.messages.get(0);
		assertArrayEquals(new String[] { "Phone", "LoadBoundle", load[2] }, load);
		assertTrue(load[2], load[2].endsWith(".assetbundle") && new File(load[2]).isFile());
	}
}
