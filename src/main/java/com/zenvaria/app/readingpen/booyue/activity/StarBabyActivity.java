/*
 * Fetches the current star baby from the server, shows its profile, and links to the ranking list.
 * initBase gets the image loader, initUI sizes the avatar area and finds the text views, and
 * initData sends the request. onFinish either fills the info layout through updateUI or shows a
 * fixed placeholder in the empty view and hides its progress bar.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.babygrow.StarBaby;
import com.zenvaria.app.readingpen.booyue.bean.babygrow.StarBabyContent;
import com.zenvaria.app.readingpen.booyue.bean.babygrow.StarBabyResponse;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.util.StringUtil;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.zenvaria.app.readingpen.booyue.view.ProgressTextEmptyView;

public class StarBabyActivity extends BaseActivity implements HttpCallback {

	private WrapImageLoader imageLoader;
	private View infoLayout;
	private TextView nameTv;
	private TextView ageTv;
	private TextView sexTv;
	private TextView readCountTv;
	private TextView growJudgeTv;
	private ProgressTextEmptyView emptyView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_star_baby;
	}

	@Override
	public void initBase() {
		imageLoader = WrapImageLoader.getInstance(this);
	}

	@Override
	public void initUI() {
		emptyView = (ProgressTextEmptyView) findViewById(R.id.emptyView);
		infoLayout = findViewById(R.id.layout_info);

		View avatarLayout = findViewById(R.id.layout_avatar);
		ViewGroup.LayoutParams params = avatarLayout.getLayoutParams();
		// The avatar area is 65% of the screen width, with width divided by 1.16 for the height.
		// On a 1080 px wide screen that gives 702 by 605 px (702 / 1.16 = 605.17, truncated by the
		// cast).
		int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.65f);
		int height = (int) (width / 1.16f);
		params.width = width;
		params.height = height;
		avatarLayout.setLayoutParams(params);

		nameTv = (TextView) findViewById(R.id.tv_star_baby_name);
		ageTv = (TextView) findViewById(R.id.tv_star_baby_age);
		sexTv = (TextView) findViewById(R.id.tv_star_baby_sex);
		readCountTv = (TextView) findViewById(R.id.tv_star_baby_readcount);
		growJudgeTv = (TextView) findViewById(R.id.tv_star_baby_grow_judge);
	}

	private void updateUI(StarBaby starBaby) {
		final String emptyStr = getString(R.string.empty_content);

		// Swaps the empty view for the info layout before the fields are filled.
		emptyView.setVisibility(View.GONE);
		infoLayout.setVisibility(View.VISIBLE);

		// 昵称
		String name = starBaby.getName();
		// An empty name leaves the view's existing text in place.
		if (!TextUtils.isEmpty(name)) {
			nameTv.setText(starBaby.getName());
		}

		// 年龄
		int age = StringUtil.getAgeWithBirthdayString2(starBaby.getBirthday());
		String ageStr = "" + age;
		// A negative age from the birthday parser shows the empty-content placeholder instead of a
		// number.
		if (age < 0) {
			ageStr = emptyStr;
		}
		ageTv.setText(ageStr);

		// 性别
		String sex = starBaby.getSex();
		// "1" maps to female and "2" to male; any other value, null included, shows the secret
		// label.
		if (TextUtils.equals("1", sex)) {
			sex = getString(R.string.female);
		} else if (TextUtils.equals("2", sex)) {
			sex = getString(R.string.male);
		} else {
			sex = getString(R.string.secret);
		}
		sexTv.setText(sex);

		// 阅读量
		int readCount = starBaby.getReadcount();
		// A count of zero leaves the text view unchanged rather than formatting zero.
		if (readCount != 0) {
			readCountTv.setText(String.format(getString(R.string.times), readCount));
		}

		// 成长评语
		String growJudge = starBaby.getGrowcomment();
		// The literal string "null", in any letter case, is treated as empty too.
		if (TextUtils.isEmpty(growJudge) || "null".equalsIgnoreCase(growJudge)) {
			growJudge = emptyStr;
		}
		CharSequence growJudgeChar = getGrowJudgeColorString(growJudge);
		growJudgeTv.setText(growJudgeChar);

		// 头像
		ImageView iv = (ImageView) findViewById(R.id.iv_star_baby_avatar);
		imageLoader.displayImage(starBaby.getCoverpath(), iv, 1, null);
	}

	private CharSequence getGrowJudgeColorString(String growJudge) {
		String format = getString(R.string.format_grow_judge);
		String formatStr = String.format(format, growJudge);
		// Colors the characters from index 5 up to 5 plus the comment length, so the formatted
		// text must place the comment right after its first five characters. A four-character
		// comment colors indexes 5 through 8, with the end bound of 9 exclusive.
		int len = 5;
		return StringUtil.getColorString(formatStr, len, len + growJudge.length(),
				Color.parseColor("#b780c9"));
	}

	@Override
	public void initData() {
		if (checkNetwork(true)) {
			// The request is built with the application context rather than this activity.
			HttpRequest request = HttpFactory.getStarBaby(getApplicationContext(), this);
			requests.add(request);
		}
	}

	@Override
	public void initListener() {
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.btn_enter_ranklist).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The switch handles only btn_enter_ranklist; every other id, left_btn included, is left
		// to super.onClick.
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_enter_ranklist:
			startActivity(RankListActivity.class);
			break;
		}
	}

	@Override
	public void onStart(String threadName) {

	}

	@Override
	public void onFinish(boolean success, String respond, HttpType type, String threadName) {
		// Logs the success flag and the whole response at error level on every result.
		Log.e("StarBabyActivity", "----success = " + success + "  " + respond);

		StarBabyResponse response = parse(respond, StarBabyResponse.class);
		boolean setEmptyText = true;
		if (response != null) {
			StarBabyContent content = response.getContent();
			if (content != null) {
				StarBaby baby = content.getStar();
				if (baby != null) {
					setEmptyText = false;
					updateUI(baby);
				}
			}
		}

		// The same path covers an unparsable response, missing content and a missing star entry.
		if (setEmptyText) {
			emptyView.setEmptyText("哦~位置空缺，赶紧让你的宝宝抢第一！");
			emptyView.setProgressBarVisibility(false);
		}
	}

	@Override
	public void onCancel(String threadName) {

	}

}
