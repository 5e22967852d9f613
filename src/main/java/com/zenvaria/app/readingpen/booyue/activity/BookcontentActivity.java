/*
 * Shows a downloaded picture book's local HTML in a WebView and keeps it in step with codes read
 * by the pen. initUI reads the book from the intent, may show login and reminder toasts and a
 * connect prompt, then initWebview sets up the WebView and loads the book's decompressed file. The
 * first time a load reaches 100%, WebChromeClient sends the pending content code to the page after
 * two seconds and passes the logged-in user id. onReading then forwards a content code to the
 * page, swaps to another downloaded book, opens Magic3DActivity for 3D card codes, or warns that
 * the book is not downloaded. Back navigation walks the web history until currentPage equals
 * homePage, then finishes.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.bluetooth.BluetoothUtil;
import com.zenvaria.app.readingpen.booyue.reading.ReadingManager;
import com.zenvaria.app.readingpen.booyue.util.PreferenceUtil;
import com.zenvaria.app.readingpen.booyue.view.IDialog;
import com.zenvaria.app.readingpen.booyue.view.MyAlertDialog;
import com.zenvaria.app.readingpen.booyue.view.TitleView;
import com.zenvaria.app.readingpen.booyue.widget.supertoast.SuperCardToast;
import com.zenvaria.app.readingpen.booyue.widget.supertoast.SuperToast;

public class BookcontentActivity extends BluetoothConnActivity {

	/**
	 * Intent keys for the serialized ReadingBook and the content code; they are reused when
	 * handing a 3D card code on to Magic3DActivity.
	 */
	public static final String EXTRA_BOOK = "readingbook";
	public static final String EXTRA_CONTENT_CODE = "content_code";

	private TitleView titleView;
	private WebView webview;
	private MyJSInterface jsInterface;
	/**
	 * Makes sure content and footprint delivery happens once per book load; onReading resets it to
	 * false when it swaps books.
	 */
	private boolean loaded;
	private ReadingBook mBook;
	private PreferenceUtil preference;
	/**
	 * True only when a book was passed and its checkbt equals 1; it gates both the reminder toast
	 * and the connect prompt.
	 */
	private boolean reminderConnBlt;
	/**
	 * Kept so a second unread-book alert is not stacked on one that is already showing.
	 */
	private MyAlertDialog notDownloadBookDialog;
	
	/**
	 * Created with the activity on the main thread, so the Runnables posted by MyJSInterface call
	 * loadUrl on that thread.
	 */
	private Handler handler = new Handler();
	private boolean isClearHistory = false; // 加载完成后是否要清除history
	private String currentPage = ""; // 记录当前页面路径,用于返回首页(如果有多页的书才用到)
	private String homePage = "p=0"; // 首页的页码..用于返回首页(如果有多页的书才用到)

	@Override
	public int getLayoutId() {
		return R.layout.activity_book_content;
	}

	@Override
	public void initBase() {
		preference = PreferenceUtil.getIntance(getApplicationContext());
	}
	
	/**
	 * Starts as the intent's content code and is replaced when onReading swaps books; while it is
	 * empty, no delayed delivery is scheduled.
	 */
	private String contentCode;

	@Override
	public void initUI() {
		// 获取ebook code
		mBook = (ReadingBook) getIntent().getSerializableExtra(EXTRA_BOOK);
		reminderConnBlt = (null!=mBook&&mBook.getCheckbt()==1);
		showLoginToastNeccessary();
		// The cover reminder appears only while the reading manager reports that no book cover has
		// been touched yet.
		if(!readingMan.isHasTouchBookCover()){
			showReminderToastNeccessary();
		}
		contentCode = getIntent().getStringExtra(EXTRA_CONTENT_CODE);
		Log.e("Bookcontent", ">>>>>initUI content_code = " + contentCode);
		
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitleText(mBook.getTitle());
		titleView.setTitleTextSize(getResources().getDimensionPixelSize(
				R.dimen.text_size_medium));
		// The connect prompt appears only when the pen is not connected and this book asks for a
		// connection.
		if (!blzMan.isConnected()&&reminderConnBlt)
			showConfirmConnectDialog();
		initWebview();
	}

	private void showReminderToastNeccessary() {
		boolean show = preference.isShowReminderToast();
		if(show&&reminderConnBlt){
			final SuperCardToast toast = new SuperCardToast(BookcontentActivity.this,R.layout.supercardtoast2);
			CheckBox cb = (CheckBox) toast.findViewById(R.id.checkBox);
			cb.setTypeface(MyApplication.mTypeface);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The box means "don't show again", so the stored preference is its inverse,
					// and ticking it also closes the toast.
					preference.setShowReminderToast(!isChecked);
					toast.dismiss();
				}
			});
			toast.setText(getString(R.string.remind_touch_cover_to_change_book));
			toast.setDuration(0);
			toast.setTouchToDismiss(true);
			toast.show();
		}
	}

	/**
	 * 查看是否登录,没登录不能保存笔迹哦
	 */
	private void showLoginToastNeccessary() {
		if(MyApplication.mUser==null){
			SuperCardToast superCardToast = new SuperCardToast(this,R.layout.supercardtoast);
			superCardToast.setText("你还未登录，登录后才能同步宝宝的笔迹哦！");
			superCardToast.setDuration(0);
			superCardToast.setTouchToDismiss(true);
			superCardToast.show();
		}
	}

	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	private void initWebview() {
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// 本地页面中的js不能读取其他本地文件
			webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 支持app中其他js的调用
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setJavaScriptEnabled(true);
		jsInterface = new MyJSInterface();
		webview.addJavascriptInterface(jsInterface, null);
		webview.setWebViewClient(new WebViewClient() {

			/**
			 * 这行代码,在webview中加载点击事件的画,
			 * 就不会跳转到系统浏览器中了,还是在自己的应用中加载
			 * 不然会跳到系统浏览器中
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView, and returning true stops the default
				// handling.
				webview.loadUrl(url);
				return true;
			} 
			
			@Override
			public void onPageFinished(WebView view, String url) {
				 // After each page finishes, the injected script calls play() on every audio
				 // element marked autoplay, and it returns early when the page has none.
				 view.loadUrl("javascript:(function() { " +
				 		"var audioes = document.getElementsByTagName('audio');" +
				 		"	var music;" +
				 		"	if(!audioes || audioes.length < 1) return;" +
				 		" for(var i=0;i<audioes.length;i++)" +
				 		"	{" +
				 		"	 music = audioes[i];" +
				 		"	 if(music && music.autoplay)" +
				 		"	 music.play();" +
				 		"	}" +
				 		"}())");
				 super.onPageFinished(view, url);
				 // 获取当前的页码，返回首页用
				 if (url.contains("p=")) {
					 // Keeps everything from "p=" to the end of the URL, so "...index.html?p=3"
					 // gives "p=3"; any parameters after it stay attached and will not match
					 // homePage.
					 currentPage = url.substring(url.indexOf("p="));
				 } else {
					 // Pages without "p=" never equal homePage, so the back key keeps stepping
					 // through history from them.
					 currentPage = "index";
				 } 
				 Log.e("Bookcontent", ">>>>------------------------Bookcontent onPageFinished:" + url + "  当前页 : " + currentPage);
				 // 换书加载完毕后，清除history，避免返回到上一本书的页面
				 if (isClearHistory) {
					webview.clearHistory();
					isClearHistory = false;
				}
			}
		});
		webview.setWebChromeClient(new WebChromeClient());
		webview.getSettings().setDomStorageEnabled(true);// 开启DOM存储
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
		updateWebView();
	}
	
	private void updateWebView() {
		titleView.setTitleText(mBook.getTitle());
		Log.e("Bookcontent", "------------------------Bookcontent updateWebView url: file://" + mBook.getDecompressFilePath());
		webview.loadUrl("file://"+mBook.getDecompressFilePath());
	}
	
	protected void showConfirmConnectDialog() {
		MyAlertDialog dialog = new MyAlertDialog(this, new IDialog.OnClickListener() {

			@Override
			public void onClick(IDialog dialog, int which) {
				switch (which) {
				// Only the positive button starts a connection; any other button just closes the
				// dialog.
				case DialogInterface.BUTTON_POSITIVE:
					connect();
					break;
				default:
					break;
				}
			}
		});
		dialog.setMessage(R.string.is_connected_to_pen);
		dialog.setMessageGrivity(Gravity.LEFT);
		// An extra line is added when Bluetooth is off.
		if (!BluetoothUtil.isBluetoothEnable()) {
			dialog.setSmallMessage(R.string.will_true_on_bluetooth);
		}
		dialog.setPositiveButton(getString(R.string.connect));
		dialog.show();
	}

	@Override
	public void initData() {

	}

	@Override
	public void initListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// The title's left button behaves like the back key, while the right button closes the
			// book at once.
			goWebBack();
			break;
		case R.id.right_btn:
			finish();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goWebBack();
			// The back key is always consumed here, so goWebBack decides between going back in
			// history and finishing.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 先判断是不是首页,如果不是返回到首页.如果是返回到上一窗口!
	 */
	private void goWebBack() {
		// The home page marker depends only on the category id: "6" maps to "p=0" and every other
		// id maps to "p=1".
		if (mBook.getCategory_id().equals("6")) {
			homePage = "p=0";
		} else {
			homePage = "p=1";
		}
		
		
		// Example: at "p=4" with history, it goes back one page; at "p=1" in a book whose category
		// is not "6", it finishes even though history exists.
		if (webview != null && webview.canGoBack() && !currentPage.equals(homePage)) {
			webview.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onReading(final int code, final String bookCode, final String contentCode, final ReadingBook book) {
		Log.e("BookcontentActivity", "--------onReading mBook = " + mBook.toString());
		// 点读到未下载的绘本时,提示用户下载绘本
		if (book != null) {
			if (!TextUtils.equals(book.getBookcode(), mBook.getBookcode())) {
				if (!TextUtils.isEmpty(book.getDecompressFilePath())) {
					if(ReadingManager.is3DCardCode(contentCode)){
						// The broadcast goes out before Magic3DActivity starts, and this activity
						// then finishes.
						sendRebindReadingListenerBroadcast();
						Intent intent = new Intent(BookcontentActivity.this,Magic3DActivity.class);
						intent.putExtra(EXTRA_BOOK, book);
						intent.putExtra(EXTRA_CONTENT_CODE, contentCode);
						startActivity(intent);
						finish();
					}else{
						mBook = book;
						this.contentCode = contentCode;
						// Resetting loaded lets onProgressChanged deliver the new content code
						// once the new book reaches 100%.
						loaded = false;
						updateWebView();
						isClearHistory = true;
					}
				}else{
					if(!(null!=notDownloadBookDialog&&notDownloadBookDialog.isShowing())){
						String alert = "";
						alert = String.format(getString(R.string.reading_book_not_been_downloaded),book.getTitle());
						// The alert text is the formatted string with the book title, followed by
						// the content code in parentheses.
						alert = alert + "("+contentCode+")";
						notDownloadBookDialog = buildAlertDialog(alert);
						notDownloadBookDialog.show();
					}
				}
			}else{
				// For the current book, the code goes to the page straight away, with no
				// two-second delay.
				jsInterface.loadcontent(mBook.getBookcode(), contentCode);
			}
		}
	}
	
	private void sendRebindReadingListenerBroadcast() {
		Intent intent = new Intent("rebind_reading_listener");
		sendBroadcast(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any delayed content delivery that is still waiting before the WebView is destroyed
		// and set to null.
		loadContentHandler.removeCallbacks(loadContentRunnable);
		if (webview != null) {
			webview.destroy();
			webview = null;
		}
		SuperToast.cancelAllSuperToasts();
		
		User user = ((MyApplication) getApplication()).getLoginUser();
		// Reading records are uploaded with the user taken from the application.
		readingMan.uploadAllRecords(user,false);
	}

	@Override
	public void onBackPressed() {
		if (webview != null && webview.canGoBack())
			webview.goBack();
		else
			super.onBackPressed();
	}

	/**
	 * JS调用安卓交互接口
	 */
	private class MyJSInterface {
		/**
		 * 把书码和内容码传给页面
		 */
		public void loadcontent(final String bookId,final String bookContent) {
			handler.post(new Runnable() {
				public void run() {
					if (webview != null) {
						// Example: book "B1" and content "C2" give
						// javascript:ebookCode('B1','C2').
						String Url = "javascript:ebookCode('" + bookId + "','" + bookContent + "')";
						Log.e("Bookcontent", "------------------------Bookcontent MyJSInterface url: " + Url);
						webview.loadUrl(Url);
					}
				}
			});
		}

		public void loadFootprint(final String bookId, final String userid) {
			handler.post(new Runnable() {
				public void run() {
					if (webview != null) {
						// 传递接口地址、bookcode和userid
						String Url = "javascript:passBookcodeAndUserid('http://readpenapi.example/baby/interface.action','" + bookId + "','" + userid + "')";
						Log.e("Bookcontent", "------------------------Bookcontent loadFootprint url: " + Url);
						webview.loadUrl(Url);
					}
				}
			});
		}
	}
	
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Acts only on the first 100% after a load starts; later progress callbacks for the
			// same book do nothing.
			if (newProgress == 100 && !loaded) {
				loaded = true;
				if(!TextUtils.isEmpty(contentCode)){
					// The code is sent 2000 ms after the load completes, through
					// loadContentRunnable.
					loadContentHandler.postDelayed(loadContentRunnable, 2000);
				}
				if (MyApplication.mUser != null) {
					// Footprints are passed only when a user is logged in.
					jsInterface.loadFootprint(mBook.getBookcode(), MyApplication.mUser.getUid());
				}
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	/**
	 * A handler separate from the one MyJSInterface posts to, so onDestroy can remove just this
	 * pending runnable.
	 */
	private Handler loadContentHandler = new Handler();
	private Runnable loadContentRunnable = new Runnable() {
		
		@Override
		public void run() {
			jsInterface.loadcontent(mBook.getBookcode(),contentCode);
		}
	};
	
	@Override
	public void finish() {
		// 结束前移除所有view
		ViewGroup view = (ViewGroup) getWindow().getDecorView();  
	    view.removeAllViews();  
	    super.finish();
	}
}
