/*
 * Two-wheel picker for a province and a city, with both lists read from the local database through
 * DBManager. onCreate finds the wheels and loads provinces from the STATUS table and cities from
 * CITYS for an initial code. It then moves each wheel to the row whose name matches the province
 * and city given at construction. Turning the province wheel reloads the city wheel with that
 * province's code. OK passes the province and the wheel's current city to MyCityListener, and both
 * buttons dismiss the dialog.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.LocationListItem;
import com.zenvaria.app.readingpen.booyue.db.DBManager;
import com.zenvaria.app.readingpen.booyue.util.PixelUtil;
import com.zenvaria.app.readingpen.booyue.widget.wheel.OnWheelChangedListener;
import com.zenvaria.app.readingpen.booyue.widget.wheel.StrericWheelAdapter;
import com.zenvaria.app.readingpen.booyue.widget.wheel.WheelView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ShowCityDialog extends Dialog implements android.view.View.OnClickListener {
	private View btn_cancel;
	private View btn_ok;
	private List<LocationListItem> provincelist;
	private WheelView list_province;
	private WheelView list_city;
	private String province = null;
	private String city = null;
	private List<LocationListItem> cityslist = new ArrayList<LocationListItem>();
	private MyCityListener mMyListener;
	private Context mContext;
	private SQLiteDatabase db;
	private DBManager dbm;
	/**
	 * Index of the row whose name matched; it stays unchanged when no name matches (0 at first),
	 * so by default a wheel starts at its first item.
	 */
	private int provincePosition;
	private int cityPosition;
	/**
	 * The starting city is kept apart from city, which the wheel listeners overwrite, so matching
	 * in initListViewCity still uses the original choice.
	 */
	private String originCity;

	public ShowCityDialog(Context context, MyCityListener myListener, String nowProvince, String nowCity) {
		super(context, R.style.Dialog_Fullscreen);
		mMyListener = myListener;
		mContext = context;
		province = nowProvince;
		city = nowCity;
		originCity = city;
	}

	/**
	 * Must run after onCreate has found both wheels, since it ends by configuring them and loading
	 * the city wheel.
	 */
	public void initListViewProvince(Context context) {
		dbm = new DBManager(context);
		dbm.openDatabase();
		db = dbm.getDatabase();
		provincelist = new ArrayList<LocationListItem>();
		try {
			String sql = "select * from STATUS";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			// The loop reads every row but the last; the row where isLast becomes true is read by
			// the repeated block after the loop.
			while (!cursor.isLast()) {
				String pcode = cursor.getString(cursor.getColumnIndex("STATUSID"));
				String name = cursor.getString(cursor.getColumnIndex("STATUSNAME"));

				LocationListItem myListItem = new LocationListItem();
				myListItem.setName(name.trim());
				myListItem.setPcode(pcode);
				provincelist.add(myListItem);

				if(name.trim().equals(province)){
					provincePosition = cursor.getPosition();
				}
				cursor.moveToNext();
			}
			String pcode = cursor.getString(cursor.getColumnIndex("STATUSID"));
			String name = cursor.getString(cursor.getColumnIndex("STATUSNAME"));

			LocationListItem myListItem = new LocationListItem();
			myListItem.setName(name.trim());
			myListItem.setPcode(pcode);
			provincelist.add(myListItem);
			if(name.trim().equals(province)){
				provincePosition = cursor.getPosition();
			}

		} catch (Exception e) {
		}

		// Each load opens and closes its own database handle, so the two loaders do not share a
		// connection.
		dbm.closeDatabase();
		db.close();

		if(provincelist != null && provincelist.size()>0){
			// province is reset to the first name loaded, and the province wheel listener sets it
			// again whenever the selection changes.
			province = provincelist.get(0).getName();
		}
		list_province.setAdapter(new StrericWheelAdapter(provincelist));
		list_province.setVisibleItems(3);
		// A cyclic wheel wraps around, so its first and last names are neighbours.
		list_province.setCyclic(true);
		list_province.setInterpolator(new AnticipateOvershootInterpolator());
		list_province.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				province = provincelist.get(newValue).getName();
				city = cityslist.get(0).getName();
				
				String code = provincelist.get(newValue).getPcode();
				// Replaces cityslist and the city wheel's adapter with the cities whose STATUSID
				// equals this code.
				initListViewCity(code, mContext);
			}
		});
		initListViewCity("1", context);
	}

	public void initListViewCity(String pcode, Context context) {
		dbm = new DBManager(context);
		dbm.openDatabase();
		db = dbm.getDatabase();
		cityslist = new ArrayList<LocationListItem>();
		try {
			// The code is bound as a query parameter rather than joined into the SQL text.
			String sql = "select * from CITYS where STATUSID=?";
			Cursor cursor = db.rawQuery(sql, new String[] { pcode });
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String cpcode = cursor.getString(cursor.getColumnIndex("CITYSID"));
				String name = cursor.getString(cursor.getColumnIndex("CITYSNAME"));

				LocationListItem myListItem = new LocationListItem();
				myListItem.setName(name.trim());
				myListItem.setPcode(cpcode);
				cityslist.add(myListItem);
				if(name.trim().equals(originCity)){
					cityPosition = cursor.getPosition();
				}
				cursor.moveToNext();

			}
			String cpcode = cursor.getString(cursor.getColumnIndex("CITYSID"));
			String name = cursor.getString(cursor.getColumnIndex("CITYSNAME"));

			LocationListItem myListItem = new LocationListItem();
			myListItem.setName(name.trim());
			myListItem.setPcode(cpcode);
			cityslist.add(myListItem);
			if(name.trim().equals(originCity)){
				cityPosition = cursor.getPosition();
			}
		} catch (Exception e) {

		}

		dbm.closeDatabase();
		db.close();
		
		list_city.setAdapter(new StrericWheelAdapter(cityslist));
		list_city.setCyclic(true);
		list_city.setVisibleItems(3);
		list_city.setInterpolator(new AnticipateOvershootInterpolator());
		list_city.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				city = cityslist.get(newValue).getName();
			}
		});
		
		// Moves to the row that matched originCity in this load or an earlier one.
		list_city.setCurrentItem(cityPosition);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_city);

		btn_cancel = findViewById(R.id.btn_cancel);
		btn_ok = findViewById(R.id.btn_ok);
		list_province = (WheelView) findViewById(R.id.list_province);
		list_city = (WheelView) findViewById(R.id.list_city);

		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		initListViewProvince(getContext());
		// Applied after the province list is loaded, because provincePosition is only known then.
		list_province.setCurrentItem(provincePosition);

		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = window.getAttributes();
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		lp.width = Math.min((int)(screenWidth*0.8f), PixelUtil.dp2px(280, getContext()));
		// Height follows a 1.6:1 ratio; e.g. a 1080px screen at density 3 gives width min(864,
		// 840) = 840 and height 525.
		lp.height = (int) (lp.width/1.6f);
		

		window.setAttributes(lp);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_ok:
			try {

				// The city is read from the wheel's current item at the moment OK is pressed.
				city =cityslist.get(list_city.getCurrentItem()).getName();
				mMyListener.refreshActivity(new String(province.getBytes(), "utf-8"),
						new String(city.getBytes(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			dismiss();
			break;
		}
	}

	/* 点击OK按钮后回调选中的省份和城市 */
	public interface MyCityListener {
		/**
		 * Receives the chosen province and city names when OK is pressed.
		 */
		public void refreshActivity(String province, String city);
	}

}
