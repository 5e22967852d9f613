/*
 * Item view for a book list showing a cover sized from the width the caller passes, the book name
 * and a formatted read count. A tag image appears only on the item at position 0, and only when
 * that book has been read. render can be called again on the same view, and it loads a new cover
 * only when the path changes.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.reading.RecordBook;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;

public class ReadingBookView extends FrameLayout {


	private ImageView coverIv;
	private TextView nameTv;
	private TextView timesTv;
	private ImageView firstTagIv;
	/**
	 * Path currently shown in coverIv; it starts empty so the first render loads a cover.
	 */
	private String imagePath = "";

	private String format;
	private WrapImageLoader imageLoader;

	private int width;

	public ReadingBookView(Context context, int itemWidth) {
		super(context);
		this.width = itemWidth;
		init(context);
	}

	private void init(Context context) {
		this.format = getResources().getString(R.string.reading_times);
		this.imageLoader = WrapImageLoader.getInstance(context);
		LayoutInflater.from(context).inflate(R.layout.item_book_list_layout,
				this);
		coverIv = (ImageView) findViewById(R.id.iv_coverImg);
		nameTv = (TextView) findViewById(R.id.tv_book_name);
		timesTv = (TextView) findViewById(R.id.tv_read_times);
		firstTagIv = (ImageView) findViewById(R.id.iv_favorite_tag);
		View imageLayout = findViewById(R.id.image_layout);
		ViewGroup.LayoutParams lp = imageLayout.getLayoutParams();
		lp.width = width;
		// Keeps a 13:18 cover ratio; e.g. an item width of 130px gives a height of 180px.
		lp.height = (int) (width * 18 / 13f);
		imageLayout.setLayoutParams(lp);
	}

	public void render(RecordBook recordBook, int position) {
		if (imagePath != recordBook.getCoverpath()) {
			imagePath = recordBook.getCoverpath();
			imageLoader.displayImage(imagePath, coverIv, 1, null);
		}
		nameTv.setText(recordBook.getBookname());
		timesTv.setText(String.format(format, recordBook.getReadcount()));
		// 显示收藏标记.
		if (position == 0 && Integer.parseInt(recordBook.getReadcount()) > 0) {
			firstTagIv.setVisibility(View.VISIBLE);
		} else {
			firstTagIv.setVisibility(View.INVISIBLE);
		}
	}

}
