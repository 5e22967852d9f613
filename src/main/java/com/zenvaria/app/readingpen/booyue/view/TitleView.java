/*
 * Builds a title bar from an inflated layout with left and right image buttons and a title, set up
 * from XML attributes. Beneath them sits an orange strip holding one scrolling line of text. The
 * constructor always creates that strip, but setToastText shows it only while showToastTv is true.
 * A shown toast moves the strip down by its own height from the bar's bottom, past the bar because
 * child clipping is off. Unless it is told to stick, the strip moves back after holdTime.
 * dissmissToast moves it up by its height.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.util.PixelUtil;
import com.zenvaria.app.readingpen.booyue.widget.MarqueeView;

/**
 * 
 * @see #setShowToastTv(boolean)
 */
public class TitleView extends FrameLayout {
	private MarqueeView marqueeView;
	private boolean showToastTv;
	private boolean hasAddToastTv;
	/**
	 * Milliseconds the toast stays out. With the default, it moves in over 0–400 ms, holds until
	 * 1400 ms and returns by 1800 ms.
	 */
	private long holdTime = 1000;
	private AnimationSet set;
	
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.common_title_layout, this);
		rightBtn = (ImageView) findViewById(R.id.right_btn);
		leftBtn = (ImageView) findViewById(R.id.left_btn);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setFocusable(true);
		// Values are read by position in the TitleView styleable array: 0 right image, 1 left
		// image, 2 title, 4 right-button visibility (default visible), 5 toast strip (default
		// off). A missing image gives -1, which the setters ignore.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
		int leftImg = typedArray.getResourceId(1, -1);
		int rightImg = typedArray.getResourceId(0, -1);
		String title = typedArray.getString(2);
		boolean rightBtnVisiblity = typedArray.getBoolean(4, true);
		boolean showToastTv = typedArray.getBoolean(5, false);
		// Always runs, so the strip and toastTv exist after construction even when the attribute
		// is false.
		setShowToastTv(showToastTv);
		setRightBtnVisibility(rightBtnVisiblity);
		setRightBtnImageRes(rightImg);
		setLeftBtnImageRes(leftImg);
		setTitleText(title);
		typedArray.recycle();
	}
	
	public void setRightBtnImageRes(int res) {
		if(res > 0)
			rightBtn.setImageResource(res);
	}
	
	public void setLeftBtnImageRes(int res) {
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
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		rightBtn.setOnClickListener(listener);
		leftBtn.setOnClickListener(listener);
	}
	
	public void setRightBtnVisibility(boolean visible) {
		// INVISIBLE keeps the button's space in the layout.
		rightBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setLiftBtnVisibility(boolean visible) {
		leftBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * 显示提示文字
	 * @param resId
	 */
	public void setToastText(int resId) {
		setToastText(getResources().getString(resId));
	}
	
	/**
	 * 提示文字可见性
	 */
	public boolean isShowToastTv() {
		return showToastTv;
	}
	
	/**
	 * 是否显示toast文字框
	 * @param showToastTv
	 */
	public void setShowToastTv(boolean showToastTv){
		this.showToastTv = showToastTv;
		// The strip is created only on the first call; later calls just change the flag.
		if(!hasAddToastTv){
			hasAddToastTv = true;
			marqueeView = new MarqueeView(getContext());
			marqueeView.setClipChildren(false);
			marqueeView.setClipToPadding(false);
			marqueeView.setSpeed(6);
			int padding = PixelUtil.dp2px(10.f, getContext());
			int paddingTop = PixelUtil.dp2px(15.f, getContext());
			marqueeView.setPadding(padding, paddingTop, padding, padding);
			marqueeView.setBackgroundColor(getResources().getColor(R.color.color_orange));
			toastTv = new MyTextView(getContext());
			toastTv.setSingleLine();
			toastTv.setTextColor(Color.WHITE);
			toastTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			marqueeView.addView(toastTv, tvParams);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM;
			params.setMargins(0, 0, 0, PixelUtil.dp2px(10, getContext()));
			// Index 0 puts the strip under the inflated title views, and gravity BOTTOM places it
			// at the bar's lower edge.
			addView(marqueeView, 0, params);
			setClipChildren(false);
		}
	}
	
	private void initAnimation(boolean stick){
		// The set shares one interpolator, and its translations add. The in-move reaches +1 of the
		// strip's height, and the out-move, starting after holdTime + 400 ms, adds -1, so the net
		// end offset is 0.
		set = new AnimationSet(true);
		TranslateAnimation AnimIn = getTransAnim(0,  1, 400 , 0);
		if(!stick){
			TranslateAnimation AnimOut = getTransAnim(0, -1, 400, holdTime + 400);
			set.addAnimation(AnimOut);
		}
		set.addAnimation(AnimIn);
		set.setFillEnabled(true);
		set.setFillAfter(true);
	}
	
	private TranslateAnimation getTransAnim(float fromYDelta,float toYDelta,long duration,long startOffset){
		// Only Y moves, in multiples of the strip's own height, and fill-after keeps the end
		// position.
		TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,fromYDelta,Animation.RELATIVE_TO_SELF,toYDelta);
		trans.setDuration(duration);
		trans.setStartOffset(startOffset);
		trans.setFillEnabled(true);
		trans.setFillAfter(true);
		return trans;
	}
	
	public void setHoldTime(long timeMillis){
		this.holdTime = timeMillis;
		// Always rebuilds a non-sticky set, replacing any sticky one.
		initAnimation(false);
	}
	
	public void setToastText(String toast){
		setToastText(toast, false);
	}

	/**
	 * 显示提示字符串<br>
	 * 
	 * @param toast
	 * @param stick 是否一直停留
	 */
	public void setToastText(String toast, boolean stick) {
		if(showToastTv){
			marqueeView.setVisibility(VISIBLE);
			// Clearing first restarts the motion from the strip's laid-out position when toasts
			// come one after another.
			marqueeView.clearAnimation();
			toastTv.setText(toast);
			// The set is built only once. The stick argument therefore takes effect on the first
			// call only, and later calls reuse the stored set until setHoldTime replaces it.
			if(set == null)initAnimation(stick);
			marqueeView.startAnimation(set);
			marqueeView.startMarquee();
		}
	}
	
	/**
	 * 隐藏提示字符串<br>
	 * 
	 */
	public void dissmissToast() {
		// Starts at once and, with fill-after, leaves the strip one height above its laid-out
		// place.
		TranslateAnimation AnimOut = getTransAnim(0, -1, 400, 0);
		marqueeView.startAnimation(AnimOut);
	}
	
	private TextView titleTv, toastTv;
	private ImageView rightBtn, leftBtn;

	public void setTitleTextSize(int size) {
		// The size is in pixels, not sp.
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
