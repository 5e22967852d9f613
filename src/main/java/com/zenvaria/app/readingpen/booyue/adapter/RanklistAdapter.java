/*
 * Leaderboard adapter for StarBaby entries. Each row shows a rank badge, avatar, name, age, sex
 * and read count, plus an add-friend button. The adapter itself listens to that button and
 * forwards clicks to the listener set by setOnActionButtonClickListener. That listener can read
 * the baby from the button's attach_data tag and the row position from its plain tag.
 */
package com.zenvaria.app.readingpen.booyue.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.babygrow.StarBaby;
import com.zenvaria.app.readingpen.booyue.util.StringUtil;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.zenvaria.app.readingpen.booyue.view.MyTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class RanklistAdapter extends SimpleBaseAdapter<StarBaby> implements View.OnClickListener {

	private WrapImageLoader imageLoader;
	private DisplayImageOptions options = WrapImageLoader.buildDisplayImageOptions(R.drawable.loading_big);
	private View.OnClickListener mClickListener;
	private String ageFormat;

	public RanklistAdapter(Context context) {
		super(context);
		imageLoader = WrapImageLoader.getInstance(context);
		ageFormat = context.getString(R.string.age_foramt);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_ranklist;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		StarBaby babyInfo = getItem(position);
		// The row carries its StarBaby under attach_data, so code holding only the view can reach
		// its data.
		convertView.setTag(R.id.attach_data, babyInfo);

		ImageView avatarIv = (ImageView) holder.getView(R.id.iv_rank_item_avatar);

		MyTextView orderTv = (MyTextView) holder.getView(R.id.tv_rank_order);

		TextView nameTv = (TextView) holder.getView(R.id.tv_rank_name);
		TextView ageTv = (TextView) holder.getView(R.id.tv_rank_age);

		TextView sexTv = (TextView) holder.getView(R.id.tv_rank_sex);

		TextView readcountTv = (TextView) holder.getView(R.id.tv_rank_readcount);

		View addFriendBtn = holder.getView(R.id.iv_add_friend);
		addFriendBtn.setTag(R.id.attach_data, babyInfo);
		addFriendBtn.setTag(position);

		// A baby whose id equals the current user's uid is treated as a friend, so users never see
		// an add button on their own entry. INVISIBLE keeps the button's space, so the row layout
		// does not shift.
		if (babyInfo.isFriend() || TextUtils.equals(babyInfo.getBabyid(), MyApplication.mUser.getUid())) {
			babyInfo.setFriend(true);
			addFriendBtn.setVisibility(View.INVISIBLE);
		} else {
			addFriendBtn.setVisibility(View.VISIBLE);
			addFriendBtn.setOnClickListener(this);
		}

		String sex = StringUtil.getSex(babyInfo.getSex());
		sexTv.setText(sex);

		int age = StringUtil.getAgeWithBirthdayString2(babyInfo.getBirthday());
		ageTv.setText(String.format(ageFormat, age));

		int bgRes = R.drawable.icon_rank_other;
		// Only the top row gets the first-place badge. The shown number is one-based, so position
		// 0 reads 1.
		if (position == 0) {
			bgRes = R.drawable.icon_rank_first;
		}

		orderTv.setBackgroundResource(bgRes);
		orderTv.setText(position + 1 + "");

		String name = babyInfo.getName();
		// Falls back to the user name when the baby has no name.
		if (TextUtils.isEmpty(name)) {
			name = babyInfo.getUserName();
		}
		nameTv.setText(name);

		String format = context.getString(R.string.reading_times3);
		String readcountStr = String.format(format, babyInfo.getReadcount());
		readcountTv.setText(readcountStr);

		String avatar = babyInfo.getCoverpath();
		String preAvatar = (String) avatarIv.getTag();
		// The avatar's tag holds the last requested path, so recycled rows with the same avatar
		// skip reloading it.
		if (!TextUtils.equals(avatar, preAvatar)) {
			avatarIv.setTag(avatar);
			imageLoader.displayImage(options, avatar, avatarIv, 1, null);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before a listener is set are dropped.
		if (mClickListener != null) {
			mClickListener.onClick(v);
		}
	}

	public void setOnActionButtonClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

}
