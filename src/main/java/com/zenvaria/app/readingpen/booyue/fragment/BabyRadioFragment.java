/*
 * Shows a horizontal gallery of radio channels and plays the selected channel's tracks through the
 * player manager. When the fragment first becomes visible it requests the channel list. onFinish
 * routes that response to onGetRadioChannelsSuccess, which picks a default channel and requests
 * its tracks. The track response is turned into Music objects and handed to the player. Tapping a
 * gallery item repeats the track request for that channel, and player events come back through
 * MyPlayListener to update the play button, song name and channel cover. currentChannel, musicList
 * and preRequest are the state these paths share.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.adapter.RadioGalleryAdapter;
import com.zenvaria.app.readingpen.booyue.media.PlayListener;
import com.zenvaria.app.readingpen.booyue.media.PlayerManager;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.radio.Music;
import com.zenvaria.app.readingpen.booyue.radio.RadioChannel;
import com.zenvaria.app.readingpen.booyue.radio.Trans;
import com.zenvaria.app.readingpen.booyue.radio.TransEntity;
import com.zenvaria.app.readingpen.booyue.radio.TranscceiverEntity;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.zenvaria.app.readingpen.booyue.view.MyTextView;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BabyRadioFragment extends BaseFragment implements HttpCallback,
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Index of the channel chosen after the list loads, clamped to the last index when fewer
	 * channels come back.
	 */
	private static final int DEFAULT_CHANNEL_POSI = 3;

	private Gallery gallery;
	private ImageView mImageView;
	private MyTextView songNameTv;

	private RadioChannel currentChannel;
	private List<Music> musicList;
	/**
	 * Last value passed to setUserVisibleHint; decides whether a newly loaded track list starts
	 * playing at once.
	 */
	private boolean isVisibleToUser;
	/**
	 * Most recent track request; replaced and cancelled whenever another channel is requested.
	 */
	private HttpRequest preRequest;

	private RadioGalleryAdapter radioAdapter;
	private WrapImageLoader imageLoader;

	private ImageView preIv, nextIv, playStateIv;

	private PlayerManager playerManager;
	/**
	 * Set once a visible fragment has started loading or playing channel tracks, so later
	 * visibility changes do not reload them.
	 */
	private boolean playingChannelMusic;

	/**
	 * Forwards player events to the fragment through a weak reference, so the listener held by the
	 * player manager does not by itself keep the fragment reachable; events arriving after the
	 * fragment is collected are ignored.
	 */
	private static class MyPlayListener extends PlayListener {

		private WeakReference<BabyRadioFragment> ref;

		public MyPlayListener(BabyRadioFragment frag) {
			ref = new WeakReference<BabyRadioFragment>(frag);
		}

		@Override
		public void onMusicStart(String musicSymbol) {
			BabyRadioFragment frag = ref.get();
			if (frag != null) {
				frag.playStateChanged(true);
			}
		}

		@Override
		public void onMusicPause(String musicSymbol) {
			BabyRadioFragment frag = ref.get();
			if (frag != null) {
				frag.playStateChanged(false);
			}
		}

		@Override
		public void onMusicProgress(String musicSymbol, long duration,
									long currentDuration, int percent) {

		}

		@Override
		public void onMusicChange(String musicSymbol) {
			BabyRadioFragment frag = ref.get();
			if (frag != null) {
				frag.onMusicChanged();
			}
		}

		@Override
		public void onMusicError(String musicSymbol, int what, int errorCode) {

		}

	}

	/**
	 * Swaps the play button icon: pause while music plays, play otherwise.
	 */
	private void playStateChanged(boolean play) {
		if (play) {
			playStateIv.setImageResource(R.drawable.selector_btn_pause);
		} else {
			playStateIv.setImageResource(R.drawable.selector_btn_play);
		}
	}

	/**
	 * Shows the current track's name and loads the cover of the current channel, not of the track.
	 * The view tag stores the last loaded URL, so switching tracks within the same channel skips
	 * reloading the same image.
	 */
	private void onMusicChanged() {
		Music music = playerManager.getCurrentMusic();
		songNameTv.setText(music.getName());
		Object obj = mImageView.getTag();
		String url = currentChannel.getPath();
		if (obj == null || !TextUtils.equals(url, obj.toString())) {
			mImageView.setTag(url);
			imageLoader.displayImage(url, mImageView, 1, null);
		}
	}

	@Override
	public void onStart(String threadName) {

	}

	/**
	 * Dispatches by request type. A track response is used only if its thread name matches the
	 * current channel's id, so a late answer for a channel the user has already left is dropped.
	 * Any failure shows the same toast.
	 */
	@Override
	public void onFinish(boolean success, String respond, HttpType type,
						 String threadName) {
		if (success) {
			if (HttpType.GET_TRANSCCEIVER == type) {
				onGetRadioChannelsSuccess(respond);
			} else if (HttpType.GET_MUSICONE == type &&
					TextUtils.equals(threadName, currentChannel.getId())) {
				onGetChannelMusicSuccess(respond);
			}
		} else {
			showToast(R.string.get_radio_failed);
		}
	}

	@Override
	public void onCancel(String threadName) {

	}

	@Override
	public void onClick(View v) {
		// checkNetwork(true) shows a toast and blocks the player command when offline.
		if (checkNetwork(true)) {
			switch (v.getId()) {
				case R.id.iv_play:
					playerManager.toggle();
					break;
				case R.id.iv_next:
					playerManager.next();
					break;
				case R.id.iv_pre:
					playerManager.prev();
					break;
			}
		}
	}

	/**
	 * Does nothing, without a toast, when offline. Every request also goes into requests so
	 * onDestroy can cancel it.
	 */
	private void getChannelMusics(String channelId) {
		if (checkNetwork(false)) {
			HttpRequest request = HttpFactory.getChannelMusics(getActivity(),
				BabyRadioFragment.this, channelId);
			// only the latest channel request may deliver its result
			if (preRequest != null) {
				preRequest.removeHttpCallback();
				preRequest.cancel();
			}
			preRequest = request;
			requests.add(request);
		}
	}

	private void onGetRadioChannelsSuccess(String json) {
		TranscceiverEntity transceiverEntity = parse(json,
			TranscceiverEntity.class);
		if (transceiverEntity != null && transceiverEntity.getList() != null
				&& !transceiverEntity.getList().isEmpty()) {
			List<RadioChannel> lists = transceiverEntity.getList();
			// For example 10 channels give position 3, while 2 channels give min(3, 1) = 1.
			int selectedChannelPosi = Math.min(DEFAULT_CHANNEL_POSI,
				lists.size() - 1);
			radioAdapter.setChannels(lists);
			gallery.setSelection(selectedChannelPosi);
			radioAdapter.notifyDataSetChanged();
			radioAdapter.setSelected(selectedChannelPosi);
			// currentChannel must be set before the track request, because onFinish matches the
			// response's thread name against its id.
			currentChannel = lists.get(selectedChannelPosi);

			getChannelMusics(currentChannel.getId());
		}
	}

	/**
	 * Returns null when Gson throws, so callers check the result before use.
	 */
	protected static <T> T parse(String json, Type cls) {
		T t = null;
		try {
			Gson gson = new Gson();
			t = gson.fromJson(json, cls);
		} catch (Exception e) {

		}
		return t;
	}

	private void onGetChannelMusicSuccess(String json) {
		TransEntity transEntity = parse(json, TransEntity.class);
		if (transEntity != null && transEntity.getContent() != null) {
			List<Trans> allList = transEntity.getContent().getList();
			if (allList != null && allList.size() > 0) {
				musicList = new ArrayList<Music>();
				for (int i = 0; i < allList.size(); i++) {
					Music music = new Music();
					Trans trans = allList.get(i);
					music.setId(trans.getMusic_id());
					music.setPath(trans.getPath());
					String name = trans.getName();
					// The name falls back to the English name, then to a fixed default label when
					// both are empty.
					if (TextUtils.isEmpty(name)) {
						name = trans.getName_en();
						if (TextUtils.isEmpty(name)) {
							name = "未知";
						}
					}
					music.setName(name);
					music.setPicpath_m(trans.getCoverpath());
					music.setTitle(trans.getTitle());
					music.setName_en(trans.getName_en());
					musicList.add(music);
				}
				// Starts at index 0 and plays at once only if the fragment is visible; otherwise
				// playingChannelMusic stays false, so the next setUserVisibleHint(true) replays
				// the cached list.
				playerManager.setMusicList(musicList, 0, isVisibleToUser,
					PlayerManager.PlayType.Net);
				if (isVisibleToUser) {
					playingChannelMusic = true;
				}
			}
		}

	}

	/**
	 * Marks the tapped channel in the adapter, makes it current and fetches its tracks;
	 * getChannelMusics cancels the older request.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		radioAdapter.setSelected(position);
		List<RadioChannel> list = radioAdapter.getChannels();
		currentChannel = list.get(position);
		getChannelMusics(currentChannel.getId());
	}

	@Override
	protected void initBase() {
		radioAdapter = new RadioGalleryAdapter(getActivity());
		radioAdapter.notifyDataSetChanged();

		imageLoader = WrapImageLoader.getInstance(getActivity());

		playerManager = PlayerManager.getInstance(getActivity()
			.getApplicationContext());
		playerManager.setPlayListener(new MyPlayListener(this),
			PlayerManager.PlayType.Net, true);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_radio;
	}

	@Override
	protected void initView() {
		gallery = (Gallery) findViewById(R.id.gv_radio);
		gallery.setAdapter(radioAdapter);
		gallery.setOnItemClickListener(this);
		// Selection changes while scrolling only adjust the adapter's highlight; playback changes
		// only on a click.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				radioAdapter.changeIfSelectedIsInMiddle(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mImageView = (ImageView) findViewById(R.id.iv_music_image);
		songNameTv = (MyTextView) findViewById(R.id.tv_music_name);

		preIv = (ImageView) findViewById(R.id.iv_pre);
		nextIv = (ImageView) findViewById(R.id.iv_next);
		playStateIv = (ImageView) findViewById(R.id.iv_play);

		preIv.setOnClickListener(this);
		nextIv.setOnClickListener(this);
		playStateIv.setOnClickListener(this);

		View imageLayout = findViewById(R.id.layout_radio_iv);
		// Sizes the cover area from screen width: at 1080 px wide, 1080 / 4.8 × 2 = 450, so the
		// height becomes (int)(450 × 0.85) = 382.
		int width = (int) (getResources().getDisplayMetrics().widthPixels / 4.8f * 2);
		ViewGroup.LayoutParams params = imageLayout.getLayoutParams();
		params.height = (int) (width * .85f);
		imageLayout.setLayoutParams(params);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		if (isVisibleToUser && !playingChannelMusic && playerManager != null) {
			if (checkNetwork(true)) {
				playingChannelMusic = true;
				if (musicList == null) {
					HttpRequest request = HttpFactory.getRadioChannel(
						getActivity(), this);
					requests.add(request);
				} else {
					playerManager.setMusicList(musicList, 0, true,
						PlayerManager.PlayType.Net);
				}
			}
		}
	}
}
