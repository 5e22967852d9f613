/*
 * Lets a fragment hand a clicked view to its listener.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import android.view.View;

/**
 * 
 * fragment回调
 * 
 */
public interface OnFramentListener {

	public void onFragmentViewClick(View v);
	
}
