/*
 * Grid adapter that shows RecordBook items in their natural sort order as ReadingBookView cells of
 * a set width.
 */
package com.zenvaria.app.readingpen.booyue.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvaria.app.readingpen.booyue.bean.reading.RecordBook;
import com.zenvaria.app.readingpen.booyue.view.ReadingBookView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReadingRecordGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<RecordBook> books = new ArrayList<RecordBook>();
	private int itemWidth;

	public ReadingRecordGridAdapter(Context context) {
		mContext = context;
	}

	public void setBooks(List<RecordBook> list) {
		// A null list is ignored and the old books stay.
		if (list != null) {
			books = list;
			// Sorts the caller's list in place, so the caller also sees the new order.
			Collections.sort(books);
			notifyDataSetChanged();
		}
	}

	public List<RecordBook> getBooks() {
		return books;
	}

	public void setItemWidth(int width) {
		itemWidth = width;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public RecordBook getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ReadingBookView itemView;
		// The width is fixed when a cell is created, so setItemWidth must be called before the
		// grid is first drawn.
		if (convertView == null) {
			itemView = new ReadingBookView(mContext, itemWidth);
		} else {
			itemView = (ReadingBookView) convertView;
		}
		itemView.render(getItem(position), position);
		return itemView;
	}

}
