/*
 * Supplies the parent bookstack adapter's behaviour unchanged, except for the item layout, which
 * getItemResource switches to the 3D one.
 */
package com.zenvaria.app.readingpen.booyue.adapter;

import android.content.Context;

import com.zenvaria.app.readingpen.booyue.R;

public class BookStack3DAdapter extends BabyBookstackAdapter {

	public BookStack3DAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_3dbookstack;
	}

}
