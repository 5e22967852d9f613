/*
 * Adapter that lays ReadingRecord items out two per row in NewReadingRecordView rows. getCount
 * returns the row count, and getView turns row index r into record indices 2r and 2r+1. setRecords
 * also flags the earliest-sorting record as first. A click listener set on the adapter is handed
 * to every row view.
 */
package com.zenvaria.app.readingpen.booyue.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingRecord;
import com.zenvaria.app.readingpen.booyue.view.NewReadingRecordView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordDetailAdapter extends BaseAdapter {
	private Context context;
	private List<ReadingRecord> records = new ArrayList<ReadingRecord>();
	private int itemWidth;
	private int itemHeight;
	private OnItemClickListener mListener;

	public RecordDetailAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return computeRowCount();
	}

	/**
	 * Rounds size/2 up: 5 records give 3 rows, 4 give 2, and an empty list gives 0.
	 */
	private int computeRowCount() {
		int rowCount = 0;
		// 条目的个数
		int size = records.size();

		if (size > 0) {
			if (size % 2 == 0) {
				rowCount = size / 2;
			} else {
				// 取整 + 1
				rowCount = size / 2 + 1;
			}
		}

		return rowCount;
	}

	public void setRecords(List<ReadingRecord> list) {
		if (list != null) {
			records = list;
			int size = records.size();

			// The sort runs on a copy, so records keeps the caller's order. The copy holds the
			// same objects, so setFirst also marks the record that sorts first within records.
			List<ReadingRecord> sortedList = new ArrayList<ReadingRecord>(size);
			for (int i = 0; i < size; i++) {
				sortedList.add(list.get(i));
			}
			Collections.sort(sortedList);

			if (size > 0) {
				sortedList.get(0).setFirst(true);
			}

			// 通知adapter更新界面
			notifyDataSetChanged();
		}
	}

	public void setItemWidth(int width) {
		itemWidth = width;
		// Height is half the width; for example, width 600 gives 300.
		itemHeight = (int) (itemWidth * 1 / 2f);
	}

	public List<ReadingRecord> getRecords() {
		return records;
	}

	@Override
	public ReadingRecord getItem(int position) {
		// Takes a record index, not a row index; getView doubles the row index first.
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewReadingRecordView itemView;
		if (convertView == null) {
			itemView = new NewReadingRecordView(context);
			// Without a set width, the first new row uses the parent's width with a 0.55 ratio,
			// and storing it makes later rows match. For example, a parent 800 wide gives 800 x
			// 440.
			if (itemWidth == 0) {
				itemWidth = parent.getWidth();
				itemHeight = (int) (itemWidth * 0.55f);
			}
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemHeight);
			itemView.setLayoutParams(params);
		} else {
			itemView = (NewReadingRecordView) convertView;
		}

		// Each row shows two records; the right one may be missing on the last row
		int pos = position * 2;
		ReadingRecord left = getItem(pos);
		ReadingRecord right = (pos + 1 < records.size()) ? getItem(pos + 1) : null;
		itemView.render(position, left, right);
		itemView.setOnItemClickListener(mListener);

		return itemView;
	}

	public interface OnItemClickListener {
		void onItemClick(ViewGroup parent, View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}
}
