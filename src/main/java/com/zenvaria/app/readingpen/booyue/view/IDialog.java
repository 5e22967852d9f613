/*
 * Base dialog carrying a string tag and an arbitrary extra object. One IDialog.OnClickListener can
 * use them to tell several dialogs apart and to read data attached to them.
 */
package com.zenvaria.app.readingpen.booyue.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class IDialog extends Dialog {
	
	private String tag;
	private Object extra;

	public IDialog(Context context) {
		super(context);
	}

	public IDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public IDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public String getTag() {
		return this.tag;
	}
	
	public void setExtra(Object obj){
		this.extra = obj;
	}
	
	public Object getExtra(){
		return this.extra;
	}
	

	public interface OnClickListener {
		
		/**
		 * which carries a DialogInterface button constant, BUTTON_POSITIVE or BUTTON_NEGATIVE in
		 * InputDialog.
		 */
		public void onClick(IDialog dialog, int which);
	}

}
