/*
 * Abstract adapter contract for book lists. Subclasses render a book, including a decompress
 * state, and size their items. They also forward item clicks, long clicks and update-version
 * clicks to listeners set from outside.
 */
package com.zenvaria.app.readingpen.booyue.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;

public abstract class BooklistAdapter<T> extends SimpleBaseAdapter<T> {

	public BooklistAdapter(Context context) {
		super(context);
	}

	public abstract void render(ReadingBook book);

	public abstract void renderDecompress(ReadingBook book);

	public abstract void setItemWidthAndHeight(int width,int height);

	public abstract void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener);

	public abstract void setOnItemClickListener(AdapterView.OnItemClickListener listener);

	public abstract void setOnUpdateVersionClickListener(View.OnClickListener listener);

	/**
	 * Does nothing here; subclasses override it to refresh the item for one book.
	 */
	public void notifyDataSetChanged(ReadingBook book) {
		
	}

}
