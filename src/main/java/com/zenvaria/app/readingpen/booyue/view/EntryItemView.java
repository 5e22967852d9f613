/*
 * List cell for an entry with title, publish time, summary and picture, in one of two layouts. The
 * constructor's type picks the layout, and render fills the views, reloading the picture only when
 * its path differs from the previous render. Options set through setDisplayOptions go to
 * WrapImageLoader, which substitutes its defaults when they are null.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.baike.Entry;
import com.zenvaria.app.readingpen.booyue.util.StringUtil;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class EntryItemView extends FrameLayout {

	private TextView titleTv;
	private TextView timeTv;
	private TextView summarizeTv;
	private ImageView imageIv;
	
	private WrapImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private String url = "";
	
	//0 two  1 one
	public EntryItemView(Context context, int type) {
		super(context);
		init(type);
	}

	private void init(int type) {
		imageLoader = WrapImageLoader.getInstance(getContext());
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Type 0 inflates the "two" layout and every other value inflates the "one" layout. Both
		// layouts must contain all four IDs looked up below.
		if(type == 0){
			inflater.inflate(R.layout.item_entrylist_two, this);
		} else {
			inflater.inflate(R.layout.item_entrylist_one, this);
		}
		
		titleTv = (TextView) this.findViewById(R.id.tv_title);
		timeTv = (TextView) this.findViewById(R.id.tv_time);
		summarizeTv = (TextView) this.findViewById(R.id.tv_summarize);
		imageIv = (ImageView) this.findViewById(R.id.iv_image);
	}

	public void setDisplayOptions(DisplayImageOptions options){
		this.options = options;
	}
	
	public void render(Entry entry){
		String imageUrl = entry.getPicpath();
		// Skips the reload when the same picture is rendered again, as in a recycled cell showing
		// the same entry.
		if(!TextUtils.equals(url, imageUrl)){
			imageLoader.displayImage(options, imageUrl, imageIv, 1, null);
		}
		url = imageUrl;
		
		titleTv.setText(entry.getTitle());
		// A publish time of 0 or less shows as an empty string.
		timeTv.setText(StringUtil.formatTime(entry.getPubTime()));
		summarizeTv.setText(entry.getContent());
	}
	
}
