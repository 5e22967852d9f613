/*
 * Shows friends' reading books as a cover plus a name. The base adapter supplies the row and a
 * holder that looks up its child views by id.
 */
package com.zenvaria.app.readingpen.booyue.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;

public class FriendReadingRecordAdapter extends SimpleBaseAdapter<ReadingBook> {

	private int itemWidth;
	private int itemHeight;
	private WrapImageLoader imageloader;

	public FriendReadingRecordAdapter(Context context) {
		super(context);
		imageloader = WrapImageLoader.getInstance(context);
	}

	public void setItemWidth(int width) {
		itemWidth = width;
	}

	public void setItemHeight(int height) {
		itemHeight = height;
	}

	@Override
	public int getItemResource() {
		return R.layout.item_friend_reading_record;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {

		ReadingBook book = getItem(position);

		ImageView coverIv = (ImageView) holder.getView(R.id.iv_coverImg);
		TextView nameTv = (TextView) holder.getView(R.id.tv_book_name);
		// The image area is resized on every call, so new values from setItemWidth and
		// setItemHeight also reach recycled rows.
		View view = holder.getView(R.id.image_layout);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = itemWidth;
		params.height = itemHeight;
		view.setLayoutParams(params);

		String path = book.getCoverpath();
		String prePath = (String) coverIv.getTag();
		// The cover's tag remembers the path last requested for this ImageView, so a recycled row
		// showing the same book skips reloading the image.
		if (!TextUtils.equals(path, prePath)) {
			coverIv.setTag(path);
			imageloader.displayImage(path, coverIv, 1, null);
		}
		nameTv.setText(book.getName());

		return convertView;
	}

}
