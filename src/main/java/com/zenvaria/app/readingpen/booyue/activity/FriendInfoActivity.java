/*
 * Shows a friend's profile and the books they read recently. initBase sizes the horizontal list
 * items from the screen width and reads the Friend passed under EXTRA_FRIEND. initUI needs both of
 * those, and it fills the profile fields, using fallback text where values are missing. initData
 * asks the server for the friend's recent reading, and onFinish, as the HttpCallback, hands the
 * parsed list to the adapter and switches the empty-state view.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.adapter.FriendReadingRecordAdapter;
import com.zenvaria.app.readingpen.booyue.bean.babygrow.Friend;
import com.zenvaria.app.readingpen.booyue.bean.babygrow.RecentReadContent;
import com.zenvaria.app.readingpen.booyue.bean.babygrow.RecentReadResponse;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.util.PixelUtil;
import com.zenvaria.app.readingpen.booyue.util.StringUtil;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.zenvaria.app.readingpen.booyue.widget.HorizontalListView;

import java.util.List;

public class FriendInfoActivity extends BaseActivity implements HttpCallback{
	
	/**
	 * Empty-state views: the progress bar shows while loading; on failure or an empty list it is
	 * hidden and the icon and text appear, while a non-empty list hides the whole container.
	 */
	private View emptyView, emptyIv, emptyProBar, emptyTv;
	private WrapImageLoader imageloader;
	private FriendReadingRecordAdapter adapter;
	public static final String EXTRA_FRIEND = "friend";
	private Friend friend;
	/**
	 * Item height in pixels, computed in initBase and reused in initUI to size the recent-read
	 * section.
	 */
	private int scrollItemHeight;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_friend_info;
	}

	@Override
	public void initBase() {
		imageloader = WrapImageLoader.getInstance(getApplicationContext());
		adapter = new FriendReadingRecordAdapter(this);
		// Three items fit across the screen, each narrowed by 15dp, and the height keeps a 3:4
		// width-to-height ratio; e.g. a 1080px width with dp2px(15)=45 gives items 360-45 = 315px
		// wide and 315*4/3 = 420px high.
		int scrollItemWidth = getResources().getDisplayMetrics().widthPixels / 3 - PixelUtil.dp2px(15,this);
		scrollItemHeight = (int) (scrollItemWidth * 4 / 3f);
		adapter.setItemWidth(scrollItemWidth);
		adapter.setItemHeight(scrollItemHeight);
		// Read here, before initUI and initData dereference it; a missing extra leaves friend
		// null.
		friend = (Friend) getIntent().getSerializableExtra(EXTRA_FRIEND);
	}

	@Override
	public void initUI() {
		emptyView = findViewById(R.id.emptyView);
		emptyIv = findViewById(R.id.iv_empty);
		emptyProBar = findViewById(R.id.progressBar_empty);
		emptyTv = findViewById(R.id.tv_empty);
		
		final String unknown = getString(R.string.unknown);
		final String empty = getString(R.string.empty_content);
		
		HorizontalListView scrollView = (HorizontalListView) findViewById(R.id.scroll_friend_reading_record);
		//根据Item的高度来设置最近阅读布局的高度
		View layout_recent_read = findViewById(R.id.layout_recent_read);
		ViewGroup.LayoutParams params = layout_recent_read.getLayoutParams();
		// Adds 30dp to the item height, e.g. 420px plus dp2px(30).
		params.height = scrollItemHeight+PixelUtil.dp2px(30,this);
		layout_recent_read.setLayoutParams(params);
		scrollView.setAdapter(adapter);
		
		//下面设置好友信息
		ImageView iv_friend_avatar = (ImageView) findViewById(R.id.iv_friend_avatar);
		TextView tv_friend_name = (TextView) findViewById(R.id.tv_friend_name);
		TextView tv_friend_nickname = (TextView) findViewById(R.id.tv_friend_nickname);
		TextView tv_friend_age = (TextView) findViewById(R.id.tv_friend_age);
		TextView tv_friend_sex = (TextView) findViewById(R.id.tv_friend_sex);
		TextView tv_friend_birthday = (TextView) findViewById(R.id.tv_friend_birth);
		TextView tv_friend_address = (TextView) findViewById(R.id.tv_friend_address);
		TextView tv_friend_parent_hope = (TextView) findViewById(R.id.tv_friend_parent_hope);
		TextView tv_friend_sign = (TextView) findViewById(R.id.tv_friend_sign);
		imageloader.displayImage(friend.getAvatar(), iv_friend_avatar, 1, null);
		tv_friend_name.setText(friend.getUsername());
		String nickname = friend.getBabyname();
		if (TextUtils.isEmpty(nickname)) {
			nickname = friend.getUsername();
		}
		tv_friend_nickname.setText(nickname);
		String sex = friend.getSex();
		sex = StringUtil.getSex(sex);
		tv_friend_sex.setText(sex);
		String birthday = friend.getBirthday();
		birthday = StringUtil.formatDateStringToString(birthday);
		// The formatted birthday is replaced by the unknown text when it is empty or the all-zero
		// date; the age below is then computed from that replaced text.
		if ("0000-00-00".equals(birthday) || TextUtils.isEmpty(birthday)) {
			birthday = unknown;
		} 
		tv_friend_birthday.setText(birthday);
		String age = unknown;
		int tempAge = StringUtil.getAgeWithBirthdayString(birthday);
		// A negative age from StringUtil keeps the unknown text.
		if (tempAge >= 0) {
			age = String.valueOf(tempAge);
		}
		tv_friend_age.setText(age);
		String address = unknown;
		// A space follows the province only when a province exists: province "A" with no city
		// yields "A ", city "B" alone yields "B", and both empty keeps the unknown text.
		if (!TextUtils.isEmpty(friend.getProvince()) || !TextUtils.isEmpty(friend.getCity())) {
			address = (TextUtils.isEmpty(friend.getProvince()) ? "" : friend.getProvince() + " ")
					+ (TextUtils.isEmpty(friend.getCity()) ? "" : friend.getCity());
		}
		tv_friend_address.setText(address);
		String parent_hope = friend.getParent_hope();
		// The literal "null", in any letter case, counts as missing; the parent hope then falls
		// back to the empty-content text, while the signature below is left blank.
		if (TextUtils.isEmpty(parent_hope) || "null".equalsIgnoreCase(parent_hope)) {
			parent_hope = empty;
		}
		tv_friend_parent_hope.setText(parent_hope);
		String sign = friend.getSignature();
		if (TextUtils.isEmpty(sign) || sign.equalsIgnoreCase("null")) {
			sign = "";
		}
		tv_friend_sign.setText(sign);
	}

	@Override
	public void initData() {
		if (checkNetwork(true)) {
			// The request is kept in the inherited requests list, and the reply arrives in
			// onFinish tagged GET_RECENT_READ.
			HttpRequest request = HttpFactory.getRecentRead(this,this,friend.getUid());
			requests.add(request);
		}
	}

	@Override
	public void initListener() {
	}

	@Override
	public void onStart(String threadName) {
	}

	@Override
	public void onFinish(boolean success, String respond, HttpType type, String threadname) {
		// Set only when a non-null list is found; every other outcome, including other request
		// types or a parse returning null, falls through to the failure display below.
		boolean dataOK = false;
		if (HttpType.GET_RECENT_READ == type) {
			RecentReadResponse recentRead = parse(respond, RecentReadResponse.class);
			if (recentRead != null) {
				RecentReadContent content = recentRead.getContent();
				if (content != null) {
					List<ReadingBook> list = content.getRecentlyViewList();
					if (list != null) {
						dataOK = true;
						// An empty list still counts as valid data and shows the empty message;
						// the adapter receives the list either way.
						if (list.isEmpty()) {
							emptyProBar.setVisibility(View.INVISIBLE);
							emptyIv.setVisibility(View.VISIBLE);
							emptyTv.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
						}
						adapter.setData(list);
					}
				}
			}
				
		}
		if (!dataOK) {
			emptyProBar.setVisibility(View.INVISIBLE);
			emptyIv.setVisibility(View.VISIBLE);
			emptyTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCancel(String threadname) {
	}

}
