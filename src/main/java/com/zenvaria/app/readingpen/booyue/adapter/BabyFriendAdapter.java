/*
 * Binds one row per friend, showing avatar, display name, age, sex and reading count, plus a
 * delete control. The name falls back to the username when the baby name is empty. Age is
 * formatted from the birthday or shown as the unknown text. A tap on the delete control passes the
 * row position to the listener set through setItemActionButtonClickListener, if one is set.
 */
package com.zenvaria.app.readingpen.booyue.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.babygrow.Friend;
import com.zenvaria.app.readingpen.booyue.util.StringUtil;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class BabyFriendAdapter extends SimpleBaseAdapter<Friend> implements View.OnClickListener {
    private WrapImageLoader imageLoader;
    private DisplayImageOptions options_avatar;
    private String unknown;
    private String readcountFormat;
    private String ageFormat;

    /**
     * The avatar options and format strings are resolved once here, so each bind only formats
     * values.
     */
    public BabyFriendAdapter(Context context) {
        super(context);
        imageLoader = WrapImageLoader.getInstance(context);
        options_avatar = WrapImageLoader.buildDisplayImageOptions(R.drawable.loading_big);
        unknown = context.getString(R.string.unknown);
        readcountFormat = context.getString(R.string.reading_times3);
        ageFormat = context.getString(R.string.age_foramt);
    }

    @Override
    public int getItemResource() {
        return R.layout.baby_friend_adapter;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        Friend item = getItem(position);

        convertView.setTag(R.id.attach_data, item);

        ImageView friendIv = (ImageView) holder.getView(R.id.iv_friend_avatar);
        TextView friendNameTv = (TextView) holder.getView(R.id.tv_friend_name);
        TextView friendAgeTv = (TextView) holder.getView(R.id.tv_friend_age);
        TextView friendSexTv = (TextView) holder.getView(R.id.tv_friend_sex);
        TextView readCountTv = (TextView) holder.getView(R.id.tv_friend_reading_count);

        String imageUrl = item.getAvatar();
        imageLoader.displayImage(options_avatar, imageUrl, friendIv, 1, null);

        String friendName = item.getBabyname();
        if (TextUtils.isEmpty(friendName)) {
            friendName = item.getUsername();
        }
        friendNameTv.setText(friendName);

        // A negative result from StringUtil is shown as the unknown text. Zero or more goes
        // through ageFormat; for example, a result of 3 is passed as its single argument.
        String ageStr = unknown;
        int age = StringUtil.getAgeWithBirthdayString(item.getBirthday());
        if (age >= 0) {
            ageStr = String.format(ageFormat, age);
        }
        friendAgeTv.setText(ageStr);

        friendSexTv.setText(StringUtil.getSex(item.getSex()));

        String readCountStr = String.format(readcountFormat, item.getRead_count());
        readCountTv.setText(readCountStr);

        View view = holder.getView(R.id.iv_del_friend);
        // The position is written again on every bind, so a recycled delete control reports the
        // row it now shows rather than one it showed earlier.
        view.setTag(position);
        view.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the boxed position set in getItemView; without a listener the click is
        // ignored.
        int position = (Integer) v.getTag();
        if (itemActionButtonClickListener != null) {
            itemActionButtonClickListener.onActionButtonClickListener(position);
        }
    }

    private OnItemActionButtonClickListener itemActionButtonClickListener;

    public void setItemActionButtonClickListener(OnItemActionButtonClickListener itemActionButtonClickListener) {
        this.itemActionButtonClickListener = itemActionButtonClickListener;
    }

    public interface OnItemActionButtonClickListener {
        void onActionButtonClickListener(int position);
    }
}
