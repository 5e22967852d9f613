/*
 * Shows a dialog with a three-row cyclic wheel of strings above a progress and status area, and
 * tells a caller-supplied listener which of two buttons closed it. Callers may supply the list and
 * load state before or after the dialog is created. setHopes and setStatus always store their
 * values, but initWheel and initStatus only touch views once onCreate has found them. initView
 * then replays the stored list and status. After a button press, getText returns the string under
 * the wheel's current position.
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
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.util.PixelUtil;
import com.zenvaria.app.readingpen.booyue.widget.wheel.OnWheelChangedListener;
import com.zenvaria.app.readingpen.booyue.widget.wheel.WheelAdapter;
import com.zenvaria.app.readingpen.booyue.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class ShowParentHopeDialog extends IDialog implements OnWheelChangedListener, View.OnClickListener{
	private WheelView hopeWheel;
	/**
	 * Starts with one empty string, so the wheel has an item and getText has something to return
	 * before setHopes supplies a list.
	 */
	private List<String> hopes =  new ArrayList<String>();
	private View layout_progress,progressBar;
	private TextView tv;
	/**
	 * Kept so that initView can apply a status that was set before the views existed.
	 */
	private LoadStatus status = LoadStatus.Loading;
	private com.zenvaria.app.readingpen.booyue.view.IDialog.OnClickListener listener;

	public enum LoadStatus{
		Failed,
		Success,
		Loading;
	}
	
	public ShowParentHopeDialog(Context context,com.zenvaria.app.readingpen.booyue.view.IDialog.OnClickListener listener) {
		super(context, R.style.Dialog_Fullscreen);
		this.listener = listener;
		hopes.add("");
	}
	
	public void setHopes(List<String> hopes,LoadStatus status){
		// A non-empty list overrides the passed status with Success. A null or empty list keeps
		// the old list and applies the passed status unchanged, so setHopes(null, Failed) shows
		// the failure text.
		if(hopes != null && !hopes.isEmpty()){
			status = LoadStatus.Success;
			// The caller's list is kept by reference, and the adapter reads this field on every
			// call.
			this.hopes = hopes;
		}
		initWheel();
		setStatus(status);
	}
	
	public void setStatus(LoadStatus status){
		this.status = status;
		initStatus(status);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_parent_hope);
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
		hopeWheel = (WheelView) findViewById(R.id.wheel_hope);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		layout_progress = findViewById(R.id.layout_progress);
		progressBar = findViewById(R.id.progressBar);
		tv = (TextView) findViewById(R.id.tv_remind);
		initWheel();
		// Set only after every view is found, so earlier setStatus calls were skipped; the next
		// line applies the stored status.
		init = true;
		initStatus(status);
	}
	private boolean init;
	private void initStatus(LoadStatus status){
		// Before initView the view fields are still null, so the status is only stored.
		if(!init)return;
		switch (status) {
		// Hides just the spinner and leaves the progress layout showing the message; the wheel's
		// visibility is not changed here.
		case Failed:
			progressBar.setVisibility(View.INVISIBLE);
			tv.setText("获取父母期望失败！");
			break;
		case Success:
			hopeWheel.setVisibility(View.VISIBLE);
			layout_progress.setVisibility(View.INVISIBLE);
			break;
		case Loading:
			tv.setText("正在加载……");
			break;
		}
	}

	private void initWheel() {
		// Returns early while the wheel view does not exist yet, so setHopes may run before
		// onCreate; initView calls this again later.
		if(hopes == null || hopes.isEmpty() || hopeWheel == null)return;
		hopeWheel.setAdapter(new WheelAdapter(){
			@Override
			public int getMaximumLength() {
				return 10;
			}

			@Override
			public int getItemsCount() {
				return hopes.size();
			}

			@Override
			public String getItem(int index) {
				return hopes.get(index);
			}
		});
		hopeWheel.setVisibleItems(3);
		hopeWheel.setCyclic(true);
		hopeWheel.addChangingListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		
	}

	@Override
	public void onClick(View v) {
		// Dismisses before notifying, so the listener runs on a closed dialog but can still read
		// getText from the wheel.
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

	public String getText() {
		return hopes.get(hopeWheel.getCurrentItem());
	}

}
