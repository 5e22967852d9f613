/*
 * Opens the web activity and drives its photo path by hand. The page's pic bridge opens a sheet,
 * the file button starts a gallery pick, and each picked photo is compressed, uploaded to the test
 * server and passed to the page through showpic. A broken file and an unreachable server each end
 * in a toast, and after the second one the test waits until no thread is running code of a class
 * nested in WebViewActivity. A second test checks that the user's data is injected only on pages
 * of the opened site.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.ServerTest;
import com.zenvaria.app.readingpen.booyue.pediatrician.ImageClassOfCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** The pediatrician chat page: its photo path, from the page's JS bridge to its showpic call; the user's data it hands the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewActivityTest extends ServerTest {

    @Test
    public void aPickedPhotoIsCompressedUploadedAndShownOnThePage() throws Exception {
        // the device's SD card is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        // WebViewURL gives the page to load, and bannerTitle the text of the title row.
        intent.putExtra("WebViewURL", "about:blank");
        intent.putExtra("bannerTitle", "Doctor");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Doctor", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.webview_advertising));

        // the page's photo button calls pic.showPop()
        ((WebViewActivity) page.getJavascriptInterface("pic")).showPop();
        // The sheet is looked up only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(R.id.file_bt).performClick();
        // Choosing the file button closes the sheet before the gallery intent starts.
        assertTrue(!sheet.isShowing());
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // a file that is no picture: the page says so, the upload dialog closes, nothing is sent
        File broken = File.createTempFile("broken", ".jpg");
        broken.deleteOnExit();
        // These bytes are not an image: the upload dialog shows first, then closes after the
        // toast.
        Files.write(broken.toPath(), "no picture".getBytes());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ParentActivityTest.waitFor(() -> "图片损坏不可用".equals(ShadowToast.getTextOfLatestToast()));
        ParentActivityTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        File photo = File.createTempFile("photo", ".jpg");
        photo.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Polled on the last loaded URL, since the compression and upload finish later than the
        // result is delivered.
        ParentActivityTest.waitFor(() -> String.valueOf(page.getLastLoadedUrl()).contains("showpic"));

        // Exactly one compressed file is in chatPicture, from the good photo; the broken file left
        // none.
        File[] compressed = new File(Environment.getExternalStorageDirectory(), "chatPicture").listFiles();
        assertEquals(1, compressed.length);
        String name = compressed[0].getName();
        // The first upload ends in /files/chat/1- plus the local file name, and the bytes the
        // server serves back must equal the compressed file.
        String path = server.url() + "/files/chat/1-" + name; // the server's first upload
        assertEquals("Javascript:var result = showpic('" + name + "','" + path + "')", page.getLastLoadedUrl());
        InputStream stored = new URL(path).openStream();
        assertArrayEquals(Files.readAllBytes(compressed[0].toPath()), stored.readAllBytes());
        stored.close();

        // a camera photo whose upload gets no answer: the page says so and the upload's worker ends
        // (the host can't start the camera's intent; its photo file and its result are handed in)
        File shot = new File(ImageClassOfCamera.getImageUri(activity).getPath());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        // A server started and then stopped gives a URL nothing answers; booyue.server points
        // uploads at it and is put back after the failure toast, so later requests reach the live
        // server.
        StubServer down = StubServer.start(0);
        down.stop();
        System.setProperty("booyue.server", down.url());
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        ParentActivityTest.waitFor(() -> "图片上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("booyue.server", server.url());
        // Scans every thread's stack for a frame of a class nested in WebViewActivity; none left
        // means the failed upload's worker has ended.
        ParentActivityTest.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().startsWith(WebViewActivity.class.getName() + "$")));
    }

    @Test
    public void onlyPagesOfTheOpenedSiteGetTheUsersData() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        // The opened site is chat.example; finishing a page there loads a javascript call to
        // createWebsocket carrying the user's data.
        intent.putExtra("WebViewURL", "http://chat.example/app/chat");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = (WebView) activity.findViewById(R.id.webview_advertising);
        ShadowWebView page = shadowOf(view);
        page.getWebViewClient().onPageFinished(view, "http://chat.example/app/chat");
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:var result = createWebsocket('"));

        // the user follows a link to another site
        page.getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/");
        // After a link to another host is followed, finishing that page injects no script, so the
        // last loaded URL is the link itself.
        page.getWebViewClient().onPageFinished(view, "http://other.example/");
        assertEquals("http://other.example/", page.getLastLoadedUrl());
    }
}
