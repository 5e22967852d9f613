/*
 * Message dialog whose text and gravity may be set before or after showing. Values are held in
 * fields and applied by initView when the window is attached, after onCreate has inflated the
 * layout. The String setter and setTextGravity also update the view directly once it exists.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;

public class CustomDialog extends Dialog {
	
	private TextView msgTv;
	private String message;
	private int mGravity = Gravity.LEFT;

	public CustomDialog(Context context) {
		super(context, R.style.Dialog_Fullscreen);
	}
	
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_dialog);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs after onCreate, so tv_message is already inflated.
		this.initView();
	}
	
	public void setMessage(int resId){
		// Only stores the text; it reaches the view on the next attach.
		this.message = this.getContext().getResources().getString(resId);
	}
	
	public void setMessage(String msg){
		this.message = msg;
		if(msgTv != null){
			msgTv.setText(msg);
		}
	}
	
	private void initView(){
		msgTv = (TextView) this.findViewById(R.id.tv_message);
		msgTv.setText(message);
		msgTv.setGravity(mGravity);
	}
	
	public void setTextGravity(int gravity){
		this.mGravity = gravity;
		if(msgTv != null){
			msgTv.setGravity(gravity);
		}
	}
}
