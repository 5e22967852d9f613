/*
 * Shows a confirm dialog whose message, small note, button labels, cancel-button visibility and
 * message gravity are gathered through setters and applied once onCreate inflates the layout.
 * onCreate also sizes the window. The width is the smaller of 80% of the screen and 280dp. The
 * height is estimated from how many lines the message needs, and four or more lines fall back to
 * wrap-content. Either button dismisses the dialog and then reports which one was pressed to the
 * listener passed at construction, if there is one.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.util.PixelUtil;

public class MyAlertDialog extends IDialog implements View.OnClickListener{
	
	private String positiveText;
	private String negativeText;
	private String message;
	private String smallMessage;
	
	private TextView msgTv;
	private int width;
	private IDialog.OnClickListener listener;
	/**
	 * Applied to the cancel button in initView, so a visibility set through setNegativeButton(int)
	 * hides or shows that button.
	 */
	private int negativeBtnVisibility = View.VISIBLE;
	
	public MyAlertDialog(Context context){
        super(context, R.style.Dialog_Fullscreen);
    }
	
	public MyAlertDialog(Context context, int theme) {
		super(context, theme);
	}
	
	private int gravity = Gravity.CENTER;
	
	public MyAlertDialog(Context context, IDialog.OnClickListener listener) {
		this(context);
		this.listener = listener;
	}

	public void setPositiveButton(String text){
		this.positiveText = text;
	}
	
	public void setNegativeButton(String text){
		this.negativeText = text;
	}
	
	
	/**
	 * This overload takes a View visibility constant rather than a label, and it only takes effect
	 * if called before the dialog is created.
	 */
	public void setNegativeButton(int visibility){
		this.negativeBtnVisibility = visibility;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Context context = getContext();
		setContentView(R.layout.layout_alert_dialog);

		initView();
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		width = Math.min((int)(screenWidth*0.8f), PixelUtil.dp2px(280, getContext()));
		
		
		TextPaint tp = msgTv.getPaint(); 
		
		// message must be set before the dialog is shown, since it is measured here to estimate
		// the height.
		float widthText = tp.measureText(message);
		
		
		// Assumes text fills about 70% of the dialog width; e.g. a width of 840px and a text width
		// of 1000px give (int)(1000/588)+1 = 2 lines.
		int line = (int) (widthText/(width*0.7f))+1 ;
		if(line < 4){
			Drawable background = context.getResources().getDrawable(R.drawable.btn3);
			int minHeight = background.getIntrinsicHeight();
			
			int textSize = PixelUtil.sp2px(20, context);
			minHeight = Math.max(minHeight, textSize);
			
			float lineHeight = msgTv.getLineHeight();
			
			// Every line but the last counts as 1.3 line heights; e.g. 2 lines at a 60px line
			// height give 138px. The button height, 34dp of padding, an optional 20dp for the
			// small message and a final 25% margin are then added.
			int height = (int) (lineHeight*(line*1.3f-0.3f));
			height += minHeight;
			height += PixelUtil.dp2px(34, context);
			if (!TextUtils.isEmpty(smallMessage)) {
				height += PixelUtil.dp2px(20, context);
			}
			height = (int) (height*1.25f);
			setWindow(width, height);
		}else{
			setWindow(width, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		
	}
	
	private void initView() {
		msgTv = (TextView) findViewById(R.id.tv_message);
		msgTv.setGravity(gravity);
		msgTv.setText(message);
		
		TextView btnOk = (TextView) findViewById(R.id.btn_ok);
		if (!TextUtils.isEmpty(positiveText)) {
			btnOk.setText(positiveText);
		}
		
		TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);
		if (!TextUtils.isEmpty(negativeText)) {
			btnCancel.setText(negativeText);
		}
		btnCancel.setVisibility(negativeBtnVisibility);
		
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		if (!TextUtils.isEmpty(smallMessage)) {
			TextView tv = (TextView) findViewById(R.id.tv_small_message);
			tv.setVisibility(View.VISIBLE);
			tv.setText(smallMessage);
		}
	}

	private void setWindow(int width, int height) {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = width;
		lp.height = height;
		window.setAttributes(lp);
	}
	
	/**
	 * 设置内容
	 * @param resId
	 */
	public void setMessage(int resId) {
		// Both the field and the view are updated, so this works before creation (initView reads
		// the field) and while the dialog is showing.
		this.message = getContext().getResources().getString(resId);
		if (null != msgTv) {
			msgTv.setText(resId);
		}
	}
	
	public void setMessage(String msg){
		this.message = msg;
		if (null != msgTv) {
			msgTv.setText(msg);
		}
	}
	
	/**
	 * Unlike setMessage, this and setMessageGrivity only store a value, so they take effect only
	 * if called before the dialog is created.
	 */
	public void setSmallMessage(int resId){
	    this.smallMessage =  getContext().getResources().getString(resId);
	}
	
	public void setSmallMessage(String msg){
		this.smallMessage = msg;
	}
	
	public void setMessageGrivity(int gravity){
		this.gravity = gravity;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes for both buttons before the listener, which may be null, is told which
		// button was pressed.
		dismiss();
		
		switch (v.getId()) {
		case R.id.btn_ok:
			if (null != listener) {
				listener.onClick(this, BUTTON_POSITIVE);
			}
			break;
		case R.id.btn_cancel:
			if (null != listener) {
				listener.onClick(this, BUTTON_NEGATIVE);
			}
			break;
		}
		
	}

}
