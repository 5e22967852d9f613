/*
 * Builds a title bar variant from a second layout, holding a left image, a right MyButton and a
 * title. It is set up from the same TitleView attributes as TitleView. The right button's
 * visibility and both buttons' click listener are set directly, while the left image and title go
 * through the setters.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;

public class TitleView1 extends FrameLayout {
	private MyButton rightBtn;
	private ImageView leftBtn;
	private TextView titleTv;

	public TitleView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.common_title_layout1, this);
		rightBtn = (MyButton) findViewById(R.id.right1_btn);
		leftBtn = (ImageView) findViewById(R.id.left1_btn);
		titleTv = (TextView) findViewById(R.id.title1_tv);
		// Reads by position: 1 left image, 0 right image, 2 title, 4 right-button visibility with
		// visible as the default. A missing image gives -1, which the setters skip.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
		int leftImg = typedArray.getResourceId(1, -1);
		int rightImg = typedArray.getResourceId(0, -1);
		String title = typedArray.getString(2);
		typedArray.getString(3);
		boolean rightBtnVisiblity = typedArray.getBoolean(4, true);
		setRightBtnVisibility(rightBtnVisiblity);
		setRightBtnImageRes(rightImg);
		setLeftBtnImageRes(leftImg);
		setTitleText(title);
		typedArray.recycle();
	}
	
	public void setRightBtnImageRes(int res) {
		if(res > 0) {
			getResources().getDrawable(res);
		}
	}
	@SuppressLint("NewApi")
	public void setRightBtnImage(){
	}
	public void setRightBtnVisibility(boolean visible) {
		// INVISIBLE keeps the button's space in the layout.
		rightBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setLeftBtnImageRes(int res) {
		// A resource id of -1 from an unset attribute leaves the layout's image unchanged.
		if(res > 0)
			leftBtn.setImageResource(res);
	}
	public ImageView getLeftImageView(){
		return leftBtn;
	}
	public void setTitleText(String title) {
		titleTv.setText(title);
	}
	
	public void setTitleText(int title) {
		titleTv.setText(title);
	}
	
	public void setRightText(int res){
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// One listener serves both buttons; callers tell them apart by view id.
		rightBtn.setOnClickListener(listener);
		leftBtn.setOnClickListener(listener);
	}
	
	
}
