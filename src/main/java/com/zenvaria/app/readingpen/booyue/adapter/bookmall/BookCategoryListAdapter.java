/*
 * Shows book categories as icons with titles, but never more than six entries, however many the
 * data holds. Each item view carries its BookCate under R.id.attach_data, so code that holds the
 * view can read it back. Every icon is set to the square given by setIconSize, so call that before
 * views are bound, because the field starts at zero. The icon's own tag stores the image path it
 * last loaded, so binding a recycled view to the same path again skips a second load.
 */
package com.zenvaria.app.readingpen.booyue.adapter.bookmall;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.adapter.SimpleBaseAdapter;
import com.zenvaria.app.readingpen.booyue.bean.reading.BookCate;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;

public class BookCategoryListAdapter extends SimpleBaseAdapter<BookCate> {

	private int size;//显示的图片宽高
	private WrapImageLoader imageLoader;
	public BookCategoryListAdapter(Context ctx){
		super(ctx);
		imageLoader=WrapImageLoader.getInstance(ctx);
	}
	
	public void setIconSize(int size){
		this.size=size;
	}

	@Override
	public int getCount() {
		// Caps the count at six: with 10 categories the adapter reports 6, and with 4 it reports
		// 4.
		return Math.min(super.getCount(), 6);
	}
	
	@Override
	public int getItemResource() {
		return R.layout.item_bookcategory_list;
	}

	@Override
	public View getItemView(int position, View convertView,
			SimpleBaseAdapter.ViewHolder holder) {
		BookCate cate=getItem(position);
		convertView.setTag(R.id.attach_data, cate);
		ImageView iconImg = (ImageView) holder.getView(R.id.iv_book_cate);
		TextView nameTv = (TextView) holder.getView(R.id.tv_book_cate_name);
		
		renderImageView(cate, iconImg);
		nameTv.setText(cate.getTitle());
		
		//设置icon的宽高
		ViewGroup.LayoutParams params=iconImg.getLayoutParams();
		params.width=size;
		params.height=size;
		iconImg.setLayoutParams(params);
		
		return convertView;
	}
	
	/**
	 * 渲染ImageView
	 * @param cate
	 * @param imageView
	 */
	private void renderImageView(final BookCate cate,final ImageView imageView){
		String target="";
		Object tagObj=imageView.getTag();
		if(tagObj!=null){
			target=tagObj.toString();
		}
		// Loads only when the path differs from the one stored in the tag. The tag is updated
		// first, so the next bind of this view to the same path does nothing.
		if(!TextUtils.equals(target, cate.getNewpath())){
			target=cate.getNewpath();
			imageView.setTag(target);
			imageLoader.displayImage(cate.getNewpath(), imageView, 1, null);
		}
	}
}
