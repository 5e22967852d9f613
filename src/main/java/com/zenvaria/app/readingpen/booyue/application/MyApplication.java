/*
 * Keeps process-wide state in static fields: the cached user, a typeface and flags that other code
 * reads. onCreate installs the crash handler and loads the font from the assets once. getLoginUser
 * fills the cached user from preferences when it is needed. It returns null when no user is cached
 * and the preferences do not report a login.
 */
package com.zenvaria.app.readingpen.booyue.application;

import android.app.Application;
import android.graphics.Typeface;

import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.reading.decompress.BookZipDecompressUtil;
import com.zenvaria.app.readingpen.booyue.util.CrashHandler;
import com.zenvaria.app.readingpen.booyue.util.PreferenceUtil;

public class MyApplication extends Application {
	/**
	 * app 标识串 
	 */
	public final static String APP_SIGN="readingpen_boyue";
	
	
	public static BookZipDecompressUtil zipDecompress;
	
	public static String ACTION = "action";
	
	public static boolean isConn = false;
	public static User mUser;
	/**
	 * 字体
	 */
	public static Typeface mTypeface;

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(this);
		mTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/hkht.TTF");
	}

	/**
	 * 设置用户信息
	 * @param user
	 */
	public void setUser(User user) {
		mUser = user;
	}

	/**
	 * 获取用户信息
	 * @return
	 */
	public User getLoginUser() {
		PreferenceUtil preferenceUtil = PreferenceUtil.getIntance(this);
		// Preferences are read only when the cache is empty, so a user set through setUser takes
		// priority over the stored one until destroy clears it.
		if (mUser == null) {
			if(preferenceUtil.isLogin()){
				mUser = preferenceUtil.getUser();
			}
		}
		return mUser;
	}
	
	public void destroy(){
		// Clears only the cached user; the next getLoginUser reloads it from preferences while still
		// logged in.
		mUser=null;
	}
	
}
