/*
 * Wraps a PopupWindow around a view supplied by the caller and dims the host activity's window
 * while it is meant to be visible. The constructor builds a popup as wide as the screen.
 * setDialogPopupWindow replaces it with one three-fifths as wide. setAlpha dims the window to 0.6
 * and setAlphatoNormal restores 1.0 and dismisses the popup, so a caller pairs setAlpha with
 * showing it. The public view fields are not assigned here and are left for callers to fill.
 */
package com.zenvaria.app.readingpen.booyue.pediatrician;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopupWindowClass {

    private Activity activity;
    public PopupWindow popupWindow;

    /**
     * popView must be set before setPopupWindow runs, because the popup is built around it.
     */
    public PopupWindowClass(Activity activity, View view) {// 设置PopupWindow的宽长等属性，
        this.activity = activity;
        popView = view;
        setPopupWindow();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Any dismissal, including an outside touch, runs this and brings the window back
                // to full brightness.
                setAlphatoNormal();
            }
        });
    }

    private View popView;
    public TextView file_tv;
    public TextView camera_tv;
    public TextView cancle_tv;

    private void setPopupWindow() {
        // 获取手机屏幕宽和高
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int pwidth = dm.widthPixels;
        // The width is the full screen width in pixels, for example 1080, and the height wraps the
        // content.
        popupWindow = new PopupWindow(popView, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // A non-null background lets outside touches and the back key dismiss the popup on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    public TextView text_cancel, text_sure, text_title;
    public EditText content_edit;
    public ListView mListView;

    // 设置PopupWindow的宽长等属性，是dialog效果
    public void setDialogPopupWindow() {
        // 获取手机屏幕宽和高
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // On a 1080-pixel-wide screen this gives 1080 * 3 / 5 = 648 pixels.
        int pwidth = dm.widthPixels * 3 / 5;// 宽度占屏幕的3/5
        // This replaces the popup built by the constructor, so the constructor's dismiss listener
        // no longer applies; only the listener set below does.
        popupWindow = new PopupWindow(popView, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlphatoNormal();
            }
        });
    }

    // 背景变暗
    public void setAlpha() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // 0.6 dims the whole activity window behind the popup, and setAlphatoNormal undoes it.
        params.alpha = 0.6f;
        activity.getWindow().setAttributes(params);
    }

    public void setAlphatoNormal() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1.0f;
        activity.getWindow().setAttributes(params);
        // Restoring brightness also closes the popup, so callers can use this single method to
        // close it.
        popupWindow.dismiss();
    }


}
