/*
 * Hosts the Unity player that shows a book's 3D content and drives it with messages to the Unity
 * object "Phone". onCreate reads the book and content code, resolves the asset bundle path, embeds
 * the player and registers a receiver that closes the screen on the "reading_h5_content"
 * broadcast. UnityInitOK loads the bundle once Unity reports it is ready. Later intents go through
 * onReading, which hands type-0 books to BookcontentActivity, reloads the bundle for a different
 * book, or just loads new content.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class Magic3DActivity extends UnityPlayerActivity {
	
	public static Intent _2dActicity = null;
	private Context mContext = null;
	public static final String EXTRA_BOOK = "readingbook";
	public static final String EXTRA_CONTENT_CODE = "content_code";
	private String resPath;
	private ReadingBook mBook;
	private String contentCode;
	private boolean unityInitOk;
	/**
	 * True once the receiver is registered, so onDestroy unregisters only when registration
	 * happened.
	 */
	private boolean register;
	/**
	 * Latest created instance, returned by getInstance; onDestroy clears it only if it still
	 * points here, so a newer instance is not lost.
	 */
	private static Magic3DActivity _this;
	
	/**
	 * Set once this instance has sent content, so UnityInitOK then skips the first LoadSth.
	 */
	private boolean hasLoadingContent;
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("", "-----------Magic3DActivity receiver finish");
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("", "-----------Magic3DActivity onCreate");
		mBook = (ReadingBook) getIntent().getSerializableExtra(EXTRA_BOOK);
		contentCode = getIntent().getStringExtra(EXTRA_CONTENT_CODE);
		// resPath is resolved before super.onCreate and before the player is embedded.
		initResPath();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magic3d);
		ViewGroup unityView = (ViewGroup) this.findViewById(R.id.UnityView);
		unityView.addView(mUnityPlayer);
		mContext = this;
		_this = this;
		registerH5BookReceiver();
	}
	
	private void initResPath() {
		// Uses the decompress path itself when it is a file; otherwise treats it as a directory
		// prefix and tries main.assetbundle, then TouchAnimals.assetbundle. Names are appended
		// directly, so the prefix must end with a separator: "/b/" gives "/b/main.assetbundle".
		resPath = mBook.getDecompressFilePath();
		File tempFile = new File(resPath);
		if (!tempFile.isFile()) {
			resPath = mBook.getDecompressFilePath()+"main.assetbundle";
		}
		File zipFile = new File(resPath);
		if (!zipFile.exists() && !zipFile.isFile()) {
			resPath = mBook.getDecompressFilePath()+"TouchAnimals.assetbundle";
		}
	}
	
	private void registerH5BookReceiver() {
		final String action = "reading_h5_content";
		IntentFilter filter = new IntentFilter(action);
		registerReceiver(receiver, filter);
		register = true;
	}

	public static Magic3DActivity getInstance(){
        return _this;
    }
	
	public void UnityInitOK(String playerName){
		unityInitOk = true;
		UnityPlayer.UnitySendMessage("Phone", "LoadBoundle", resPath);
		// If onReading or onNewIntent set the flag first, only the bundle is loaded here.
		if (!TextUtils.isEmpty(contentCode) && !hasLoadingContent) {
			hasLoadingContent = true;
			UnityPlayer.UnitySendMessage("Phone", "LoadSth", contentCode);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When Unity is already running, setting the flag now stops a later UnityInitOK from
		// replaying the starting content code over the new content.
		if (unityInitOk) {
			hasLoadingContent = true;
		}
		this.setIntent(intent);
		ReadingBook book = (ReadingBook) getIntent().getSerializableExtra(EXTRA_BOOK);
		String contentCode = getIntent().getStringExtra(EXTRA_CONTENT_CODE);
		onReading(contentCode, book);
	}
	
	public void StartActivity2D(String bundlePath) {
		this.finish();
	}
	
	public void onReading(String contentCode, ReadingBook book) {
		if (book != null) {
			// Type 0 books are shown by BookcontentActivity instead, and this screen closes.
			if (book.getType()==0) {
				Intent intent = new Intent(this,BookcontentActivity.class);
				intent.putExtra(EXTRA_BOOK, book);
				intent.putExtra(EXTRA_CONTENT_CODE, contentCode);
				startActivity(intent);
				finish();
			} else if (!TextUtils.equals(book.getBookcode(), mBook.getBookcode())) {//加载新资源包
				// A different book is loaded only if it has a decompress path; its bundle is sent
				// before the content code.
				if (!TextUtils.isEmpty(book.getDecompressFilePath())) {
					mBook = book;
					initResPath();
					this.contentCode = contentCode;
					UnityPlayer.UnitySendMessage("Phone", "LoadBoundle", resPath);
					UnityPlayer.UnitySendMessage("Phone", "LoadSth", contentCode);
				} else {
					Toast.makeText(this, R.string.have_no_download_book, Toast.LENGTH_SHORT).show();
				}
				
			} else {
				this.contentCode = contentCode;
				hasLoadingContent = true;
				UnityPlayer.UnitySendMessage("Phone", "LoadSth", contentCode);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("", "-----------Magic3DActivity onResume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("", "-----------Magic3DActivity onPause");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("", "-----------Magic3DActivity onDestroy");
		if (register) {
			unregisterReceiver(receiver);
		}
		if (_this == this) {
			_this = null;
		}
	}

}
