/*
 * Grid adapter that shows EntryClassify items through EntryClassifyItemView, loading images with
 * one set of display options built in the constructor. setData swaps in the caller's list and
 * refreshes the grid. setItemWidth fixes the cell size that getView applies to newly created
 * views.
 */
package com.zenvaria.app.readingpen.booyue.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.baike.EntryClassify;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.zenvaria.app.readingpen.booyue.view.EntryClassifyItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class EntryClassifyListAdapter extends BaseAdapter {

	private Context mContext;
	private List<EntryClassify> mList = new ArrayList<EntryClassify>();
	private DisplayImageOptions options;

	private int mItemWidth;
	private int mItemHeight;

	public EntryClassifyListAdapter(Context context) {
		mContext = context;
		options = WrapImageLoader.buildDisplayImageOptions(R.drawable.loading_entry);
	}

	public void setData(List<EntryClassify> list) {
		// A null list is ignored, so the previous data stays in place.
		if (list != null) {
			this.mList = list;
			notifyDataSetChanged();
		}
	}

	public List<EntryClassify> getData() {
		return mList;
	}

	public void setItemWidth(int width) {
		mItemWidth = width;
		// Keeps a 218:126 aspect. The int product is divided as a float and then truncated: width
		// 300 gives 37800 / 218 = 173.39, so the height is 173.
		mItemHeight = (int) (mItemWidth * 126 / 218f);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public EntryClassify getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntryClassifyItemView itemView;
		// Size is set only on new views, so setItemWidth must run before the first getView;
		// recycled views keep the size they were created with.
		if (convertView == null) {
			itemView = new EntryClassifyItemView(mContext);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(mItemWidth, mItemHeight);
			itemView.setLayoutParams(params);
		} else {
			itemView = (EntryClassifyItemView) convertView;
		}

		itemView.setDisplayOptions(options);
		itemView.render(getItem(position));

		return itemView;

	}

}
