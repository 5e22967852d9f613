/*
 * Keeps the stub server's whole state in one object. content.json is parsed once into data and
 * read from there, while users, sessions, friends, likes, discussions, reading records and times
 * change as calls arrive. call routes each api/method pair to one handler, and most handlers build
 * their reply on the frame from answer, adding their payload under content. The reading records
 * feed many answers: footmark, ranking, recent view, growth review, shelf and book counts are all
 * recomputed from them on each call, so an upload shows at once everywhere. call and chatUpload
 * are synchronized on the store; file is not, and it touches only the concurrent files map, which
 * also holds the book zips built at construction.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stub server (not the app's real server): its in-memory store and the answer of each API
 * method. Content comes from stubs/server/data/content.json; accounts, sids, friends, feedback,
 * likes, discussions, reading records and times, avatars and chat uploads are kept in memory
 * for the life of the server. Every answer has the JSON shape the app's beans parse (Gson: field
 * names are the keys) and every path in it is an absolute URL of this server.
 */
final class Store {
	/** One reading record: how often a user read one content code of one book. */
	private static final class Rec {
		/**
		 * content is a content code within the book; repeated records of the same triple add into
		 * count.
		 */
		String uid, bookcode, content;
		int count;
		/**
		 * Logical time from the store's clock, not wall time, so it only orders updates.
		 */
		long time;
	}

	/**
	 * Handlers copy from this tree (deepCopy or new objects) before adding keys to an answer.
	 */
	private final JsonObject data;
	/**
	 * abs joins this with /files/ to make every served path absolute.
	 */
	private final String base;
	/** Served files by their path under /files/. */
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/**
	 * The bytes of video.mp4, or empty when that file is absent; every video/ path is served these
	 * same bytes.
	 */
	private final byte[] video;
	/**
	 * Keyed by uid in insertion order: seed users first, then registered ones. byName scans it
	 * linearly, and ranked keeps this order among equal totals because List.sort is stable.
	 */
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	/**
	 * Session id to uid. Login and register add entries and no handler here removes one, so an
	 * older sid stays valid after a new login.
	 */
	private final Map<String, String> sids = new HashMap<>();
	/**
	 * One-way: adding B to A's set does not add A to B's. LinkedHashSet keeps the order friends
	 * were added, which babyFriends pages over.
	 */
	private final Map<String, Set<String>> friends = new HashMap<>();
	/**
	 * Book id (not bookcode) to the uids that like it.
	 */
	private final Map<String, Set<String>> likes = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();
	/**
	 * Each holds userId, score, discuss and the book's id; bookJson reads the last matching one as
	 * the user's score.
	 */
	private final List<JsonObject> discussions = new ArrayList<>();
	private final List<Rec> records = new ArrayList<>();
	/**
	 * uid to {start, end} pairs in milliseconds; info sums end minus start.
	 */
	private final Map<String, List<long[]>> familyTimes = new HashMap<>();
	/**
	 * uid to the last reported reading total, replaced rather than added by each save.
	 */
	private final Map<String, Long> readTimes = new HashMap<>();
	/**
	 * register hands out 2001, then 2002, and so on.
	 */
	private int nextUid = 2001;
	/**
	 * One counter shared by chat and avatar uploads, so no two uploads get the same path.
	 */
	private int uploads;
	/**
	 * Each addRecord takes the next value, so a larger time means a later update even within one
	 * millisecond.
	 */
	private long clock;

