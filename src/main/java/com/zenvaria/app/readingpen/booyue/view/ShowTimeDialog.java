/*
 * Shows a date picker made of three cyclic wheels for year, month and day, covering the current
 * year and the ten years before it and never going past today. It tells a caller-supplied listener
 * which button closed it. The constructor stores the starting date, and onCreate reads today's
 * Calendar to build the wheels. onChanged rebuilds the month and day wheels whenever the year or
 * month wheel moves, so the days fit the month and stop at today. Each wheel position is an index
 * counted from that wheel's minimum. getDate and getDateString turn the indexes back into a date
 * after a button press.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.util.PixelUtil;
import com.zenvaria.app.readingpen.booyue.widget.wheel.OnWheelChangedListener;
import com.zenvaria.app.readingpen.booyue.widget.wheel.WheelAdapter;
import com.zenvaria.app.readingpen.booyue.widget.wheel.WheelView;

import java.util.Calendar;

public class ShowTimeDialog extends IDialog implements OnWheelChangedListener, View.OnClickListener{
	private WheelView yearWheel,monthWheel,dayWheel;
	private int maxYear;
	private int year;
	private int minYear;
	private int month;
	private int day;
	/**
	 * One-based month of today, unlike Calendar.MONTH.
	 */
	private int todayMonth;
	private int todayDay;
	private com.zenvaria.app.readingpen.booyue.view.IDialog.OnClickListener listener;
	
	public ShowTimeDialog(Context context,int year,int month,int day,com.zenvaria.app.readingpen.booyue.view.IDialog.OnClickListener listener) {
		super(context, R.style.Dialog_Fullscreen);
		// These are one-based values (month 1 to 12) and should lie in the range built in
		// initView, because each wheel is positioned at value - min.
		this.year = year;
		this.month = month;
		this.day = day;
		this.listener = listener;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_time);
		initView();
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = window.getAttributes();
		int w = getContext().getResources().getDisplayMetrics().widthPixels;
		//280 is the max width
		lp.width = Math.min((int)(w * 0.8f),PixelUtil.dp2px(280, getContext()));
		lp.height = (int) (lp.width / 1.6f);
		window.setAttributes(lp);
	}
	
	private void initView(){
		yearWheel = (WheelView) findViewById(R.id.list_year);
		monthWheel = (WheelView) findViewById(R.id.list_month);
		dayWheel = (WheelView) findViewById(R.id.list_day);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		Calendar  c = Calendar.getInstance();
		maxYear = c.get(Calendar.YEAR);
		todayMonth = c.get(Calendar.MONTH) + 1;
		todayDay = c.get(Calendar.DAY_OF_MONTH);
		// If the current year is Y, the year wheel lists Y-10 to Y, which is eleven items.
		minYear = c.get(Calendar.YEAR) - 10;
		initWheelView(yearWheel, maxYear, minYear, year);
		// In the current year the month wheel ends at today's month.
		if(year == maxYear)initWheelView(monthWheel,todayMonth,1,month);
		else initWheelView(monthWheel,12,1,month);
		initMonthDay(year, month, day);
		
	}
	
	/**
	 * Item i shows min + i. For example, min 1 and max 12 give 12 items, and value 5 selects index
	 * 4.
	 */
	private void initWheelView(final WheelView wheel,final int max,final int min,int value){
		wheel.setAdapter(new WheelAdapter(){
			@Override
			public int getMaximumLength() {
				return 4;
			}

			@Override
			public int getItemsCount() {
				return max - min + 1;
			}

			@Override
			public String getItem(int index) {
				return String.valueOf(min + index);
			}
		});
		wheel.setVisibleItems(3);
		wheel.setCyclic(true);
		wheel.setCurrentItem(value - min);
		wheel.addChangingListener(this);
	}
	
	/**
	 * 判断是否闰年
	 * 
	 * @param year
	 * @return
	 */
	public static boolean isLeapYear(int year) {
		// Gregorian rule: a year divisible by 100 is a leap year only if it is also divisible by
		// 400.
		return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only year and month changes are handled, because moving the day wheel never changes the
		// range of any wheel.
		switch(wheel.getId()){
		case R.id.list_month:{
			// Rebuilds the day wheel for the newly chosen month, keeping the current one-based day
			// number as the target.
			int y = minYear + yearWheel.getCurrentItem();
			int m = monthWheel.getCurrentItem();
			int d = dayWheel.getCurrentItem() + 1;
			initMonthDay(y, m + 1, d);
			break;
		}
		case R.id.list_year:{
			// Rebuilds the day wheel first, then the month wheel. In the current year, a month
			// after todayMonth falls back to 1: if today is in month 4 and month 9 is selected,
			// month 1 is chosen. Other years list all twelve months.
			int y = minYear + newValue;
			int m = monthWheel.getCurrentItem();
			int d = dayWheel.getCurrentItem();
			initMonthDay(y, m + 1, d + 1);
			if(y == maxYear){
				int m2 = m + 1;
				int dest = m2>todayMonth ? 1 : m2;
				initWheelView(monthWheel,todayMonth,1,dest);
			}else initWheelView(monthWheel,12,1,m + 1);
			break;
		}
		}
	}
	
	private void initMonthDay(int year,int month,int dest){
		// Seven months get 31 days, February gets 28 or 29, and the rest 30. In the current year
		// and month the limit is today's day, so no future date is offered.
		int max = 30;
		switch(month){
		case 1:case 3:case 5:case 7:case 8:case 10:case 12:
			max = 31;break;
		case 2:
			max = isLeapYear(year) ? 29 : 28;
			break;
		}
		if(year == maxYear && month == todayMonth){
			max = todayDay;
		}
		initWheelView(dayWheel, max, 1, dest);
	}
	
	public Calendar getDate(){
		Calendar c = Calendar.getInstance();
		// Only the date fields are set, so the hour, minute and second keep the current time from
		// Calendar.getInstance.
		c.set(Calendar.YEAR, minYear + yearWheel.getCurrentItem());
		// Calendar.MONTH is zero-based, matching the wheel index
		c.set(Calendar.MONTH, monthWheel.getCurrentItem());
		c.set(Calendar.DAY_OF_MONTH, dayWheel.getCurrentItem()+1);
		return c;
	}
	
	public String getDateString(){
			int y = minYear + yearWheel.getCurrentItem();
			int m = monthWheel.getCurrentItem() + 1;
			int d = dayWheel.getCurrentItem() + 1;
			// Parts are not zero-padded, so month 3 and day 7 appear as -3-7.
			return String.valueOf(y)+"-"+m+"-"+d;
	}


	@Override
	public void onClick(View v) {
		// Dismisses before notifying, so the listener can still read getDate and getDateString
		// from the wheels.
		dismiss();
		switch (v.getId()) {
		case R.id.btn_cancel:
			if(listener != null) listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
			break;

		case R.id.btn_ok:
			if(listener != null) listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
			break;
		}
	}
}
