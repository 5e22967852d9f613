/*
 * Shows a child's growth page: a profile header with avatar, name, parent hope and an interest
 * analysis, a statistics header with reading and accompany times, and a list of entries that open
 * other screens. Each refresh first asks the shared TimeStatisticsUtil to upload pending time; its
 * upload result arrives in onFinish, which then requests the statistics info, whose result fills
 * the second header. The interest text is loaded separately, cached through PreferenceUtil and
 * fetched again on resume or refresh until one fetch succeeds. The requesting, loadingInterest and
 * interestTextInited flags keep these requests from overlapping or repeating, and every request is
 * kept in requests so that onDestroy can detach and cancel it.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.activity.BabyFriendActivity;
import com.zenvaria.app.readingpen.booyue.activity.ParentActivity;
import com.zenvaria.app.readingpen.booyue.activity.ReadinRecordActivity;
import com.zenvaria.app.readingpen.booyue.activity.StarBabyActivity;
import com.zenvaria.app.readingpen.booyue.activity.WebViewActivity;
import com.zenvaria.app.readingpen.booyue.adapter.BabyGrowItemAdapter;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.StatisticInfoResponse;
import com.zenvaria.app.readingpen.booyue.bean.StatisticInfoResponse.StatisticInfoContent.StatisticInfo;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingMostContentResponse;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingMostContentResponse.ReadingContent;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.bluetooth.BluetoothDeviceManagerProxy;
import com.zenvaria.app.readingpen.booyue.bluetooth.TimeStatisticsUtil;
import com.zenvaria.app.readingpen.booyue.db.ReadingTimeDAO;
import com.zenvaria.app.readingpen.booyue.db.ReadingTimeData;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.reading.ReadingManager;
import com.zenvaria.app.readingpen.booyue.reading.ReadingManager.RecordsUploadListener;
import com.zenvaria.app.readingpen.booyue.util.PreferenceUtil;
import com.zenvaria.app.readingpen.booyue.util.StringUtil;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.zenvaria.app.readingpen.booyue.view.TitleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝贝成长
 *
 */
