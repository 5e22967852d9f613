/*
 * Base screen that fixes the startup order and shares helpers among subclasses. onCreate removes
 * the title bar, gets the ReadingManager, sets the layout from getLayoutId, then calls initBase,
 * initUI, initData and initListener in turn. It offers one reusable progress dialog, centered
 * custom toasts posted to the UI thread, a network check, a Gson parse that returns null on
 * failure, and a list of HttpRequests that is cancelled on destroy. It also listens for
 * reading-pen events from onResume until onDestroy, and onReading either shows an alert or opens
 * the matching book screen.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.media.PlayerManager;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.NetworkState;
import com.zenvaria.app.readingpen.booyue.reading.ReadingManager;
import com.zenvaria.app.readingpen.booyue.view.CustomDialog;
import com.zenvaria.app.readingpen.booyue.view.MyAlertDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,ReadingManager.OnReadingListener{

	/**
	 * The one progress dialog; showProgressDialog replaces it and dismissProgressDialog closes it.
	 */
	CustomDialog dialog;
	/**
	 * Subclasses add each request they start; cancelRequest removes every callback, cancels the
	 * request and clears the list.
	 */
	protected List<HttpRequest> requests = new ArrayList<HttpRequest>();
	public abstract int getLayoutId();
	public abstract void initBase();
	public abstract void initUI();
	public abstract void initData();
	public abstract void initListener();
	private Context context;
	
	private Toast mToast;

	private MyAlertDialog notDownloadBookDialog, noMatchBookDialog, notTouchBookcoverDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android needs window features requested before any content view is set, so this comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		// Taken before super.onCreate and the init hooks, so subclasses can use readingMan during
		// initialisation.
		readingMan = ReadingManager.getInstance(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initBase();
		initUI();
		initData();
		initListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, so the activity in front receives reading events; removed in
		// onDestroy.
		readingMan.setOnReadingListener(this);
		MobclickAgent.onResume(this); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);	
	}

	protected Dialog showProgressDialog(String message){
		// Closes any earlier dialog before the field is replaced, so no showing dialog is left
		// without a reference.
		dismissProgressDialog();
		dialog = new CustomDialog(context);
		dialog.setMessage(message);
		dialog.show();
		return dialog;
	}
	
	protected void updateProgressDialog(String message){
		if(dialog!=null){
		dialog.setMessage(message);
		}
	}
	
	protected void dismissProgressDialog(){
		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	/**
	 * Posted with runOnUiThread, so callers on other threads, such as HTTP callbacks, can show
	 * toasts.
	 */
	public void showToast(final int id){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				makeToast(id);
			}
		});
	}
	
	public void showToast(final String content){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				makeToast(content);
			}
		});
	}
	
	public void cancelToast(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mToast!=null){
					mToast.cancel();
				}
			}
		});
	}
	
	public void startActivity(Class<? extends Activity> cls) {
        Intent i = new Intent(this, cls);
        startActivity(i);
    }
	
	@SuppressLint("InflateParams")
	private void makeToast(String text) {
		// Each call inflates layout_toast, writes the text into tv_toast and centers it; mToast
		// keeps the latest toast for cancelToast.
		View toastRoot = LayoutInflater.from(this).inflate(R.layout.layout_toast, null);
		mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		mToast.setView(toastRoot);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		TextView tv = (TextView) toastRoot.findViewById(R.id.tv_toast);
		tv.setText(text);
		mToast.show();
	}

	private void makeToast(int id) {
		makeToast(getResources().getString(id));
	}
	
	/**
	 * Returns whether a network is available; with noticeIfNoNetwork true, a failed check also
	 * shows the no_network toast.
	 */
	public boolean checkNetwork(boolean noticeIfNoNetwork) {
		if (NetworkState.isAvailable(this)) {
			return true;
		} else {
			if (noticeIfNoNetwork) {
				showToast(R.string.no_network);
			}
			return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		
		default:
			break;
		}
	}
	public void hideInputMethod(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only when some view has focus; a null v falls back to that focused view's window
        // token.
        if (getCurrentFocus()!=null && imm.isActive()) {
        	v = (v==null ? getCurrentFocus() : v);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}
	
	/**
	 * T is inferred from the caller's assignment; any exception, such as malformed JSON, is
	 * printed and null returned, so callers must null-check.
	 */
	protected static <T> T parse(String response, Type clazz) {
		T result = null;
		try {
			Gson gson = new Gson();
			result = gson.fromJson(response, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private void cancelRequest(){
		int size = requests.size();
		for(int i = 0; i < size; i++ ){
			HttpRequest request = requests.get(i);
			request.removeHttpCallback();
			request.cancel();
		}
		requests.clear();
	}

    protected ReadingManager readingMan;

    @Override
    public void onReading(int code, String bookcode, String contentCode, ReadingBook book) {
        if (book == null) {
        	if(TextUtils.isEmpty(bookcode)){
        		// The isShowing check stops repeated reading events from stacking copies of the
        		// same alert.
        		if(notTouchBookcoverDialog == null || !notTouchBookcoverDialog.isShowing()){
        			notTouchBookcoverDialog = buildAlertDialog(R.string.touch_bookcover_first);
        			notTouchBookcoverDialog.show();
        		}	
        	}else{
        		if(noMatchBookDialog == null || !noMatchBookDialog.isShowing()){
        			noMatchBookDialog = buildAlertDialog(R.string.no_match_reading_book);
        			noMatchBookDialog.show();
        		}
        	}
        } else {
            if (TextUtils.isEmpty(book.getDecompressFilePath())) {
                //文件未下载或下载不完整
                if (notDownloadBookDialog != null && notDownloadBookDialog.isShowing()) {
                    // When the dialog is already up, only its text changes, e.g. title "ABC" and
                    // content code "12" read as the formatted message followed by "(12)".
                    notDownloadBookDialog.setMessage(String.format(getString(R.string.reading_book_not_been_downloaded), book.getTitle()) + "(" + contentCode + ")");
                } else {
                    notDownloadBookDialog = buildAlertDialog(String.format(getString(R.string.reading_book_not_been_downloaded), book.getTitle()) + "(" + contentCode + ")");
                    notDownloadBookDialog.show();
                }
            } else {
                // 3D card codes open Magic3DActivity; other codes first send the
                // reading_h5_content broadcast and then open BookcontentActivity.
                if(ReadingManager.is3DCardCode(contentCode)){
                    Intent intent = new Intent(this, Magic3DActivity.class);
                    intent.putExtra("readingbook", book);
                    intent.putExtra("content_code", contentCode);
                    startActivity(intent);
                }else{
                    closeMagic3DIfShow();
                    Intent intent = new Intent(this, BookcontentActivity.class);
                    intent.putExtra("readingbook", book);
                    intent.putExtra("content_code", contentCode);
                    startActivity(intent);
                }
                //暂停音乐服务
                PlayerManager.getInstance(this).pause();
            }
        }
    }
    
    private void closeMagic3DIfShow(){
    	Intent readingH5Broad = new Intent("reading_h5_content");
		sendBroadcast(readingH5Broad);
    }

    protected MyAlertDialog buildAlertDialog(int message) {
        return buildAlertDialog(getString(message));
    }

    protected MyAlertDialog buildAlertDialog(String message) {
        MyAlertDialog dialog = new MyAlertDialog(this);
        dialog.setMessage(message);
        // Alerts built here hide the negative button, leaving a single button.
        dialog.setNegativeButton(View.GONE);
        return dialog;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests are cancelled and the progress dialog closed before the reading listener is
		// removed.
		cancelRequest();
		dismissProgressDialog();
		readingMan.removeOnReadingListener(this);
	}
}
