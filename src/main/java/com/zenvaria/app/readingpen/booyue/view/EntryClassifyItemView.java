/*
 * List cell showing a category image and name. render loads the image only when the path differs
 * from the last rendered one. Re-rendering a reused cell with the same entity therefore does not
 * restart the fade-in load.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.baike.EntryClassify;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class EntryClassifyItemView extends FrameLayout{
	
	private ImageView iv;
	private TextView tv;
	
	private WrapImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/**
	 * Starts as "", so a first entity with an empty path loads nothing, while a null path differs
	 * and is passed on.
	 */
	private String url = "";
	
	public EntryClassifyItemView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		imageLoader = WrapImageLoader.getInstance(getContext());
		
		LayoutInflater.from(getContext()).inflate(R.layout.item_entryclassify, this);
		iv = (ImageView) this.findViewById(R.id.cover_img);
		tv = (TextView) this.findViewById(R.id.cover_text);
	}
	
	public void render(EntryClassify entity){
		String imageUrl = entity.getPath();
		if(!TextUtils.equals(url, imageUrl)){
			// Null options, when setDisplayOptions was never called, make WrapImageLoader use its
			// transparent defaults.
			imageLoader.displayImage(options, imageUrl, iv, 1, null);
		}
		tv.setText(entity.getName());
		url = imageUrl;
	}
	
	
	public void setDisplayOptions(DisplayImageOptions options){
		this.options = options;
	}
}
