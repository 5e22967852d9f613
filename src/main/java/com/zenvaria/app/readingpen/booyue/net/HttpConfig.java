/*
 * Holds the request URL constants and maps each HttpType to a URL. url() sends four groups of
 * types to fixed bases (encyclopedia, book mall, time and HOST2) and returns only that base. Any
 * other type gets the value of the same-named constant appended to HOST+PORT+INC. Every result
 * passes through host(), so one system property can redirect all of them.
 */
package com.zenvaria.app.readingpen.booyue.net;

import com.zenvaria.app.readingpen.booyue.util.Log;

import java.lang.reflect.Field;

public final class HttpConfig {
	/**
	 * Tag passed to Log.e in url().
	 */
	private static final String TAG = null;
	
	
	protected static final String HOST = "https://api.service.example";
	protected static final String PORT = ":443";
	protected static final String INC = "/Api/Phone/";
	public static final String HOST_VERSION_UPDATE=host(HOST+PORT+INC+"getVersion?");

	protected static final String LOGIN = "login";
	protected static final String REGISTER = "register";
	/**
	 * CHANGE_PASSWORD and UPDATE_PASSWORD give the same path.
	 */
	protected static final String CHANGE_PASSWORD = "newPass";
	protected static final String UPDATE_PASSWORD = "newPass";
	protected static final String GET_TRANSCCEIVER = "getTranscceiver";
	protected static final String EDIT_BABYINFOS = "editBabyInfos";
	protected static final String GET_VERSION = "getVersion";
	protected static final String BASE_HOST2 = "http://content.service.example/";
	public static final String BASE_HOST_BABY = "http://content.service.example/baby/";
	/**
	 * The pictures, video, book mall and time bases are all built on this alias.
	 */
	private static final String BASE = BASE_HOST_BABY;
	public static final String BOOKMALL_BANNER_PICTURES = BASE + "pictures/";
	public static final String BOOKMALL_BANNER_VIDEO = BASE + "Video/";
	public static final String GET_BANNER = "getBannerList";
	// 获取视屏
	public static final String GET_VIDEO = "getVideoById";
	public static final String GET_ENTRY_CLASSIFY = "getCategoryList";
	public static final String GET_ENTRYLIST = "getNewsList";
	public static final String GET_ENTRY_DETAIL = "getTwhpById";
	public static final String GET_PARENT_HOPES = "getQueryhope";
	public static final String GET_BOOKSTACK = "getBooklibraryById";
	public static final String GET_READING_RECORD = "getFootmarkByid";
	public static final String GET_READING_RECORD_DETAIL = "getFmDetail";
	public static final String GET_SART_BABY = "getTopRead";
	public static final String GET_RANKLIST = "getTopReadlist";
	// 上传所有记录
	public static final String UPLOAD_ALL_RECORDS = "uploadlog";
	public static final String GET_RECENT_READ = "getRcentViewList";
	public static final String GET_BOOKLIST = "getBookList";
	protected static final String GET_BABYFRIEND = "getBabyFriend";
	public static final String UPDATE_FRIENDS = "addBabyFriend";
	public static final String GET_INTEREST = "getGrowthreview";
	protected static final String GET_MUSICONE = "getMusicOne";

	// 统计宝宝阅读信息
	public static final String GET_STATISTIC_INFO = "getInfo";
	// 上传亲子时光信息
	public static final String UPLOAD_FAMILY_TIME = "savePaternitytime";
	// 意见反馈
	public static final String FEEDBACK = "addFeedBack";
	// 上传全记录时间
	public static final String UPLOAD_READING_TIME = "saveReadtime";
	private static final String BOOKMALL_BASE = BASE + "interface.action?";
	// 获取书城分类
	public static final String GET_BOOKMALL_BOOK_CATE = "getTypes";
	// 获取分类详情
	public static final String GET_BOOKCATE_DETAIL = "getBooksByType";
	// 获取书籍详情
	public static final String GET_BOOK_DETAIL = "getBookInfo";
	// 收藏 or 下载书籍
	public static final String SAVE_LOVE_BOOK = "saveLikeBooks";
	// 保存书评
	public static final String BOOK_EVALUATION = "saveBookDiscuss";

