/*
 * List adapter for the user center with two row kinds, chosen by each item's type. Type 0 is a
 * label-and-value row, optionally with an arrow, and type 1 is a sex picker built from a radio
 * group. getView inflates and binds a fresh row on each call, and the sex row reports the user's
 * choice through OnSexChangeListener. Each returned row is tagged with its item.
 */
package com.zenvaria.app.readingpen.booyue.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.UsercenterItem;

import java.util.ArrayList;
import java.util.List;

public class UserCenterListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<UsercenterItem> items;
	private OnSexChangeListener listener;

	public UserCenterListViewAdapter(Context context) {
		mContext = context;
		items = new ArrayList<UsercenterItem>();
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<UsercenterItem> list) {
		if (list != null) {
			items = list;
		}
		// Refreshes even when the list is null, keeping the old items.
		notifyDataSetChanged();
	}

	public List<UsercenterItem> getData() {
		return items;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Item types must be 0 or 1 to fit the two view types declared above.
		return getItem(position).getType();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public UsercenterItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UsercenterItem item = getItem(position);
		if (getItemViewType(position) == 0) {
			// A new row is inflated on every call, so no state from an earlier item carries over.
			convertView = inflater.inflate(R.layout.item_usercenter, parent, false);

			TextView leftTv = (TextView) convertView.findViewById(R.id.tv_left);
			TextView rightTv = (TextView) convertView.findViewById(R.id.tv_right);

			leftTv.setText(item.getLeftText());
			rightTv.setText(item.getRightText());
			rightTv.setTextColor(item.getRightTextColor());

			if (item.isEditable()) {
				Drawable drawableRight = mContext.getResources().getDrawable(R.drawable.arrow_next);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first.
				drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
				rightTv.setCompoundDrawables(null, null, drawableRight, null);
			} else {
				rightTv.setCompoundDrawables(null, null, null, null);
			}

		} else if (getItemViewType(position) == 1) {
			convertView = inflater.inflate(R.layout.item_usercenter_sex, parent, false);

			TextView leftTv = (TextView) convertView.findViewById(R.id.tv_left);
			leftTv.setText(item.getLeftText());

			String sex = item.getRightText();
			RadioGroup rg = (RadioGroup) convertView.findViewById(R.id.rg_sex);
			RadioButton rb = (RadioButton) rg.findViewWithTag(sex);
			// When no button's tag matches the stored sex, male is checked.
			if (rb != null) {
				rb.setChecked(true);
			} else {
				((RadioButton) rg.findViewById(R.id.rb_male)).setChecked(true);
			}

			// The listener is attached after the initial check above, so only the user's own
			// change calls onSexChange.
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (listener != null) {
						RadioButton rb = (RadioButton) group.findViewById(checkedId);
						// Each radio button's tag holds its sex value. The same tag is used above
						// to find the button to check.
						listener.onSexChange(rb.getTag().toString());
					}
				}
			});
		}

		// The item is stored as the row's tag, so code holding only the row view can read it.
		convertView.setTag(getItem(position));
		return convertView;
	}

	public void setOnSexChangeListener(OnSexChangeListener listener) {
		this.listener = listener;
	}

	public interface OnSexChangeListener {
		void onSexChange(String sex);
	}

}