public class BabyGrowFragment extends BaseFragment implements
		OnItemClickListener, OnClickListener, HttpCallback {
	/**
	 * Shown without the colored prefix when a successful interest response has no entries.
	 */
	private static final String DEFAULT_INTERST = "兴趣的分析结果，需要宝宝多多点读来告诉我们答案！";

	/**
	 * One row of the entry list: the row's label, its icon resource and the Activity class that a
	 * click on the row starts.
	 */
	public static class BabyGrowListItem {
		public String name;
		public Class<? extends Activity> attachAct;
		public int imageResId;
	}

	private ListView babyGrowLv;
	private BabyGrowItemAdapter adapter;
	private View headerViewTwo;
	private String[] items;
	private ImageView avatarIv;
	private TextView nameTv, expectTv, interestTv;
	private String avatar;
	private WrapImageLoader imageLoader;
	private DisplayImageOptions options;
	private TimeStatisticsUtil timeStatisticsUtil;
	private ReadingManager readingManager;
	/**
	 * Every HTTP request this fragment starts is added here so onDestroy can cancel it; entries
	 * are not removed when a request finishes.
	 */
	private List<HttpRequest> requests;
	private PreferenceUtil preferenceUtil;
	private TextView readedbookCountTv;
	private TitleView titleView;

	/**
	 * Parallel to the babygrow_items string array and to clzs: index i gives the icon and target
	 * screen for label i.
	 */
	private int[] imgRes = new int[] { R.drawable.paihangbang, R.drawable.mryrj, R.drawable.friend };
	private Class[] clzs = new Class[] { StarBabyActivity.class, ParentActivity.class, BabyFriendActivity.class };

	/**
	 * True while a time upload is in flight, so uploadTime skips new calls; cleared by onFinish or
	 * onCancel.
	 */
	private boolean requesting;
	private SwipeRefreshLayout swipeRefreshLayout;
	private Handler delayRefreshHandler;
	/**
	 * Set once an interest response with at least one entry has been shown; after that, resume and
	 * pull-to-refresh stop fetching the interest text.
	 */
	private boolean interestTextInited;
	/**
	 * Guards against a second interest request while one is pending; cleared when a GET_INTEREST
	 * response arrives, whether it succeeded or failed.
	 */
	private boolean loadingInterest;
	/**医生 ico **/
	private ImageView iv_doctor;
	@Override
	protected void initBase() {
		items = getResources().getStringArray(R.array.babygrow_items);
		options = WrapImageLoader
				.buildDisplayImageOptions(R.drawable.loading_big);
		imageLoader = WrapImageLoader.getInstance(getActivity());
		timeStatisticsUtil = BluetoothDeviceManagerProxy.getInstance(
				getActivity()).getTimeStatisticsUtil();
		timeStatisticsUtil.setUploadCallback(this);
		readingManager = ReadingManager.getInstance(getActivity());
		readingManager.addRecordsUploadResultListener(recordsUploadListener);
		requests = new ArrayList<HttpRequest>(2);
		preferenceUtil = PreferenceUtil.getIntance(getActivity());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_baby_grow;
	}

	@Override
	protected void initView() {
		delayRefreshHandler = new Handler();
		babyGrowLv = (ListView) findViewById(R.id.lv_babygrow);
		iv_doctor = (ImageView)findViewById(R.id.iv_doctor);
		iv_doctor.setOnClickListener(this);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout
				.setProgressBackgroundColorSchemeResource(R.color.color_swipe_refresh_bg);
		swipeRefreshLayout.setColorSchemeColors(Color.WHITE);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The actual refresh runs 500 ms later through refreshRunnable; onDestroy
						// removes any pending run.
						delayRefreshHandler.postDelayed(refreshRunnable, 500);
					}
				});

		View headerView = initHeaderView(babyGrowLv);
		babyGrowLv.addHeaderView(headerView);
		headerViewTwo = initSubscribeHeaderView(babyGrowLv);
		babyGrowLv.addHeaderView(headerViewTwo);
		adapter = new BabyGrowItemAdapter(getActivity());
		babyGrowLv.setAdapter(adapter);
		babyGrowLv.setOnItemClickListener(this);
		// Starts the first upload, which in turn triggers the statistics request that fills the
		// second header.
		uploadTime(false);
	}

	private String getUid() {
		User user = getUser();
		// Returns an empty uid when nobody is logged in; initInterestText treats that as "skip the
		// request".
		return user == null ? "" : user.getUid();
	}

	private User getUser() {
		return ((MyApplication) getActivity().getApplication()).getLoginUser();
	}

	/**
	 * With no network the refresh spinner is stopped here, because no onFinish will come to stop
	 * it.
	 */
	private void uploadTime(boolean toast) {
		if (!requesting) {
			if (checkNetwork(toast)) {
				requesting = true;
				timeStatisticsUtil.uploadTime();
			} else {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * Called from onFinish after an upload finishes, whether or not the upload succeeded.
	 */
	private void getStatisticData() {
		if (checkNetwork(false)) {
			HttpRequest request = HttpFactory.getStatisticInfo(getActivity(),
					this, getUid());
			requests.add(request);
		} else {
			swipeRefreshLayout.setRefreshing(false);
		}

	}

	private View initHeaderView(ListView lv) {
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_babygrow_header, lv, false);
		avatarIv = (ImageView) headerView.findViewById(R.id.iv_user_avatar);
		// Makes the avatar square at 30% of the screen width, for example 324 px on a screen 1080
		// px wide.
		int imageWidth = (int) (getResources().getDisplayMetrics().widthPixels * .3f);
		ViewGroup.LayoutParams params = avatarIv.getLayoutParams();
		params.width = imageWidth;
		params.height = imageWidth;
		avatarIv.setLayoutParams(params);
		nameTv = (TextView) headerView.findViewById(R.id.tv_name);
		expectTv = (TextView) headerView.findViewById(R.id.tv_expect);
		interestTv = (TextView) headerView.findViewById(R.id.tv_interest);
		initInterestText();
		return headerView;
	}

	private void initInterestText() {
		// Shows the cached interest at once; the placeholder texts are used only when nothing is
		// cached, so a stale analysis stays visible while a new one loads or when offline.
		if (!loadingInterest && !TextUtils.isEmpty(getUid())) {
			String intereString = preferenceUtil.getInterest();

			if (checkNetwork(false)) {
				loadingInterest = true;
				if (TextUtils.isEmpty(intereString)) {
					intereString = "正在分析……";
				}
				HttpRequest request = HttpFactory.getInterest(getActivity(), this, getUid());
				requests.add(request);
			} else {
				if (TextUtils.isEmpty(intereString)) {
					intereString = "没有网络~";
				}
			}
			interestTv.setText(getColorText("兴趣分析：", intereString, R.color.color_sex));
		}
	}

	private void updateHeaderView() {
		User user = getUser();
		if (user != null) {
			avatar = user.getAvatar();
			nameTv.setText(user.getName());
			expectTv.setText(user.getParent_hope());
			// Called from onResume, so the header picks up profile changes made on other screens,
			// and a missing interest analysis is retried.
			imageLoader.displayImage(options, avatar, avatarIv, 1, null);
			if (!interestTextInited) {
				initInterestText();
			}
		}
	}

	/**
	 * Colors only the part after the title: for title "AB" and other "xyz" the text is "ABxyz" and
	 * the span runs from index 2 to 5.
	 */
	public CharSequence getColorText(String titleText, String otherText, int colorRes) {
		String text = new StringBuilder(titleText).append(otherText).toString();
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(colorRes)),
				titleText.length(), text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return style;
	}

	private View initSubscribeHeaderView(ListView lv) {
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_babygrow_header_subscribe, lv, false);
		headerView.findViewById(R.id.layout_readingbooks).setOnClickListener(
				this);
		return headerView;
	}

	private void udpateSubscribeHeaderView(
			StatisticInfo info) {
		// Without server statistics, only the reading time is filled, taken from the first locally
		// stored record and multiplied by 60 000, so a stored 3 becomes 180 000 ms.
		if (info == null) {
			ReadingTimeDAO dao = ReadingTimeDAO
					.getDao(getActivity());
			List<ReadingTimeData> datas = dao.queryAll();
			if (datas != null && !datas.isEmpty()) {
				TextView readingTimeTv = (TextView) headerViewTwo
						.findViewById(R.id.tv_sub_reading_time);
				readingTimeTv.setText(StringUtil.formatStatisticTime(datas
						.get(0).time * 60L * 1000));
			}
		} else {
			TextView todayPaternityTimeTv = (TextView) headerViewTwo
					.findViewById(R.id.tv_sub_time_today_accommpany);
			todayPaternityTimeTv.setText(StringUtil.formatStatisticTime(info.paternitytime));

			// Kept as a field so recordsUploadListener can later update the book count; it stays
			// null until a statistics response has been shown.
			readedbookCountTv = (TextView) headerViewTwo
					.findViewById(R.id.tv_readbook_counts);
			readedbookCountTv.setText(info.countreadbooks + "");

			TextView readingTimeTv = (TextView) headerViewTwo
					.findViewById(R.id.tv_sub_reading_time);
			readingTimeTv.setText(StringUtil.formatStatisticTime(info.readtime));

			TextView totalPaternityTimeTv = (TextView) headerViewTwo
					.findViewById(R.id.tv_sub_parenty_time);
			totalPaternityTimeTv.setText(StringUtil.formatStatisticTime(info.countPaternitytime));
		}
	}

	@Override
	protected void initData() {
		// Relies on items having no more entries than imgRes and clzs, otherwise the loop throws
		// ArrayIndexOutOfBoundsException.
		int len = items.length;
		List<BabyGrowListItem> list = new ArrayList<BabyGrowListItem>(len);
		for (int i = 0; i < len; i++) {
			BabyGrowListItem item = new BabyGrowListItem();
			item.name = items[i];
			item.imageResId = imgRes[i];
			item.attachAct = clzs[i];
			list.add(item);
		}
		adapter.setData(list);
	}

	@Override
	public void showTitleToast(String toast) {
		titleView.setToastText(toast, true);
	}

	@Override
	public void dismissTitleToast() {
		titleView.dissmissToast();
	}

	@Override
	public void onStart(String threadName) {

	}

	@Override
	public void onFinish(boolean success, String respond, HttpType type,
			String threadName) {
		// Any finished request clears the upload guard and stops the spinner, including interest
		// and statistics responses.
		requesting = false;
		swipeRefreshLayout.setRefreshing(false);
		if (type == HttpType.UPLOAD_FAMILY_TIME
				|| type == HttpType.UPLOAD_READING_TIME) {
			getStatisticData();
		}

		// A failed interest request only clears loadingInterest, leaving the current text so a
		// later resume or refresh can retry.
		if (!success) {
			if (type == HttpType.GET_INTEREST) {
				loadingInterest = false;
			}
			return;
		}

		if (type == HttpType.GET_STATISTIC_INFO) {
			StatisticInfoResponse statisticResponse = parse(respond,
					StatisticInfoResponse.class);
			// A response that cannot be parsed falls back to the locally stored reading time,
			// while a parsed response without content leaves the header unchanged.
			if (statisticResponse != null) {
				if (statisticResponse.content != null) {
					udpateSubscribeHeaderView(statisticResponse.content.info);
				}
			} else {
				udpateSubscribeHeaderView(null);
			}

		} else if (type == HttpType.GET_INTEREST) {
			loadingInterest = false;
			ReadingMostContentResponse response = parse(respond,
					ReadingMostContentResponse.class);

			// Only the first entry's growthreview is used; it is cached so the next launch can
			// show it before the network answers.
			if (response != null && response.content != null) {
				List<ReadingContent> contents = response.content.getList();

				if (contents != null && !contents.isEmpty()) {
					interestTextInited = true;
					preferenceUtil.saveInterest(contents.get(0).growthreview);
					interestTv.setText(getColorText("兴趣分析：", contents.get(0).growthreview, R.color.color_sex));
					return;
				}
			}

			interestTv.setText(DEFAULT_INTERST);
		}
	}

	@Override
	public void onCancel(String threadName) {
		requesting = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both the list and header rows report clicks here; views carrying no BabyGrowListItem tag
		// are ignored.
		if (checkNetwork(true)) {
			BabyGrowListItem item = (BabyGrowListItem) view
					.getTag(R.id.attach_data);
			if (item != null) {
				Intent intent = new Intent(getActivity(), item.attachAct);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// The host Activity is told about every click first, if it implements OnFramentListener,
		// before the fragment handles its own view ids.
		Activity act = getActivity();
		if (act instanceof OnFramentListener) {
			OnFramentListener listener = (OnFramentListener) act;
			listener.onFragmentViewClick(v);
		}

		switch (v.getId()) {
		case R.id.iv_doctor:
			Log.e("", "----------儿童医生咨询 。。。");
			Intent intent = new Intent(getActivity(),
					WebViewActivity.class);
			intent.putExtra("WebViewURL","http://h5.yewyw.com/app/chat?b_mark=example_brand&appid=YOUR_APP_ID&os=android");
			intent.putExtra("bannerTitle","儿科医生在线咨询");
			startActivity(intent);
			break;
		case R.id.layout_readingbooks:
			startActivity(new Intent(getActivity(), ReadinRecordActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible it tries another upload; the requesting flag drops
		// the call if one is still pending.
		if (isVisibleToUser) {
			uploadTime(false);
		}
	}

	@Override
	public void onResume() {
		Log.d("", ">>onResume");
		updateHeaderView();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		delayRefreshHandler.removeCallbacks(refreshRunnable);
		// Callbacks are detached before cancel so that a late response does not reach this
		// fragment after its views are gone.
		if (requests != null && !requests.isEmpty()) {
			for (HttpRequest request : requests) {
				request.removeHttpCallback();
				request.cancel();
			}
			requests.clear();
		}
		// Unregisters from the shared ReadingManager, which would otherwise keep a reference to
		// this fragment.
		readingManager.removeRecordsUploadResultListener(recordsUploadListener);
	}

	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// Passing true lets checkNetwork show a message when a manual refresh has no network.
			uploadTime(true);
			if (!interestTextInited) {
				initInterestText();
			}
		}
	};

	private RecordsUploadListener recordsUploadListener = new RecordsUploadListener() {
		@Override
		public void onFinish(boolean success, int newReadedBookSize) {
			// Updates the read-book count as soon as reading records finish uploading, without
			// waiting for the next statistics request.
			if (success && readedbookCountTv != null) {
				readedbookCountTv.setText(newReadedBookSize + "");
			}
		}
	};

}