	/**
	 * content.json must hold users, friends, records and books, since each is iterated here
	 * without a check; book zips are built from books/<bookcode> folders under dir.
	 */
	Store(File dir, String base) throws IOException {
		this.base = base;
		data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "content.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("users")) {
			// A copy, so profile and password edits never reach data.
			JsonObject u = e.getAsJsonObject().deepCopy();
			users.put(s(u, "uid"), u);
		}
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("friends").entrySet()) {
			for (JsonElement f : e.getValue().getAsJsonArray()) {
				friendsOf(e.getKey()).add(f.getAsString());
			}
		}
		for (JsonElement e : data.getAsJsonArray("records")) {
			JsonObject r = e.getAsJsonObject();
			// Seed records go through addRecord, so duplicate triples in the file merge and each
			// record gets a clock value in file order.
			addRecord(s(r, "uid"), s(r, "bookcode"), s(r, "content"), r.get("count").getAsInt());
		}
		for (JsonElement e : data.getAsJsonArray("books")) {
			String code = s(e.getAsJsonObject(), "bookcode");
			File bookDir = new File(dir, "books/" + code);
			// Only books with a folder get a zip; bookJson reports size 0 for the rest.
			if (bookDir.isDirectory()) {
				files.put("books/" + code + ".zip", Media.zip(bookDir));
			}
		}
		File mp4 = new File(dir, "video.mp4");
		video = mp4.isFile() ? Files.readAllBytes(mp4.toPath()) : new byte[0];
	}

	/** The file served at /files/path: stored, or a generated placeholder; null if none. */
	byte[] file(String path) {
		// A stored file wins; otherwise the path picks a generator. Example: img/cover-B1.png, not
		// stored, becomes Media.png of that path. Any other unknown path reaches the last branch
		// and returns null.
		byte[] b = files.get(path);
		if (b == null && path.startsWith("img/") && path.endsWith(".png")) {
			b = Media.png(path);
		} else if (b == null && path.startsWith("audio/") && path.endsWith(".wav")) {
			b = Media.wav(path);
		} else if (b == null && path.startsWith("video/")) {
			b = video;
		} else if (b == null && path.startsWith("web/") && path.endsWith(".html")) {
			b = ("<!DOCTYPE html><html><body><h1>" + path.substring(4) + "</h1><p>A page of the stub server.</p>"
					+ "</body></html>").getBytes(StandardCharsets.UTF_8);
		} else if (b == null && path.equals("app.apk")) {
			b = "Placeholder update package of the stub server".getBytes(StandardCharsets.UTF_8);
		} else {
			return b;
		}
		// Caching the generated bytes keeps them the same across requests and skips generating
		// them again.
		files.put(path, b);
		return b;
	}

	/** Stores an uploaded chat picture; answers its path and name. */
	synchronized JsonObject chatUpload(String name, byte[] bytes) {
		// Every character outside letters, digits, dot, underscore and hyphen becomes _, so a
		// first upload named my pic.jpg is stored as chat/1-my_pic.jpg.
		String clean = name.replaceAll("[^A-Za-z0-9._-]", "_");
		String path = "chat/" + (++uploads) + "-" + clean;
		files.put(path, bytes);
		JsonObject o = new JsonObject();
		o.add("status", status(1, "ok"));
		o.addProperty("path", abs(path));
		o.addProperty("name", clean);
		return o;
	}

	/** Answers one API call: api is phone, baby, time or mother; method the endpoint name. */
	synchronized JsonObject call(String api, String method, Map<String, String> p) {
		// The key is api/method, e.g. baby/getBookList; an unknown pair gets ret 0 with the method
		// name in msg.
		switch (api + "/" + method) {
		case "phone/login": return login(p);
		case "phone/register": return register(p);
		case "phone/newPass": return newPass(p);
		case "phone/editBabyInfos": return editBabyInfos(p);
		case "phone/addBabyFriend": return addBabyFriend(p);
		case "phone/addFeedBack": return addFeedBack(p);
		case "phone/getTranscceiver": return channels();
		case "phone/getMusicOne": return tracks(p.get("transceiver_id"));
		case "phone/getVersion": return version();
		case "baby/getQueryhope": return hopes();
		case "baby/getBabyFriend": return babyFriends(p);
		case "baby/uploadlog": return uploadlog(p.get("s"));
		case "baby/getFootmarkByid": return footmark(p.get("babyid"));
		case "baby/getFmDetail": return fmDetail(p.get("userid"), p.get("bookid"));
		case "baby/getTopRead": return topRead();
		case "baby/getTopReadlist": return topReadList(p.get("id"));
		case "baby/getRcentViewList": return recentView(p.get("id"));
		case "baby/getBookList": return bookList(p.get("id"), p.get("type"));
		case "baby/getGrowthreview": return growthReview(p.get("userid"));
		case "baby/getTypes": return types();
		case "baby/getBooksByType": return booksByType(p);
		case "baby/getBookInfo": return bookInfo(p.get("bookId"), p.get("userId"));
		case "baby/saveLikeBooks": return saveLike(p);
		case "baby/saveBookDiscuss": return saveDiscuss(p);
		case "baby/getBanner": return mallBanners();
		case "baby/getCovers": return covers();
		case "baby/getVideoInfo": return bookVideo(p.get("videoId"));
		case "time/getInfo": return info(p.get("id"));
		case "time/savePaternitytime": return saveTimes(p, true);
		case "time/saveReadtime": return saveTimes(p, false);
		case "mother/getBannerList": return baikeBanners();
		case "mother/getCategoryList": return baikeCategories();
		case "mother/getNewsList": return news(p);
		case "mother/getTwhpById": return entry(p.get("id"));
		case "mother/getVideoById": return baikeVideo(p.get("id"));
		default: return answer(0, "unknown method " + method);
		}
	}

	// ---- accounts ----

	private JsonObject login(Map<String, String> p) {
		// ret 2 means no such user, 0 a wrong password, 1 success with a fresh sid. A missing
		// username matches nobody and gives ret 2.
		JsonObject u = byName(p.get("username"));
		if (u == null) {
			return answer(2, "用户不存在");
		}
		if (!s(u, "password").equals(p.get("password"))) {
			return answer(0, "密码错误");
		}
		return withUser(u, newSid(s(u, "uid")), "登录成功");
	}

	private JsonObject register(Map<String, String> p) {
		// getOrDefault plus trim refuses a missing or blank username; the password is not trimmed.
		String name = p.getOrDefault("username", "").trim();
		String pwd = p.getOrDefault("password", "");
		if (name.isEmpty() || pwd.isEmpty()) {
			return answer(0, "用户名和密码不能为空");
		}
		if (byName(name) != null) {
			return answer(0, "用户名已存在");
		}
		JsonObject u = new JsonObject();
		// The uid is taken only after both checks pass, so a refused registration does not use up
		// a number.
		String uid = String.valueOf(nextUid++);
		u.addProperty("uid", uid);
		u.addProperty("username", name);
		u.addProperty("password", pwd);
		u.addProperty("email", p.getOrDefault("email", ""));
		// Empty strings, so each of these keys is present with an empty value in the profile sent
		// back.
		for (String k : new String[] {"name", "province", "city", "horoscope", "signature", "parent_hope",
				"grow_comment", "avatar"}) {
			u.addProperty(k, "");
		}
		// sex is stored as a code, 2 male, 1 female, 0 none; userJson turns it into text.
		u.addProperty("sex", "0");
		u.addProperty("birthday", "0000-00-00");
		users.put(uid, u);
		return withUser(u, newSid(uid), "注册成功");
	}

	private JsonObject newPass(Map<String, String> p) {
		// uid may hold a uid or a username: the uid lookup runs first, then byName.
		JsonObject u = users.get(p.get("uid"));
		if (u == null) {
			u = byName(p.get("uid"));
		}
		// The old password must match before the new one is looked at.
		if (u == null || !s(u, "password").equals(p.get("oldpass"))) {
			return answer(0, "原密码错误");
		}
		String pwd = p.getOrDefault("newpass", "");
		if (pwd.isEmpty()) {
			return answer(0, "新密码不能为空");
		}
		u.addProperty("password", pwd);
		return answer(1, "修改成功");
	}

	private JsonObject editBabyInfos(Map<String, String> p) {
		// auth requires user_id together with a sid issued for that uid.
		JsonObject u = auth(p);
		if (u == null) {
			return answer(0, "请先登录");
		}
		for (String k : new String[] {"province", "city", "birthday", "horoscope", "name", "signature",
				"parent_hope"}) {
			// Only keys present in the request change; a present but empty value overwrites with
			// empty.
			if (p.containsKey(k)) {
				u.addProperty(k, p.get(k));
			}
		}
		if (p.containsKey("sex")) {
			String sex = p.get("sex");
			// Takes the text the profile shows and stores the code: 男 becomes 2, 女 1, anything
			// else is kept as sent, e.g. 0.
			u.addProperty("sex", "男".equals(sex) ? "2" : "女".equals(sex) ? "1" : sex);
		}
		String data = p.get("data");
		if (data != null && !data.isEmpty()) {
			byte[] img;
			try {
				// The MIME decoder skips line breaks and other characters outside the base64
				// alphabet, so wrapped data decodes.
				img = Base64.getMimeDecoder().decode(data);
			} catch (IllegalArgumentException e) {
				return answer(0, "头像数据无效");
			}
			// Bytes 1 to 3 of a PNG file spell PNG; any other data is saved with .jpg whatever its
			// format.
			boolean png = img.length > 3 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
			String path = "avatar/" + s(u, "uid") + "-" + (++uploads) + (png ? ".png" : ".jpg");
			files.put(path, img);
			u.addProperty("avatar", path);
		}
		JsonObject o = answer(1, "保存成功");
		// The info echoes the request's sid, which auth has just matched.
		o.add("info", userJson(u, p.get("sid")));
		return o;
	}

	private JsonObject addBabyFriend(Map<String, String> p) {
		JsonObject u = auth(p);
		if (u == null) {
			return answer(0, "请先登录");
		}
		String friend = p.get("friend_id");
		// A missing friend_id fails containsKey first, so friend.equals never sees null;
		// befriending oneself is refused.
		if (!users.containsKey(friend) || friend.equals(s(u, "uid"))) {
			return answer(0, "用户不存在");
		}
		Set<String> set = friendsOf(s(u, "uid"));
		// type y adds; any other value removes, and removing someone who is not in the set answers
		// ret 0.
		if ("y".equals(p.get("type"))) {
			set.add(friend);
			return answer(1, "添加成功");
		}
		return set.remove(friend) ? answer(1, "删除成功") : answer(0, "不是好友");
	}

	private JsonObject babyFriends(Map<String, String> p) {
		JsonObject u = auth(p);
		if (u == null) {
			return answer(0, "请先登录");
		}
		// Pages count from 1 with a default limit of 10; page 2 at limit 10 covers indices 10 to
		// 19, and a page past the end gives an empty list.
		int page = Math.max(1, num(p.get("page"), 1));
		int limit = Math.max(1, num(p.get("limit"), 10));
		List<String> all = new ArrayList<>(friendsOf(s(u, "uid")));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
			list.add(friendJson(users.get(all.get(i))));
		}
		JsonObject lists = new JsonObject();
		lists.add("list", list);
		lists.addProperty("page", page);
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("lists", lists);
		return o;
	}

	private JsonObject addFeedBack(Map<String, String> p) {
		// cotnent is read first and content second; a blank text is refused.
		String text = p.containsKey("cotnent") ? p.get("cotnent") : p.getOrDefault("content", "");
		if (text.trim().isEmpty()) {
			return answer(0, "内容不能为空");
		}
		feedback.add(text);
		return answer(1, "感谢反馈");
	}

	private JsonObject auth(Map<String, String> p) {
		String uid = p.get("user_id");
		// The sid must map to exactly the user_id sent; a sid of another user fails.
		return uid != null && uid.equals(sids.get(p.get("sid"))) ? users.get(uid) : null;
	}

	private JsonObject byName(String name) {
		for (JsonObject u : users.values()) {
			if (s(u, "username").equals(name)) {
				return u;
			}
		}
		return null;
	}

	private String newSid(String uid) {
		// A random 32-hex-digit token.
		String sid = UUID.randomUUID().toString().replace("-", "");
		sids.put(sid, uid);
		return sid;
	}

	private Set<String> friendsOf(String uid) {
		// Creates the set on first use, so callers add to it directly; even a read leaves an empty
		// entry behind.
		return friends.computeIfAbsent(uid, k -> new LinkedHashSet<>());
	}

	private JsonObject withUser(JsonObject u, String sid, String msg) {
		JsonObject o = answer(1, msg);
		o.getAsJsonObject("content").add("user", userJson(u, sid));
		return o;
	}

	/** The User bean: profile without password; sex as the text the login screen maps. */
	private JsonObject userJson(JsonObject u, String sid) {
		// Works on a copy so the stored password and sex code stay; an avatar path becomes
		// absolute, an empty one stays empty.
		JsonObject o = u.deepCopy();
		o.remove("password");
		o.addProperty("sid", sid);
		o.addProperty("avatar", abs(s(u, "avatar")));
		String sex = s(u, "sex");
		o.addProperty("sex", "2".equals(sex) ? "男" : "1".equals(sex) ? "女" : "暂无");
		return o;
	}

	private JsonObject friendJson(JsonObject u) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", s(u, "uid"));
		o.addProperty("username", s(u, "username"));
		o.addProperty("babyname", s(u, "name"));
		o.addProperty("avatar", abs(s(u, "avatar")));
		for (String k : new String[] {"sex", "birthday", "province", "city", "parent_hope", "signature"}) {
			o.addProperty(k, s(u, k));
		}
		// total sums the counts over all this user's records.
		o.addProperty("read_count", total(s(u, "uid")));
		return o;
	}

	private JsonObject starJson(JsonObject u, String forUid) {
		JsonObject o = new JsonObject();
		String uid = s(u, "uid");
		o.addProperty("babyid", uid);
		o.addProperty("userName", s(u, "username"));
		o.addProperty("name", s(u, "name"));
		String birthday = s(u, "birthday");
		// The register default 0000-00-00 means no birthday and is sent empty; others get
		// midnight, e.g. 2015-06-01 00:00:00.
		o.addProperty("birthday", birthday.startsWith("0000") ? "" : birthday + " 00:00:00");
		for (String k : new String[] {"province", "city", "parent_hope", "signature", "sex"}) {
			o.addProperty(k, s(u, k));
		}
		o.addProperty("coverpath", abs(s(u, "avatar")));
		o.addProperty("readcount", total(uid));
		o.addProperty("growcomment", s(u, "grow_comment"));
		// Read from forUid's one-way set; topRead passes null, so friend is false there.
		o.addProperty("friend", forUid != null && friendsOf(forUid).contains(uid));
		return o;
	}

	// ---- radio, version, hopes ----

	private JsonObject channels() {
		JsonObject o = new JsonObject();
		// This answer has no content/status frame: the list sits at the top level.
		o.add("list", withAbs(data.getAsJsonArray("channels"), "path"));
		return o;
	}

	private JsonObject tracks(String channel) {
		JsonArray list = new JsonArray();
		for (JsonElement e : withAbs(data.getAsJsonArray("tracks"), "path", "coverpath")) {
			// Tracks match on their channel key; a missing transceiver_id matches none, since
			// equals(null) is false.
			if (s(e.getAsJsonObject(), "channel").equals(channel)) {
				list.add(e);
			}
		}
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("list", list);
		return o;
	}

	private JsonObject version() {
		JsonObject o = answer(1, "ok");
		JsonObject v = data.getAsJsonObject("version").deepCopy();
		v.addProperty("url", abs(s(v, "url")));
		o.getAsJsonObject("content").add("info", v);
		return o;
	}

	private JsonObject hopes() {
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("parenthope", data.getAsJsonArray("hopes").deepCopy());
		return o;
	}

	// ---- reading records ----

	private void addRecord(String uid, String bookcode, String content, int count) {
		// One Rec per (uid, bookcode, content): a repeat adds its count and moves the time
		// forward. Example: counts 2 then 3 for the same page give one Rec with count 5.
		for (Rec r : records) {
			if (r.uid.equals(uid) && r.bookcode.equals(bookcode) && r.content.equals(content)) {
				r.count += count;
				r.time = ++clock;
				return;
			}
		}
		Rec r = new Rec();
		r.uid = uid;
		r.bookcode = bookcode;
		r.content = content;
		r.count = count;
		r.time = ++clock;
		records.add(r);
	}

	private List<Rec> recordsOf(String uid) {
		List<Rec> list = new ArrayList<>();
		for (Rec r : records) {
			if (r.uid.equals(uid)) {
				list.add(r);
			}
		}
		return list;
	}

	private int total(String uid) {
		int n = 0;
		for (Rec r : recordsOf(uid)) {
			n += r.count;
		}
		return n;
	}

	private JsonObject uploadlog(String s) {
		JsonArray list;
		try {
			// Unparsable text or a non-object answers ret 0 before any record is added.
			list = JsonParser.parseString(s).getAsJsonObject().getAsJsonArray("records");
		} catch (RuntimeException e) {
			return answer(0, "记录格式错误");
		}
		String uid = null;
		for (JsonElement e : list) {
			JsonObject r = e.getAsJsonObject();
			// Each record names its own uid and the footmark returned is for the last one's; a
			// missing or unparsable readcount counts as 1, and an empty list gives an empty
			// footmark.
			uid = s(r, "createuid");
			addRecord(uid, s(r, "booklibrary_code"), s(r, "content_code"), num(s(r, "readcount"), 1));
		}
		return footmarkOf(uid);
	}

	private JsonObject footmark(String uid) {
		return users.containsKey(uid) ? footmarkOf(uid) : answer(0, "请先登录");
	}

	/** ReadingRecordResponse: the books the user read, most read first. */
	private JsonObject footmarkOf(String uid) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (Rec r : uid == null ? new ArrayList<Rec>() : recordsOf(uid)) {
			// Page counts merge per bookcode. Example: book A pages with 2 and 3 and book B with 4
			// give A 5 then B 4; ties keep first-seen order.
			counts.merge(r.bookcode, r.count, Integer::sum);
		}
		List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
		sorted.sort((a, b) -> b.getValue() - a.getValue());
		JsonArray list = new JsonArray();
		for (Map.Entry<String, Integer> e : sorted) {
			JsonObject book = bookByCode(e.getKey());
			JsonObject o = new JsonObject();
			// A bookcode missing from content.json still appears, with the code as both id and
			// name.
			o.addProperty("bookid", book != null ? s(book, "id") : e.getKey());
			o.addProperty("bookname", book != null ? s(book, "title") : e.getKey());
			o.addProperty("coverpath", abs("img/cover-" + e.getKey() + ".png"));
			o.addProperty("readcount", String.valueOf(e.getValue()));
			list.add(o);
		}
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("tbBooklibraryFT", list);
		return o;
	}

	private JsonObject fmDetail(String uid, String bookid) {
		JsonObject book = bookById(bookid);
		// bookid may be an id or a bookcode, as bookById tries both; with no match the value
		// itself is used as the code.
		String code = book != null ? s(book, "bookcode") : bookid;
		List<Rec> list = new ArrayList<>();
		for (Rec r : recordsOf(uid)) {
			if (r.bookcode.equals(code)) {
				list.add(r);
			}
		}
		// Sorted as text, so page numbers follow text order: content codes 10 and 9 are numbered 1
		// and 2.
		list.sort(Comparator.comparing(r -> r.content));
		JsonArray arr = new JsonArray();
		for (int i = 0; i < list.size(); i++) {
			Rec r = list.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("id", code + "-" + r.content);
			o.addProperty("bookid", book != null ? s(book, "id") : code);
			o.addProperty("contentCode", r.content);
			o.addProperty("pagecode", r.content);
			o.addProperty("pagenumber", String.valueOf(i + 1));
			o.addProperty("readcountPage", r.count);
			o.addProperty("discreption", "Page " + (i + 1));
			o.addProperty("coverpath", abs("img/page-" + code + "-" + r.content + ".png"));
			arr.add(o);
		}
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("fmdetail", arr);
		return o;
	}

	/** Users with records, most read first. */
	private List<JsonObject> ranked() {
		// Users with no records are left out; total is recomputed in every comparison, so the cost
		// grows with users times records.
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject u : users.values()) {
			if (total(s(u, "uid")) > 0) {
				list.add(u);
			}
		}
		list.sort((a, b) -> total(s(b, "uid")) - total(s(a, "uid")));
		return list;
	}

	private JsonObject topRead() {
		List<JsonObject> list = ranked();
		// Nobody has read yet, so there is no star to show.
		if (list.isEmpty()) {
			return answer(0, "暂无数据");
		}
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("star", starJson(list.get(0), null));
		return o;
	}

	private JsonObject topReadList(String uid) {
		JsonArray arr = new JsonArray();
		for (JsonObject u : ranked()) {
			arr.add(starJson(u, uid));
		}
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("readStar", arr);
		return o;
	}

	/** The user's books, the one read last first. */
	private JsonObject recentView(String uid) {
		if (!users.containsKey(uid)) {
			return answer(0, "用户不存在");
		}
		List<Rec> list = recordsOf(uid);
		// Newest first, so the first record seen for each book fixes its place in the list;
		// records of unknown bookcodes are skipped.
		list.sort((a, b) -> Long.compare(b.time, a.time));
		Map<String, JsonObject> books = new LinkedHashMap<>();
		for (Rec r : list) {
			JsonObject book = bookByCode(r.bookcode);
			if (book != null && !books.containsKey(r.bookcode)) {
				JsonObject b = bookJson(book, uid);
				int n = 0;
				for (Rec x : list) {
					n += x.bookcode.equals(r.bookcode) ? x.count : 0;
				}
				// Replaces bookJson's all-users count with this user's own total for the book.
				b.addProperty("readcount", n);
				books.put(r.bookcode, b);
			}
		}
		JsonObject o = answer(1, "ok");
		JsonArray arr = new JsonArray();
		books.values().forEach(arr::add);
		o.getAsJsonObject("content").add("recentlyViewList", arr);
		return o;
	}

	private JsonObject growthReview(String uid) {
		List<Rec> list = recordsOf(uid);
		// One entry per record, most read first, titled with the category name of its book; a book
		// or category not found gives an empty title.
		list.sort((a, b) -> b.count - a.count);
		JsonArray arr = new JsonArray();
		for (Rec r : list) {
			JsonObject book = bookByCode(r.bookcode);
			String cat = book != null ? s(book, "category_id") : "";
			JsonObject o = new JsonObject();
			o.addProperty("booklibrary_id", book != null ? s(book, "id") : r.bookcode);
			o.addProperty("contentcode", r.content);
			o.addProperty("pagecode", r.content);
			o.addProperty("growthreview", s(find("categories", "id", cat), "title"));
			o.addProperty("category_id", cat);
			arr.add(o);
		}
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("list", arr);
		return o;
	}

	private JsonObject info(String uid) {
		if (!users.containsKey(uid)) {
			return answer(0, "请先登录");
		}
		long all = 0, today = 0;
		// Today is judged by the start day in the default time zone, so a session crossing
		// midnight counts wholly to the day it began.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		for (long[] t : familyTimes.getOrDefault(uid, new ArrayList<>())) {
			all += t[1] - t[0];
			if (new SimpleDateFormat("yyyyMMdd").format(new Date(t[0])).equals(day)) {
				today += t[1] - t[0];
			}
		}
		Set<String> books = new LinkedHashSet<>();
		for (Rec r : recordsOf(uid)) {
			books.add(r.bookcode);
		}
		JsonObject i = new JsonObject();
		i.addProperty("countPaternitytime", all);
		// Distinct bookcodes, including ones content.json does not list.
		i.addProperty("countreadbooks", books.size());
		i.addProperty("paternitytime", today);
		i.addProperty("readtime", readTimes.getOrDefault(uid, 0L));
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("info", i);
		return o;
	}

	/** Family times add up; the pen's reading time is a running total, so the last one counts. */
	private JsonObject saveTimes(Map<String, String> p, boolean family) {
		String uid = p.get("uid");
		if (!users.containsKey(uid)) {
			return answer(2, "用户不存在");
		}
		// Entries are kept as they are parsed: if a later one fails, family pairs already added
		// stay, while the reading total is left as it was.
		long sum = 0;
		try {
			for (JsonElement e : JsonParser.parseString(p.get("times")).getAsJsonArray()) {
				JsonObject t = e.getAsJsonObject();
				if (family) {
					familyTimes.computeIfAbsent(uid, k -> new ArrayList<>()).add(new long[] {
							t.get("startTime").getAsLong(), t.get("endTime").getAsLong()});
				} else {
					// Summed and then stored in place of the old total: sending 5 and 7 gives 12,
					// and a later save of 3 leaves 3.
					sum += t.get("minustime").getAsLong();
				}
			}
		} catch (RuntimeException e) {
			return answer(2, "时间格式错误");
		}
		if (!family) {
			readTimes.put(uid, sum);
		}
		return answer(0, "ok");
	}

	// ---- books ----

	private JsonObject bookByCode(String code) {
		return find("books", "bookcode", code);
	}

	private JsonObject bookById(String id) {
		JsonObject b = find("books", "id", id);
		// An id match wins; otherwise the value is tried as a bookcode, so either key finds the
		// book.
		return b != null ? b : bookByCode(id);
	}

	/** A ReadingBook: the data fields plus cover, zip URL, size, read count and likes. */
	private JsonObject bookJson(JsonObject book, String uid) {
		// Starts from a copy of the data entry, so all its keys pass through, then sets or
		// overwrites the derived ones.
		JsonObject o = book.deepCopy();
		String code = s(book, "bookcode");
		o.addProperty("name", s(book, "title"));
		o.addProperty("coverpath", abs("img/cover-" + code + ".png"));
		o.addProperty("path", abs("books/" + code + ".zip"));
		o.addProperty("buyaddress", abs(s(book, "buyaddress")));
		byte[] zip = files.get("books/" + code + ".zip");
		o.addProperty("size", zip == null ? 0 : zip.length);
		int n = 0;
		// readcount counts every user's records of this book.
		for (Rec r : records) {
			n += r.bookcode.equals(code) ? r.count : 0;
		}
		o.addProperty("readcount", n);
		Set<String> fans = likes.getOrDefault(s(book, "id"), new LinkedHashSet<>());
		o.addProperty("like", uid != null && fans.contains(uid) ? 1 : 0);
		o.addProperty("likepeople", fans.size());
		// for a user: the score they gave (-1 = none yet, so the app lets them rate); else the average
		float score = uid == null ? book.get("avgScore").getAsFloat() : -1;
		// Later discussions override earlier ones, so the latest rating wins; an unparsable score
		// reads as 0.
		for (JsonObject d : discussions) {
			if (uid != null && s(d, "userId").equals(uid) && s(d, "bookId").equals(s(book, "id"))) {
				try {
					score = Float.parseFloat(s(d, "score"));
				} catch (NumberFormatException e) {
					score = 0;
				}
			}
		}
		o.addProperty("score", score);
		return o;
	}

	private JsonArray booksOf(String category, String uid) {
		JsonArray arr = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("books")) {
			if (s(e.getAsJsonObject(), "category_id").equals(category)) {
				arr.add(bookJson(e.getAsJsonObject(), uid));
			}
		}
		return arr;
	}

	private JsonObject cateJson(JsonObject c) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s(c, "id"));
		o.addProperty("title", s(c, "title"));
		o.addProperty("imgurl", abs(s(c, "imgurl")));
		o.addProperty("newpath", abs(s(c, "newpath")));
		return o;
	}

	/** The shelf of one type (0 HTML, 1 3D) and, in rv, the user's last read book of that type. */
	private JsonObject bookList(String uid, String type) {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject();
			// type is compared as text, so a missing type matches no category.
			if (s(c, "type").equals(type)) {
				JsonObject o = cateJson(c);
				o.add("books", booksOf(s(c, "id"), uid));
				list.add(o);
			}
		}
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("list", list);
		Rec last = null;
		for (Rec r : recordsOf(uid)) {
			JsonObject book = bookByCode(r.bookcode);
			// Books match on surport against type, and the newest record by clock wins; rv is left
			// out when the user read nothing of this type.
			if (book != null && s(book, "surport").equals(type) && (last == null || r.time > last.time)) {
				last = r;
			}
		}
		if (last != null) {
			JsonObject book = bookByCode(last.bookcode);
			JsonObject rv = bookJson(book, uid);
			rv.addProperty("book_id", s(book, "id"));
			rv.addProperty("bookCode", last.bookcode);
			// pagenuber and page_id both carry the content code.
			rv.addProperty("pagenuber", last.content);
			rv.addProperty("page_id", last.content);
			rv.addProperty("categoryId", s(book, "category_id"));
			rv.addProperty("simpleduce", s(book, "description"));
			o.getAsJsonObject("content").add("rv", rv);
		}
		return o;
	}

	private JsonObject types() {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("categories")) {
			list.add(cateJson(e.getAsJsonObject()));
		}
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("list", list);
		return o;
	}

	/** Pages count from 0 here, as the book mall asks. */
	private JsonObject booksByType(Map<String, String> p) {
		JsonArray all = booksOf(p.get("typeId"), null);
		int page = Math.max(0, num(p.get("page"), 0));
		int limit = Math.max(1, num(p.get("limit"), 20));
		JsonArray list = new JsonArray();
		// Pages from 0, limit default 20. Example: 45 books give countPage (45 + 19) / 20 = 3, and
		// page 2 holds indices 40 to 44.
		for (int i = page * limit; i < Math.min(all.size(), (page + 1) * limit); i++) {
			list.add(all.get(i));
		}
		JsonObject o = answer(1, "ok");
		JsonObject c = o.getAsJsonObject("content");
		c.add("list", list);
		c.addProperty("count", all.size());
		c.addProperty("countPage", (all.size() + limit - 1) / limit);
		c.addProperty("page", page);
		return o;
	}

	private JsonObject bookInfo(String id, String uid) {
		JsonObject book = bookById(id);
		if (book == null) {
			return answer(0, "书籍不存在");
		}
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("bookinfo", bookJson(book, uid));
		return o;
	}

	/** operation "0" likes the book, "1" takes the like back (the app's own mapping). */
	private JsonObject saveLike(Map<String, String> p) {
		JsonObject book = bookById(p.get("bookId"));
		String uid = p.get("userId");
		if (book == null || !users.containsKey(uid)) {
			return answer(0, book == null ? "书籍不存在" : "请先登录");
		}
		// Keyed by the book's id even when bookId was a code, so both forms reach one set.
		Set<String> fans = likes.computeIfAbsent(s(book, "id"), k -> new LinkedHashSet<>());
		if ("0".equals(p.get("operation"))) {
			fans.add(uid);
		} else {
			fans.remove(uid);
		}
		return answer(1, "ok");
	}

	private JsonObject saveDiscuss(Map<String, String> p) {
		// The stored bookId is the book's id, so an id and a code count as one book in bookJson.
		if (bookById(p.get("bookId")) == null || !users.containsKey(p.get("userId"))) {
			return answer(0, "保存失败");
		}
		JsonObject d = new JsonObject();
		for (String k : new String[] {"userId", "score", "discuss"}) {
			// A missing key is stored as JSON null, which s reads as empty, so a discussion
			// without a score rates the book 0.
			d.addProperty(k, p.get(k));
		}
		d.addProperty("bookId", s(bookById(p.get("bookId")), "id"));
		discussions.add(d);
		return answer(1, "ok");
	}

	private JsonObject mallBanners() {
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("list", withAbs(data.getAsJsonArray("mallBanners"), "path"));
		return o;
	}

	private JsonObject covers() {
		JsonArray covers = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("covers")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("id", s(c, "id"));
			o.addProperty("covername", s(c, "covername"));
			JsonArray books = new JsonArray();
			for (JsonElement id : c.getAsJsonArray("books")) {
				// Built with no user, so each book carries its average score and like 0.
				books.add(bookJson(bookById(id.getAsString()), null));
			}
			o.add("bookinfos", books);
			covers.add(o);
		}
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("covers", covers);
		return o;
	}

	private JsonObject videoJson(String id) {
		// Book and encyclopedia videos share the videos list; an unknown id gives null, which both
		// callers turn into ret 0.
		JsonObject v = find("videos", "id", id);
		if (v == null) {
			return null;
		}
		JsonObject o = new JsonObject();
		o.addProperty("name", s(v, "name"));
		o.addProperty("path", abs(s(v, "path")));
		return o;
	}

	private JsonObject bookVideo(String id) {
		JsonObject v = videoJson(id);
		if (v == null) {
			return answer(0, "视频不存在");
		}
		JsonObject o = answer(1, "ok");
		// Name and path sit straight in content here, while baikeVideo nests the same pair under
		// videos.
		o.getAsJsonObject("content").add("name", v.get("name"));
		o.getAsJsonObject("content").add("path", v.get("path"));
		return o;
	}

	// ---- parenting encyclopedia ----

	private JsonObject baikeVideo(String id) {
		JsonObject v = videoJson(id);
		if (v == null) {
			return answer(0, "视频不存在");
		}
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("videos", v);
		return o;
	}

	private JsonObject baikeBanners() {
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("bannerList", withAbs(data.getAsJsonArray("baikeBanners"), "path"));
		return o;
	}

	private JsonObject baikeCategories() {
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("list", withAbs(data.getAsJsonArray("baikeCategories"), "path"));
		return o;
	}

	private JsonObject entryJson(JsonObject e) {
		JsonObject o = e.deepCopy();
		o.addProperty("picpath", abs(s(e, "picpath")));
		return o;
	}

	/** Entries of a category (id) or with a keyword in title or text; pages of 10 from 1. */
	private JsonObject news(Map<String, String> p) {
		String id = p.get("id"), keyword = p.get("keyword");
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("entries")) {
			JsonObject n = e.getAsJsonObject();
			// id wins over keyword: with an id only that category's entries count; otherwise an
			// empty or missing keyword matches nothing.
			if (id != null ? s(n, "category").equals(id)
					: keyword != null && !keyword.isEmpty()
							&& (s(n, "title").contains(keyword) || s(n, "content").contains(keyword))) {
				all.add(n);
			}
		}
		int page = Math.max(1, num(p.get("page"), 1));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) {
			list.add(entryJson(all.get(i)));
		}
		JsonObject o = answer(1, "ok");
		JsonObject c = o.getAsJsonObject("content");
		c.add("list", list);
		// Rounds up: 21 entries give 3 pages, and page 3 holds the 21st alone.
		c.addProperty("countPage", (all.size() + 9) / 10);
		c.addProperty("page", page);
		return o;
	}

	private JsonObject entry(String id) {
		JsonObject e = find("entries", "id", id);
		if (e == null) {
			return answer(0, "条目不存在");
		}
		JsonObject o = answer(1, "ok");
		o.getAsJsonObject("content").add("news", entryJson(e));
		// Each entry is answered whole, so hasMore is always false.
		o.getAsJsonObject("content").addProperty("hasMore", false);
		return o;
	}

	// ---- helpers ----

	/** {"content":{"status":{"ret":ret,"msg":msg}}}, the frame of every answer. */
	private static JsonObject answer(int ret, String msg) {
		// Handlers put their payload into the same content object, beside status.
		JsonObject c = new JsonObject();
		c.add("status", status(ret, msg));
		JsonObject o = new JsonObject();
		o.add("content", c);
		return o;
	}

	private static JsonObject status(int ret, String msg) {
		JsonObject s = new JsonObject();
		s.addProperty("ret", ret);
		s.addProperty("msg", msg);
		return s;
	}

	/**
	 * Returns the live object in data, not a copy, so callers copy before adding keys; the first
	 * match wins.
	 */
	private JsonObject find(String list, String key, String value) {
		for (JsonElement e : data.getAsJsonArray(list)) {
			if (s(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A copy of the list with the named path keys made absolute, and the links of web banners. */
	private JsonArray withAbs(JsonArray list, String... keys) {
		JsonArray arr = new JsonArray();
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			for (String k : keys) {
				o.addProperty(k, abs(s(o, k)));
			}
			// Only linktype 1 has its link made absolute, e.g. web/a.html becomes base followed by
			// /files/web/a.html.
			if ("1".equals(s(o, "linktype"))) {
				o.addProperty("link", abs(s(o, "link")));
			}
			arr.add(o);
		}
		return arr;
	}

	/** A path under /files/ as an absolute URL of this server; absolute and empty ones stay. */
	String abs(String path) {
		// Any path starting with http stays, https included; img/x.png becomes base followed by
		// /files/img/x.png.
		return path.isEmpty() || path.startsWith("http") ? path : base + "/files/" + path;
	}

	private static String s(JsonObject o, String key) {
		// A null object, missing key or JSON null all read as empty, so the result is never null
		// and callers use equals on it directly.
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int num(String s, int dflt) {
		try {
			// Null (trim throws) and non-numbers both fall back to dflt: num(" 3 ", 1) is 3,
			// num(null, 1) is 1.
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}
}
