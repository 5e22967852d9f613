/*
 * Shows books as a grid of covers, each with a title and a score image. Each cover box is as wide
 * as setItemWidth says and taller by the fixed 1024:768 ratio. Each item view carries its
 * ReadingBook under R.id.attach_data, so code that holds the view can read it back. The cover is
 * requested from the image loader on every bind, without checking the path that was shown before.
 */
package com.zenvaria.app.readingpen.booyue.adapter.bookmall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.adapter.SimpleBaseAdapter;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;

public class BookListAdapter extends SimpleBaseAdapter<ReadingBook> {

	/**
	 * Height over width: a cover 300 pixels wide gets (int)(300 * 1.3333334) = 400 pixels of
	 * height.
	 */
	private static final float HW_SCALE=(1024.f/768);//书本高宽比
	
	private int width;//显示的宽度
	private WrapImageLoader imageLoader;
	public BookListAdapter(Context ctx){
		super(ctx);
		imageLoader=WrapImageLoader.getInstance(ctx);
	}
	
	public void setItemWidth(int width){
		this.width=width;
	}

	@Override
	public int getItemResource() {
		return R.layout.item_book_recommend_list_item;
	}

	@Override
	public View getItemView(int position, View convertView,
			SimpleBaseAdapter.ViewHolder holder) {
		ReadingBook book=getItem(position);
		convertView.setTag(R.id.attach_data, book);
		ImageView coverIv = (ImageView) holder.getView(R.id.iv_coverImg);
		TextView bookNameTv = (TextView) holder.getView(R.id.tv_book_name);
		ImageView scoreIv = (ImageView) holder.getView(R.id.iv_score);

		// Truncates the score to an int and uses it as the drawable level of the score image; a
		// score of 3.7 shows level 3, while 0 or any negative score shows level 5.
		int score = (int) book.getScore();
		if(score<=0){
			score = 5;
		}
		scoreIv.setImageLevel(score);
		imageLoader.displayImage(book.getCoverpath(), coverIv, 1, null);
		bookNameTv.setText(book.getTitle());
		
		//设置封面的宽高
		View mImgLayout = holder.getView(R.id.image_layout);
		ViewGroup.LayoutParams params=mImgLayout.getLayoutParams();
		params.width=width;
		params.height=(int) (width*HW_SCALE);
		mImgLayout.setLayoutParams(params);
		return convertView;
	}
}
