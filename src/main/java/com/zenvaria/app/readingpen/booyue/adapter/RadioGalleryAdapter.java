/*
 * Gallery adapter for radio channels that draws one channel as selected. setSelected records the
 * position, and getView highlights that row and also moves a MyGallary parent's focus to it.
 * changeIfSelectedIsInMiddle picks between two highlight backgrounds, depending on whether the
 * given position equals the selected one. The holder's selected and disSelected read the adapter's
 * inMiddle and context fields.
 */
package com.zenvaria.app.readingpen.booyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.radio.RadioChannel;
import com.zenvaria.app.readingpen.booyue.widget.MyGallary;

import java.util.ArrayList;
import java.util.List;

public class RadioGalleryAdapter extends BaseAdapter {

	private Context mContext;
	private List<RadioChannel> mChannels = new ArrayList<RadioChannel>();
	/**
	 * -1 means no channel is selected, since no position can match it.
	 */
	private int selectedPosition = -1;
	private ViewHolder selectedVh;

	private boolean inMiddle;

	public RadioGalleryAdapter(Context context) {
		mContext = context;
	}

	public void setChannels(List<RadioChannel> channels) {
		if (channels != null) {
			mChannels = channels;
			notifyDataSetChanged();
		}
	}

	public List<RadioChannel> getChannels() {
		return mChannels;
	}

	public void setSelected(int position) {
		if (selectedVh != null) {
			selectedVh.selected();
		}
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public void changeIfSelectedIsInMiddle(int position) {
		// inMiddle is true only when the given position is the selected one; the refresh then
		// redraws the selected row with pai_hov instead of pai.
		inMiddle = selectedPosition == position;
		notifyDataSetChanged();
	}

	public int getSelected() {
		return selectedPosition;
	}

	@Override
	public int getCount() {
		return mChannels.size();
	}

	@Override
	public RadioChannel getItem(int position) {
		return mChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gallery_channel, parent, false);
			vh.textView = (TextView) convertView.findViewById(R.id.tv_channel_name);
			vh.rootView = convertView;
			// The holder kept in the tag lets recycled views skip findViewById.
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.render(getItem(position));

		// Every row is set to selected or not selected, because a recycled view may still carry
		// the other state.
		if (selectedPosition == position) {
			if(parent instanceof MyGallary){
				MyGallary gallary = (MyGallary)parent;
				gallary.setFocusPosition(position);
			}
			vh.selected();
		} else {
			vh.disSelected();
		}

		return convertView;
	}

	private class ViewHolder {

		TextView textView;
		View rootView;

		public void render(RadioChannel channel) {
			textView.setText(channel.getName());
		}

		public void selected() {
			rootView.setBackgroundResource(inMiddle ? R.drawable.pai_hov : R.drawable.pai);
			textView.setTextColor(mContext.getResources().getColor(android.R.color.white));
			// Only the selected channel's text can take focus; disSelected turns focus off again.
			textView.setFocusable(true);
			textView.setFocusableInTouchMode(true);
		}

		public void disSelected() {
			rootView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
			textView.setFocusable(false);
		}

	}

}
