/*
 * Builds and starts the app's server requests. Each public method fills a fresh string map with
 * parameters, adding client_sign=android to every one, and often a method name that picks the
 * server operation. It then passes the map, an HttpType and a POST flag to the private request
 * helper. The helper resolves the URL through HttpConfig.url(type), configures the request, starts
 * it and returns it. The class keeps no mutable state, so calls are independent and can come in
 * any order.
 */
package com.zenvaria.app.readingpen.booyue.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingRecord;
import com.zenvaria.app.readingpen.booyue.bean.user.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HttpFactory {
	/**
	 * Charset passed to every request through setEncode in the request helper.
	 */
	private static final String ENCODE = "UTF-8";
	public static final int COUNT = 20;
	public static final String EQUTYPE = "phone";
	/**
	 * Sent as client_sign on every request built here, either put directly or added through
	 * getBaseParams or creatUserInfoParams.
	 */
	public static final String PHONE_TYPE = "android";
	public static final String SOFTWARETYPE = "CloudMusicZenvaria";

	private HttpFactory() {
	}

	/**
	 * Returns null only when params is null, which no method in this class passes, so each public
	 * method returns a started request. HttpType picks the URL, while the map's method entry,
	 * where present, names the server operation.
	 */
	private static HttpRequest request(Context context, HttpCallback callback, HttpType type,
			Map<String, String> params, String name, boolean isPost) {
		HttpRequest request = null;
		if (params != null) {
			// a non-empty name selects the named request constructor
			if (name != null && name.length() != 0) {
				request = new HttpRequest(name, HttpConfig.url(type), type, params);
				Log.e("--", "-----url1 = " + HttpConfig.url(type));
			} else {
				request = new HttpRequest(HttpConfig.url(type), type, params);
				Log.e("--", "-----url2 = " + HttpConfig.url(type));
			}
			// The POST flag, UTF-8 encoding and callback are all set before start(), so the
			// request begins with them in place.
			request.setPost(isPost);
			request.setEncode(ENCODE);
			request.setHttpCallback(callback);
			request.start();
		}
		return request;
	}

	public static HttpRequest getRadioChannel(Context context, HttpCallback callback) {
		// Only client_sign is sent; this is one of the few reads flagged as POST.
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_sign", PHONE_TYPE);
		return request(context, callback, HttpType.GET_TRANSCCEIVER, params, null, true);
	}

	public static HttpRequest getBabyFriend(Context context, HttpCallback callback, String user_id,
			String sid, int page, int limit) {
		// page and limit are stringified as given, e.g. page 2, limit 20 become "2" and "20"; no
		// bounds are checked.
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "getBabyFriend");
		params.put("user_id", user_id);
		params.put("sid", sid);
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(limit));
		params.put("client_sign", PHONE_TYPE);
		return request(context, callback, HttpType.GET_BABYFRIEND, params, null, false);
	}

	public static HttpRequest getChannelMusics(Context context, HttpCallback callback,
			String transceiver_id) {
		Map<String, String> params = new HashMap<String, String>();
		// transceiver_id is both a parameter and the request name, so an empty id falls back to
		// the unnamed constructor.
		params.put("transceiver_id", transceiver_id);
		params.put("client_sign", PHONE_TYPE);
		return request(context, callback, HttpType.GET_MUSICONE, params, transceiver_id, false);
	}

	public static HttpRequest register(Context context, HttpCallback callback, String username,
			String password, String email) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("email", email);
		params.put("client_sign", PHONE_TYPE);
		return request(context, callback, HttpType.REGISTER, params, null, true);
	}
	
	public static HttpRequest login(Context context, HttpCallback callback, String username,
			String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("client_sign", PHONE_TYPE);
		return request(context, callback, HttpType.LOGIN, params, null, true);
	}
	
	public static HttpRequest newPassword(Context context, HttpCallback callback, String userName,
			String oldPassword, String newPassword) {
		// The user name is sent under the key uid, and the passwords under oldpass and newpass.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userName);
		params.put("oldpass", oldPassword);
		params.put("newpass", newPassword);
		params.put("client_sign", PHONE_TYPE);
		return request(context, callback, HttpType.CHANGE_PASSWORD, params, null, true);
	}

	public static HttpRequest editBabyInfos(Context context, HttpCallback callback, User user,
			String data) {
		// data is added only when non-null; with a null data the request matches the two-argument
		// overload below.
		Map<String, String> params = creatUserInfoParams(user);
		if (data != null) {
			params.put("data", data);
		}
		return request(context, callback, HttpType.EDIT_BABYINFOS, params, null, true);
	}

	public static HttpRequest editBabyInfos(Context context, HttpCallback callback, User user) {
		Map<String, String> params = creatUserInfoParams(user);
		return request(context, callback, HttpType.EDIT_BABYINFOS, params, null, true);
	}

	private static Map<String, String> creatUserInfoParams(User user) {
		// user must be non-null, since toString runs first. user_id and sid are always put, even
		// when null, because HashMap accepts null values. The other fields are added only when
		// non-null, so an unset field sends no key at all rather than an empty one.
		Log.d("", ">>>user = " + user.toString());
		String user_id = user.getUid();
		String sid = user.getSid();
		String sex = user.getSex();
		String province = user.getProvince();
		String city = user.getCity();
		String birthday = user.getBirthday();
		String horoscope = user.getHoroscope();
		String babyname = user.getName();
		String signature = user.getSignature();
		String parent_hope = user.getParent_hope();
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("sid", sid);
		// TextUtils.equals compares content: a sex of exactly "暂无" leaves the key out, like null
		// does, while any other value is sent.
		if (sex != null && !TextUtils.equals("暂无", sex)) {
			params.put("sex", sex);
		}
		if (province != null) {
			params.put("province", province);
		}
		if (city != null) {
			params.put("city", city);
		}

		if (birthday != null) {
			params.put("birthday", birthday);
		}

		if (horoscope != null) {
			params.put("horoscope", horoscope);
		}

		if (babyname != null) {
			// getName is sent under the key name.
			params.put("name", babyname);
		}

		if (signature != null) {
			params.put("signature", signature);
		}

		if (parent_hope != null) {
			params.put("parent_hope", parent_hope);
		}

		params.put("client_sign", PHONE_TYPE);
		return params;
	}

	public static HttpRequest getBaikeBannerList(Context context, HttpCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_sign", PHONE_TYPE);
		params.put("method", "getBannerList");
		return request(context, callback, HttpType.GET_BANNER, params, null, false);
	}

	public static HttpRequest getBaikeClassify(Context context, HttpCallback callback, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_sign", PHONE_TYPE);
		params.put("method", "getCategoryList");
		// page + "" turns the int into its decimal text, e.g. 3 becomes "3".
		params.put("page", page + "");
		return request(context, callback, HttpType.GET_ENTRY_CLASSIFY, params, null, false);
	}

	public static HttpRequest getEntryList(Context context, HttpCallback callback,
			int search_type, String classfity, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_sign", PHONE_TYPE);
		params.put("method", "getNewsList");
		params.put("page", page + "");
		// search_type 0 sends classfity as id; any other value sends it as keyword, e.g.
		// search_type 1 with "x" gives keyword=x, never both keys.
		if (search_type == 0) {
			params.put("id", classfity);
		} else {
			params.put("keyword", classfity);
		}
		return request(context, callback, HttpType.GET_ENTRYLIST, params, null, false);
	}

	public static HttpRequest getEntryDetail(Context context, HttpCallback callback, String id) {
		Map<String, String> params = getBaseParams();
		params.put("method", "getTwhpById");
		params.put("id", id);
		return request(context, callback, HttpType.GET_ENTRY_DETAIL, params, null, false);
	}

	public static HttpRequest getVedio(Context context, HttpCallback callback, String vedio_id,
			int vedio_type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_sign", PHONE_TYPE);
		// Type 1 sends getVideoById with the key id, and type 2 sends getVideoInfo with videoId.
		switch (vedio_type) {
		case 1:
			params.put("method", "getVideoById");
			params.put("id", vedio_id);
			break;
		case 2:
			params.put("method", "getVideoInfo");
			params.put("videoId", vedio_id);
			break;
		}
		// Any value other than 1 picks GET_BOOK_VIDEO, so an unknown vedio_type such as 3 starts a
		// request carrying only client_sign.
		return request(context, callback,
				vedio_type == 1 ? HttpType.GET_VIDEO : HttpType.GET_BOOK_VIDEO, params, null, false);
	}

	public static HttpRequest getAllParentHopes(Context context, HttpCallback callback) {
		Map<String, String> params = getBaseParams();
		params.put("method", "getQueryhope");
		return request(context, callback, HttpType.GET_PARENT_HOPES, params, null, false);
	}

	public static HttpRequest updateFriend(Context context, HttpCallback callback, String user_id,
			String sid, String friend_id, boolean isAdd) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("sid", sid);
		params.put("friend_id", friend_id);
		// isAdd true sends type=y and false sends type=n, as POST.
		params.put("type", isAdd ? "y" : "n");
		params.put("client_sign", PHONE_TYPE);
		return request(context, callback, HttpType.UPDATE_FRIENDS, params, null, true);
	}

	public static HttpRequest addFeedback(Context context, HttpCallback callback, String feedback) {
		Map<String, String> params = getBaseParams();
		// The feedback text goes under the key cotnent as written. No method entry is added, so
		// the operation comes only from HttpType.FEEDBACK.
		params.put("cotnent", feedback);
		return request(context, callback, HttpType.FEEDBACK, params, null, true);
	}

	public static HttpRequest getBookstack(Context context, HttpCallback callback, String id) {
		Map<String, String> params = getBaseParams();
		params.put("method", "getBooklibraryById");
		params.put("id", id);
		return request(context, callback, HttpType.GET_BOOKSTACK, params, null, false);
	}

	public static HttpRequest getBookReadingRecord(Context context, HttpCallback callback,
			String babyid) {
		Map<String, String> params = getBaseParams();
		params.put("method", "getFootmarkByid");
		params.put("babyid", babyid);
		return request(context, callback, HttpType.GET_READING_RECORD, params, null, false);
	}

	public static HttpRequest getBookReadingRecordDetail(Context context, HttpCallback callback,
			String babyid, String bookid) {
		Map<String, String> params = getBaseParams();
		params.put("method", "getFmDetail");
		// The baby id is sent under the key userid, not babyid as in getBookReadingRecord.
		params.put("userid", babyid);
		params.put("bookid", bookid);
		return request(context, callback, HttpType.GET_READING_RECORD_DETAIL, params, null, false);
	}

	public static HttpRequest getStarBaby(Context context, HttpCallback callback) {
		Map<String, String> params = getBaseParams();
		params.put("method", "getTopRead");
		return request(context, callback, HttpType.GET_SART_BABY, params, null, false);
	}

	public static HttpRequest getRanklist(Context context, HttpCallback callback, String uid) {
		Map<String, String> params = getBaseParams();
		params.put("method", "getTopReadlist");
		// The uid argument is sent under the key id.
		params.put("id", uid);
		return request(context, callback, HttpType.GET_RANKLIST, params, null, false);
	}

	public static HttpRequest uploadRecords(Context context, HttpCallback callback,
			List<ReadingRecord> records, String json, String threadName) {
		Map<String, String> params = getBaseParams();
		params.put("method", "uploadlog");
		// The records reach the server only as the serialized json string under key s. threadName
		// becomes the request name, choosing the named constructor when it is non-empty.
		params.put("s", json);
		return request(context, callback, HttpType.UPLOAD_ALL_RECORDS, params, threadName, true);
	}

	public static HttpRequest getRecentRead(Context context, HttpCallback callback, String userId) {
		Map<String, String> params = getBaseParams();
		params.put("method", "getRcentViewList");
		params.put("id", userId);
		return request(context, callback, HttpType.GET_RECENT_READ, params, null, false);
	}

	public static HttpRequest getCateBooklist(Context context, HttpCallback callback, String cateid) {
		Map<String, String> params = getBaseParams();
		params.put("method", "getBookList");
		params.put("id", cateid);
		// Shares method getBookList and HttpType.GET_BOOKLIST with get3DCateBooklist; the two
		// differ only in type "0" here versus "1" there.
		params.put("type", "0");
		return request(context, callback, HttpType.GET_BOOKLIST, params, null, false);
	}

	public static HttpRequest get3DCateBooklist(Context context, HttpCallback callback,
			String cateid) {
		Map<String, String> params = getBaseParams();
		params.put("method", "getBookList");
		params.put("id", cateid);
		params.put("type", "1");
		return request(context, callback, HttpType.GET_BOOKLIST, params, null, false);
	}

	public static HttpRequest getStatisticInfo(Context context, HttpCallback callback, String id) {
		Map<String, String> params = getBaseParams();
		params.put("method", "getInfo");
		params.put("id", id);
		return request(context, callback, HttpType.GET_STATISTIC_INFO, params, null, false);
	}

	public static HttpRequest uploadFamilyTime(Context context, HttpCallback callback, String baby_id,
			String times) {
		Map<String, String> params = getBaseParams();
		// Same shape as uploadReadingTime: baby_id goes under uid and times is passed through
		// unchanged, as POST. Only the method and HttpType differ.
		params.put("method", "savePaternitytime");
		params.put("uid", baby_id);
		params.put("times", times);
		return request(context, callback, HttpType.UPLOAD_FAMILY_TIME, params, null, true);
	}

	public static HttpRequest uploadReadingTime(Context context, HttpCallback callback, String baby_id,
			String times) {
		Map<String, String> params = getBaseParams();
		params.put("method", "saveReadtime");
		params.put("uid", baby_id);
		params.put("times", times);
		return request(context, callback, HttpType.UPLOAD_READING_TIME, params, null, true);
	}

	public static HttpRequest getInterest(Context context, HttpCallback callback, String userId) {
		Map<String, String> params = getBaseParams();
		params.put("method", "getGrowthreview");
		params.put("userid", userId);
		return request(context, callback, HttpType.GET_INTEREST, params, null, false);
	}

	// ========================图书商城===============================
	public static HttpRequest getBookmallBookCategories(Context context, HttpCallback callback) {
		Map<String, String> params = getBaseParams();
		params.put("method", "getTypes");
		return request(context, callback, HttpType.GET_BOOKMALL_BOOK_CATE, params, null, false);
	}

	public static HttpRequest getBookCategoryDetail(Context context, HttpCallback callback,
			String typeID, int start, int limit) {
		Map<String, String> params = getBaseParams();
		// start is sent as page unchanged, e.g. start 3, limit 20 give page=3 and limit=20, with
		// no conversion to an item offset.
		params.put("page", start + "");
		params.put("limit", limit + "");
		params.put("typeId", typeID);
		params.put("method", "getBooksByType");
		return request(context, callback, HttpType.GET_BOOKCATE_DETAIL, params, null, false);
	}

	public static HttpRequest getBookInfo(Context context, HttpCallback callback,
			String bookID, String userID) {
		Map<String, String> params = getBaseParams();
		params.put("bookId", bookID);
		params.put("userId", userID);
		params.put("method", "getBookInfo");
		return request(context, callback, HttpType.GET_BOOK_DETAIL, params, null, false);
	}

	public static HttpRequest setLoveBook(Context context, HttpCallback callback,
			String bookId, String userId, boolean isLove) {
		Map<String, String> params = getBaseParams();
		// isLove true sends operation=0 and false sends operation=1. The POST flag is false even
		// though this saves a choice.
		params.put("operation", isLove ? "0" : "1");
		params.put("bookId", bookId);
		params.put("userId", userId);
		params.put("method", "saveLikeBooks");
		return request(context, callback, HttpType.SAVE_LOVE_BOOK, params, null, false);
	}

	public static HttpRequest bookEvaluation(Context context, HttpCallback callback,
			String userId, String bookId, float rate, String discuss) {
		Map<String, String> params = getBaseParams();
		params.put("discuss", discuss);
		// Float concatenation gives the score text, e.g. 4.5f becomes "4.5" and 4f becomes "4.0".
		params.put("score", rate + "");
		params.put("bookId", bookId);
		params.put("userId", userId);
		params.put("method", "saveBookDiscuss");
		return request(context, callback, HttpType.BOOK_EVALUATION, params, null, false);
	}

	public static HttpRequest getBookMallBanner(Context context, HttpCallback callback) {
		Map<String, String> params = getBaseParams();
		params.put("method", "getBanner");
		return request(context, callback, HttpType.GET_BOOKMALL_BANNER, params, null, false);
	}

	public static HttpRequest getBookMallRecommend(Context context, HttpCallback callback) {
		Map<String, String> params = getBaseParams();
		params.put("method", "getCovers");
		return request(context, callback, HttpType.GET_BOOKMALL_RECOMMEND, params, null, false);
	}

	private static Map<String, String> getBaseParams() {
		// A new HashMap on each call means one request's added keys never leak into another
		// request's map.
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_sign", PHONE_TYPE);
		return params;
	}
}
