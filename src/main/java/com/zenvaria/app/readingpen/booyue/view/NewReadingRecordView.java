/*
 * Shows one row of a two-column grid of reading records, where each half holds a cover image and a
 * read-count label for one ReadingRecord. render(position, left, right) tags each half with its
 * item index and its record, and it hides any half whose record is null. A cover is reloaded only
 * when its path differs from the one last shown on that side. Clicks on either half go to the
 * adapter's item listener along with that half's index.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.adapter.RecordDetailAdapter;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingRecord;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class NewReadingRecordView extends FrameLayout implements View.OnClickListener {
	private ImageView leftIv;
	private ImageView rightIv;

	private TextView leftTv;
	private TextView rightTv;

	private View leftLayout;
	private View rightLayout;

	private DisplayImageOptions options;
	private WrapImageLoader imageloader;

	private RecordDetailAdapter.OnItemClickListener mListener;

	/**
	 * Last cover path loaded into each side's image, kept so a row that is reused for the same
	 * record skips a reload.
	 */
	private StringBuilder leftImageUrl;
	private StringBuilder rightImageUrl;

	public NewReadingRecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public NewReadingRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NewReadingRecordView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.leftImageUrl = new StringBuilder();
		this.rightImageUrl = new StringBuilder();
		this.imageloader = WrapImageLoader.getInstance(context);
		LayoutInflater.from(context).inflate(R.layout.item_reading_page, this);

		leftIv = (ImageView) findViewById(R.id.iv_left);
		rightIv = (ImageView) findViewById(R.id.iv_right);

		leftTv = (TextView) findViewById(R.id.tv_left_reading_time);
		rightTv = (TextView) findViewById(R.id.tv_right_reading_time);

		leftLayout = findViewById(R.id.layout_left);
		rightLayout = findViewById(R.id.layout_right);
		
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
	}

	/**
	 * Must be set before render, since displayImage passes these options to the loader.
	 */
	public void setDisplayOptions(DisplayImageOptions options) {
		this.options = options;
	}


	public void render(int position, ReadingRecord recordleft, ReadingRecord recordRight) {

		// Row p covers items 2p and 2p+1; e.g. row 3 tags its halves 6 and 7, and onClick later
		// reads those numbers back.
		int posLeft = position * 2;
		leftLayout.setTag(posLeft);
		rightLayout.setTag(posLeft + 1);
		render(recordleft, true, leftLayout, leftIv, leftTv);
		render(recordRight, false, rightLayout, rightIv, rightTv);

	}

	private void render(ReadingRecord record, boolean left, View layout,
			ImageView iv, TextView tv) {
		int visiblity = View.VISIBLE;
		if (null == record) {
			// INVISIBLE rather than GONE keeps the empty half's space in the layout.
			visiblity = View.INVISIBLE;
		} else {
			displayImage(record, left, iv);
			setTimes(record, tv);
		}

		tv.setVisibility(visiblity);
		layout.setVisibility(visiblity);
		// The record is stored under a separate key so that the Integer index tag set in the
		// public render stays in place for onClick; a null record replaces any stale one.
		layout.setTag(R.id.attach_data, record);
	}


	private void displayImage(ReadingRecord record, boolean left, ImageView iv) {
		StringBuilder sb = left ? leftImageUrl : rightImageUrl;
		String path = record.getCoverpath();
		// If the path matches the last one, the image already shows it and nothing is reloaded;
		// otherwise the builder's contents are swapped for the new path.
		if (!sb.toString().equals(path)) {
			int oldSize = sb.length();
			if (oldSize == 0) {
				sb.insert(0, path);
			} else {
				sb.replace(0, oldSize, path);
			}
			imageloader.displayImage(options, sb.toString(), iv, 1, null);
		}
	}

	private void setTimes(ReadingRecord record, TextView tv) {
		int times = record.getReadTimes();
		String format = getResources().getString(R.string.reading_times2);
		tv.setText(String.format(format, times));
		int resId = R.drawable.reading_time_bg;
		// A record marked first gets the highlighted background only if it has been read at least
		// once.
		if (record.isFirst() && times > 0) {
			resId = R.drawable.reading_time_bg_first;
		}
		tv.setBackgroundResource(resId);
	}

	public void setOnItemClickListener(RecordDetailAdapter.OnItemClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if(mListener != null){
			// The tag read here is the Integer item index set in render, and this row is passed as
			// the first argument.
			mListener.onItemClick(this, v, (Integer)v.getTag());
		}
	}

}
