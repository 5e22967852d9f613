/*
 * Dialog with the full-screen style that shows an image loaded from a URL and a version string.
 * setImageRes and setVersionText only store values. They must therefore be called before the
 * dialog is first shown, when onCreate binds them to the views and sizes the window.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.util.PixelUtil;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;

public class AboutDialog extends Dialog {
	
	private String version;
	private String imageUrl;
	private WrapImageLoader imageloader;
	
	
	public AboutDialog(Context context) {
		super(context, R.style.Dialog_Fullscreen);
		this.imageloader = WrapImageLoader.getInstance(context);
	}
	
	public void setImageRes(String url){
		this.imageUrl = url;
	}
	
	public void setVersionText(String text){
		this.version = text;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_about_dialog);
		initView();
		
		Window window = this.getWindow(); 
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = window.getAttributes();
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		// Width is 90% of the screen, capped at 300 dp: on a 1080 px screen where 300 dp is 900
		// px, 972 exceeds 900, so 900 is used.
		params.width = Math.min((int)(screenWidth * 0.9f), PixelUtil.dp2px(300, getContext()));
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}
	
	private void initView(){
		ImageView iv = (ImageView) this.findViewById(R.id.iv_user_avatar);
		// Uses the loader's default options, sample size 1 (full resolution) and no listener.
		this.imageloader.displayImage(imageUrl, iv, 1, null);
		
		TextView tv = (TextView) this.findViewById(R.id.tv_app_version);
		tv.setText(version);
	}

}
