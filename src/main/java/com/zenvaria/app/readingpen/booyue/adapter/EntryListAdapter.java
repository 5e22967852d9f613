/*
 * List adapter that alternates two EntryItemView layouts by position and renders Entry items with
 * shared display options whose placeholders all use loading_big.
 */
package com.zenvaria.app.readingpen.booyue.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.baike.Entry;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.zenvaria.app.readingpen.booyue.view.EntryItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class EntryListAdapter extends BaseAdapter {

	private List<Entry> entryList = new ArrayList<Entry>();
	private Context mContext;
	private DisplayImageOptions options;

	public EntryListAdapter(Context context) {
		mContext = context;
		options = WrapImageLoader.buildDisplayImageOptions(R.drawable.loading_big, R.drawable.loading_big,
				R.drawable.loading_big);
	}

	public void setEntryList(List<Entry> list) {
		// The list is stored as given, not copied, and getCount reads its size directly, so it
		// must not be null.
		entryList = list;
		notifyDataSetChanged();
	}
	
	public List<Entry> getEntryList(){
		return entryList;
	}

	@Override
	public int getCount() {
		return entryList.size();
	}

	@Override
	public Entry getItem(int position) {
		return entryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Even positions get type 1 and odd ones type 0: position 0 gives (0+1)%2 = 1, and
		// position 1 gives 2%2 = 0.
		return ((position + 1) % 2 == 0) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntryItemView itemView;
		if (convertView == null) {
			int type = getItemViewType(position);
			itemView = new EntryItemView(mContext, type);
		} else {
			// The list view passes back only views of the same type, so a recycled view already
			// has the right layout and only needs new data.
			itemView = (EntryItemView) convertView;
		}

		itemView.setDisplayOptions(options);
		itemView.render(getItem(position));
		return itemView;
	}

}
