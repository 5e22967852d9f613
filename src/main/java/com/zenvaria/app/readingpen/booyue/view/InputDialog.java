/*
 * Text input dialog with title, hint, length limit and two buttons. Setters store configuration in
 * fields, and onCreate then inflates the chosen layout, applies the values in initView and sizes
 * the window. The setters therefore take effect only if called before the dialog is first shown. A
 * button click dismisses the dialog, saves the entered text on OK so getInputText returns it, and
 * reports the button to the IDialog.OnClickListener.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.util.PixelUtil;

public class InputDialog extends IDialog implements android.view.View.OnClickListener {

	private String title;
	private EditText inputEt;
	/**
	 * -1 keeps the input type declared in the layout; only positive values are applied.
	 */
	private int inputType = -1;
	private int negativeBtnVisibility = View.VISIBLE;
	private String text;
	private String hint;
	private String positiveBtnText;
	private String negativeBtnText;
	/**
	 * 0 means no limit; setMaxLength ignores values of 0 or less.
	 */
	private int maxlen;
	private Context context;

	/**
	 * A width of 0 selects automatic sizing in onCreate; height is used only when a width is set.
	 */
	private int width;
	private int height;

	private int layoutResID = R.layout.dialog_inputtext;

	private OnClickListener listener;

	public InputDialog(Context context, OnClickListener listener) {
		super(context, R.style.Dialog_Fullscreen);
		this.listener = listener;
		this.context = context;
	}
	
	public void setHint(String hint){
		this.hint = hint;
	}
	
	public void setInputType(int inputType){
		this.inputType = inputType;
	}
	
	public void setInputText(String text){
		this.text = text;
	}
	
	public String getInputText(){
		return this.text;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setPositiveButton(String text){
		this.positiveBtnText = text;
	}
	
	public void setNegativeButton(String text){
		this.negativeBtnText = text;
	}
	
	public void setNegativeButton(String text, int visibility){
		setNegativeButton(text);
		this.negativeBtnVisibility = visibility;
	}
	
	/**
	 * Overrides Dialog.setContentView to only record the layout. A replacement layout must still
	 * contain tv_title, et_input, btn_ok and btn_cancel.
	 */
	public void setContentView(int layoutResID){
		this.layoutResID = layoutResID;
	}
	
	public void setWidth(int width){
		this.width = width;
	}
	
	public void setHeight(int height){
		this.height = height;
	}
	
	public void setMaxLength(int maxlen){
		if(maxlen > 0){
			this.maxlen = maxlen;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the Dialog version directly because this class's setContentView only stores the
		// ID.
		super.setContentView(layoutResID);
		initView();
		
		Window window = this.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = window.getAttributes();
		if(width == 0){
			int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			// The default size is 80% of the screen width capped at 280 dp, with height width /
			// 1.6: a width of 840 px gives a height of 525 px.
			params.width = Math.min((int) (screenWidth * 0.8f), PixelUtil.dp2px(280, getContext()));
			params.height = (int) (params.width / 1.6f);
		} else {
			params.width = width;
			params.height = height;
		}
		window.setAttributes(params);
		// Clearing these flags lets the window take focus and use the input method, and
		// SOFT_INPUT_STATE_VISIBLE then opens the keyboard when the dialog appears.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private void initView() {
		TextView titleTv = (TextView) this.findViewById(R.id.tv_title);
		if(TextUtils.isEmpty(title)){
			titleTv.setVisibility(View.GONE);
		} else {
			titleTv.setText(title);
		}
		
		inputEt = (EditText) this.findViewById(R.id.et_input);
		inputEt.requestFocus();
		if(inputType > 0){
			inputEt.setInputType(inputType);
		}
		if(!TextUtils.isEmpty(hint)){
			inputEt.setHint(hint);
		}
		if(maxlen > 0){
			InputFilter[] filters={new InputFilter.LengthFilter(maxlen)};
			inputEt.setFilters(filters);
		}
		if(text != null){//先设定Filter再赋值，防止多字符串无限制
			inputEt.setText(text);
			inputEt.setSelection(text.length());
		}
		inputEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Warns when the text length equals the limit, for example on typing the tenth
				// character with maxlen 10.
				if(maxlen > 0 && s.length() == maxlen){
					Toast.makeText(context, R.string.length_reached_limit, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		Button okBtn = (Button) this.findViewById(R.id.btn_ok);
		Button cancelBtn = (Button) this.findViewById(R.id.btn_cancel);
		if(!TextUtils.isEmpty(positiveBtnText)){
			okBtn.setText(positiveBtnText);
		}
		if(!TextUtils.isEmpty(negativeBtnText)){
			cancelBtn.setText(negativeBtnText);
		}
		// Applied every time, so the default VISIBLE shows the cancel button unless
		// setNegativeButton(text, visibility) changed it.
		cancelBtn.setVisibility(negativeBtnVisibility);
		
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Dismisses before dispatching, so the listener runs with the dialog already closed;
		// cancel leaves the stored text as it was.
		this.dismiss();
		switch (v.getId()) {
		case R.id.btn_ok:
			// Saved before the callback so the listener can read it through getInputText.
			this.text = inputEt.getText().toString();
			if(listener != null){
				listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
			}
			break;
		case R.id.btn_cancel:
			if(listener != null){
				listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
			}
			break;

		default:
			break;
		}
	}

}
