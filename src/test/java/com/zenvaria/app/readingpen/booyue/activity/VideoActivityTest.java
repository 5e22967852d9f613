package com.zenvaria.app.readingpen.booyue.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenvaria.app.readingpen.booyue.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoActivityTest {
    static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start(0);
        System.setProperty("booyue.server", server.url());
    }

    @AfterClass
    public static void stop() {
        System.clearProperty("booyue.server");
        server.stop();
    }

    @Test
    public void bookVideoPlaysTheServersVideoAndShowsItsName() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra("extra_video_type", 2);
        intent.putExtra("extra_video_id", "1");
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.titleTv);
        for (int i = 0; i < 300 && title.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Cat video", title.getText().toString());
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals(server.url() + "/files/video/cat.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