	// 获取书城轮播图
	public static final String GET_BOOKMALL_BANNER = "getBanner";

	// 书城推荐列表
	public static final String GET_BOOKMALL_RECOMMEND = "getCovers";

	// 书籍的音频
	public static final String GET_BOOK_VIDEO = "getVideoInfo";

	public static final String HOST2 = BOOKMALL_BASE;
	public static final String HOST4 = BASE + "time.action?";
	protected static final String BAIKE_HOST = "http://content.service.example/mother/interface.action?";

	/**
	 * Package-private, since every member is static.
	 */
	HttpConfig() {
	}

	public static String url(HttpType httpType) {
		String url = "";
		try {
			// Looks up the constant whose name matches the enum constant. If there is no such
			// field, the exception is logged and url stays "", so the fallback returns the bare
			// HOST+PORT+INC.
			Field field = HttpConfig.class.getDeclaredField(httpType.name());
			// The field is static, so the object passed to get is ignored.
			url = field.get(httpType).toString();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		// For the grouped types the reflected value is not used, and only the group's base is
		// returned.
		if (httpType == HttpType.GET_BANNER || 
				httpType == HttpType.GET_VIDEO || 
				httpType == HttpType.GET_ENTRY_CLASSIFY|| 
				httpType == HttpType.GET_ENTRYLIST|| 
				httpType == HttpType.GET_ENTRY_DETAIL) {
			return host(BAIKE_HOST);
		} else if (httpType == HttpType.GET_PARENT_HOPES|| 
				httpType == HttpType.GET_BOOKSTACK|| 
				httpType == HttpType.GET_READING_RECORD|| 
				httpType == HttpType.GET_READING_RECORD_DETAIL|| 
				httpType == HttpType.GET_SART_BABY|| 
				httpType == HttpType.GET_RANKLIST|| 
				httpType == HttpType.UPLOAD_ALL_RECORDS|| 
				httpType == HttpType.GET_RECENT_READ|| 
				httpType == HttpType.GET_BOOKLIST|| 
				httpType == HttpType.GET_INTEREST|| 
				httpType == HttpType.GET_BABYFRIEND) {
			return host(BOOKMALL_BASE);
		} else if (httpType == HttpType.GET_STATISTIC_INFO || 
				httpType == HttpType.UPLOAD_FAMILY_TIME || 
				httpType == HttpType.UPLOAD_READING_TIME) {
			return host(HOST4);
		} else if (httpType == HttpType.GET_BOOKMALL_BOOK_CATE ||
				httpType == HttpType.GET_BOOKCATE_DETAIL || 
				httpType == HttpType.GET_BOOK_DETAIL || 
				httpType == HttpType.SAVE_LOVE_BOOK || 
				httpType == HttpType.BOOK_EVALUATION || 
				httpType == HttpType.GET_BOOKMALL_BANNER || 
				httpType == HttpType.GET_BOOKMALL_RECOMMEND || 
				httpType == HttpType.GET_BOOK_VIDEO) {
			// HOST2 is the same string as BOOKMALL_BASE, so this group and the previous one return
			// identical URLs.
			return host(HOST2);
		}
		return host(HOST + PORT + INC + url);
	}

	/**
	 * The JVM system property booyue.server (e.g. http://127.0.0.1:8080), when set, takes the
	 * place of the scheme, host and port of a base; unset, the base stays. url() reads it at each
	 * call, HOST_VERSION_UPDATE when this class loads.
	 */
	public static String host(String base) {
		String server = System.getProperty("booyue.server");
		return server == null ? base : base.replaceFirst("^[a-z]+://[^/]+", server);
	}
}
