/*
 * Plays one video full screen. onCreate pauses PlayerManager, wires the views and listeners, and
 * asks HttpFactory for the video by id and type. onFinish parses the JSON reply with Gson and
 * hands the resulting path to the VideoView. Once the player is prepared, the Handler runs two
 * timers: a self-repeating 500 ms progress refresh and a delayed auto-hide of the title and
 * control bars. Touches on the video toggle the bars, the play button toggles pause, and onDestroy
 * clears every queued message before stopping playback.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.baike.Video;
import com.zenvaria.app.readingpen.booyue.bean.baike.VideoContent;
import com.zenvaria.app.readingpen.booyue.bean.baike.VideoResponse;
import com.zenvaria.app.readingpen.booyue.media.PlayerManager;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.util.Log;
import com.zenvaria.app.readingpen.booyue.util.MusicTimeUtil;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class VideoActivity extends Activity implements HttpCallback, View.OnClickListener, View.OnTouchListener {

    /**
     * Intent keys: the id passed to HttpFactory.getVedio, and an int type that defaults to 1 when
     * the extra is absent.
     */
    public static final String EXTRA_VIDEO_ID = "extra_video_id";
    public static final String EXTRA_VIDEO_TYPE = "extra_video_type";

    /**
     * Message codes for the Handler: one drives the repeating progress refresh and the other hides
     * the title and control bars.
     */
    private static final int MESSAGE_PROGRESS_CHANGE = 10;
    private static final int MESSAGE_HIDE_LAYOUT = 11;

    private View titleLayout;
    private View controlLayout;
    private SeekBar progressSeekBar;
    private ImageView playBtn;
    private TextView currentTimeTv;
    private TextView durationTv;
    private View backBtn;
    private TextView titleTv;
    private VideoView videoView;

    /**
     * Milliseconds the bars stay visible after the user shows them or lets go of the seek bar.
     */
    private static final int SHOW_DURATION = 5000;

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (videoView.canSeekForward()) {
                // Converts the thumb position to milliseconds. For example, progress 250 of max
                // 1000 on a 120000 ms video seeks to 30000 ms. The float cast keeps the fraction
                // from truncating to 0.
                videoView.seekTo((int) (((float) seekBar.getProgress() / seekBar.getMax()) * videoView.getDuration()));
            }
            // Starts a new 5 s hide countdown in place of the one cancelled in
            // onStartTrackingTouch.
            handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_HIDE_LAYOUT), SHOW_DURATION);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancels any pending hide so the bars stay on screen while the thumb is being
            // dragged.
            handler.removeMessages(MESSAGE_HIDE_LAYOUT);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_PROGRESS_CHANGE:
                    updateUI();
                    // Reposts itself, so the single message sent in onPrepared keeps refreshing
                    // every 500 ms until onDestroy removes all messages.
                    sendMessageDelayed(handler.obtainMessage(MESSAGE_PROGRESS_CHANGE), 500);
                    break;
                case MESSAGE_HIDE_LAYOUT:
                    hideControlLayout();
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_vedio);
        stopOtherMedia();

        videoView = (VideoView) findViewById(R.id.videoView);
        progressSeekBar = (SeekBar) findViewById(R.id.seekBar);
        // A max of 1000 gives progress in tenths of a percent; updateUI and onStopTrackingTouch
        // both scale against getMax. The bar stays disabled until onPrepared, so no seek is
        // attempted before the duration is known.
        progressSeekBar.setMax(1000);
        progressSeekBar.setEnabled(false);
        titleTv = (TextView) findViewById(R.id.titleTv);
        currentTimeTv = (TextView) findViewById(R.id.tv_current_position);
        durationTv = (TextView) findViewById(R.id.tv_duration);

        titleLayout = findViewById(R.id.title_layout);
        controlLayout = findViewById(R.id.control_layout);
        playBtn = (ImageView) findViewById(R.id.btn_play);
        backBtn = findViewById(R.id.iv_back);

        Intent intent = getIntent();
        String videoId = intent.getStringExtra(EXTRA_VIDEO_ID);
        int type = intent.getIntExtra(EXTRA_VIDEO_TYPE, 1);
        // Asynchronous; the reply arrives in onFinish, whose HttpType decides which response shape
        // is read.
        HttpFactory.getVedio(this, this, videoId, type);

        progressSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        videoView.setOnTouchListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { // 用于在视频准备就绪后执行某段代码

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration is known only at this point, so seeking is enabled and the loading
                // spinner is hidden. The button shows the pause image to match the playing state,
                // the bars hide after 1 s, and the progress loop starts.
                progressSeekBar.setEnabled(true);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                playBtn.setImageResource(R.drawable.hht_creen_zt);
                handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_HIDE_LAYOUT), 1000);
                handler.sendMessage(handler.obtainMessage(MESSAGE_PROGRESS_CHANGE));
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("", "发生错误！！");
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                showAlertDialog();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener. The dialog's only button finishes the activity.
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("", "<<<<onCompletion");
            }
        });

        playBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    private void stopOtherMedia() {
        // Pauses PlayerManager's playback so it does not sound alongside the video.
        PlayerManager.getInstance(this).pause();
    }

    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("很抱歉，无法播放此视频！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                VideoActivity.this.finish();

            }
        });
        builder.create().show();
    }

    /**
     * Sets the title and path, then requests playback at once; VideoView starts after it prepares,
     * which fires onPrepared.
     */
    private void start(Video video) {
        titleTv.setText(video.getName());
        String path = video.getPath();
        videoView.setVideoPath(path);
        videoView.start();
    }

    private void updateUI() {
        int total = videoView.getDuration();
        int position = videoView.getCurrentPosition();
        // Fraction played; for example, 30000 of 120000 ms gives 0.25, which becomes progress 250
        // on the 1000 scale.
        float pro = ((float) (position)) / total;
        // Leaves the thumb alone while the user holds it, so the refresh loop does not pull it
        // away mid-drag.
        if (!progressSeekBar.isPressed()) {
            progressSeekBar.setProgress((int) (progressSeekBar.getMax() * pro));
        }
        // Maps the buffer percentage onto the same scale; 60% becomes secondary progress 600.
        progressSeekBar.setSecondaryProgress((int) ((float) videoView.getBufferPercentage() / 100 * progressSeekBar.getMax()));

        currentTimeTv.setText(MusicTimeUtil.getPlayingTime(position));
        durationTv.setText(MusicTimeUtil.getTotalTime(total));
    }

    private void toggleControlLayout() {
        // Hides when the title bar is VISIBLE or GONE, and shows only when it is INVISIBLE, which
        // is the state hideControlLayout leaves it in.
        if ((titleLayout.getVisibility() == View.VISIBLE) || (titleLayout.getVisibility() == View.GONE)) {
            hideControlLayout();
        } else {
            showControlLayout();
        }
    }

    private void hideControlLayout() {
        titleLayout.setVisibility(View.INVISIBLE);
        controlLayout.setVisibility(View.INVISIBLE);
    }

    private void showControlLayout() {
        titleLayout.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        // Removing the pending hide first leaves only one countdown, so each show gets the full 5
        // s.
        handler.removeMessages(MESSAGE_HIDE_LAYOUT);
        handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_HIDE_LAYOUT), SHOW_DURATION);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Only the press is handled, so one tap flips the bars once.
            case MotionEvent.ACTION_DOWN:
                toggleControlLayout();
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_play:
                // The image tracks the state: hht_creen_play while paused and hht_creen_zt while
                // playing, matching what onPrepared sets.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playBtn.setImageResource(R.drawable.hht_creen_play);
                } else {
                    videoView.start();
                    playBtn.setImageResource(R.drawable.hht_creen_zt);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onStart(String threadName) {
    }

    @Override
    public void onFinish(boolean isSuccess, String data, HttpType type,
                         String threadName) {
        // GET_VIDEO replies carry a Video object inside the content, while GET_BOOK_VIDEO replies
        // carry the name and path directly on the content. Data that parse cannot read yields
        // null, and the call returns with nothing loaded.
        if (type == HttpType.GET_VIDEO) {
            VideoResponse videoResponse = parse(data, VideoResponse.class);
            if (videoResponse == null) {
                return;
            }

            if (videoResponse.getContent() != null) {
                VideoContent videoContent=videoResponse.getContent();
                if(videoContent!=null){
                	Video video = videoContent.getVideos();
                    start(video);
                }
                
            }
        } else if (type == HttpType.GET_BOOK_VIDEO) {
            VideoResponse videoResponse = parse(data, VideoResponse.class);
            if (videoResponse == null) {
                return;
            }
            if (videoResponse.getContent() != null) {
                VideoContent videoContent = videoResponse.getContent();
                if (videoContent != null) {
                    titleTv.setText(videoContent.getName());
                    String path = videoContent.getPath();
                    Log.e("---", "-------------视频打开链接 ： " + path);
                    videoView.setVideoPath(path);
                    videoView.start();
                }
            }
        }

    }

    @Override
    public void onCancel(String threadName) {
    }

    /**
     * Returns null when Gson throws, for instance on malformed JSON, and callers treat null as no
     * result. T is whatever type the caller assigns the result to.
     */
    protected static <T> T parse(String resString, Type classOfT) {
        T result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(resString, classOfT);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message, which ends the 500 ms loop so updateUI no
        // longer runs against a stopped VideoView.
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
    }

}
