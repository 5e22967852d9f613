/*
 * The constructor inflates the sheet, hooks the take and pick buttons to the caller's listener and
 * the cancel button to dismiss. It also makes the popup fill the window over a dimmed background.
 * Because the root covers the whole window, touches above the sheet reach the root's touch
 * listener, which closes the popup.
 */
package com.zenvaria.app.readingpen.booyue.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenvaria.app.readingpen.booyue.R;

/**
 * Bottom sheet to take a photo or pick one; the two buttons go to the caller's listener, cancel
 * and a touch outside the sheet close it.
 */
public class SelectPicPopup extends PopupWindow {

    public SelectPicPopup(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.popup_select_pic, null);
        view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The root covers the window, so an ACTION_UP whose y lies above pop_layout's top is
        // outside the sheet and closes it. Returning true consumes every touch that reaches the
        // root.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = view.findViewById(R.id.pop_layout).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
                    dismiss();
                }
                return true;
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup with a background set takes the key events, so the back key can
        // dismiss it too.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }
}
