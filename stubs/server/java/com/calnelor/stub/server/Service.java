/*
 * Answers each request by first recording its parameters in the Store, then, under the Store's
 * lock, returning either a whole reply fixed for that "hi" code or the JSON that dispatch builds
 * for it. Handlers wrap their results in the State/Contents envelope made by reply, ok and okNum,
 * and an unknown code gets an empty success. Several handlers change the Store they read: like
 * counts, thread views and likes, new threads and replies, accounts, SMS codes and uploads. Those
 * changes stay until the Store is reset. News lists are paged by after, from a previd or an
 * arttime, and forum lists by afterTid in pages of FORUM_PAGE. Uploads come in through upload,
 * which takes the same lock on its own.
 */
package com.calnelor.stub.server;

/*
 * Stands in for the app's service.ashx and PushService.ashx interfaces, which cannot be reached
 * from here: the interface code comes in the "hi" header, the answer is
 * {"State":{"Code":..,"Msg":..},"Contents":..} in the shape the app's parser for that code reads,
 * worked out from the Store.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Service {
	/** Page size of the forum lists and of a thread's posts, as the app counts them. */
	static final int FORUM_PAGE = 20;
	static final String BBS = "http://bbs.portal.example";
	private static final String[] LIST_KEYS = {"Title", "ShareUrl", "CreationTime", "Source", "Tags", "Image",
			"Summary", "MajorCate", "Src_type", "FocusImgUrl", "SpreadUrl", "ArticleTime", "SignType", "ShowType",
			"TransferType", "SpecialTopicID", "LikerCount", "BgUrl", "ZhhUrl", "MSUrl", "CFUrl", "ArticleType",
			"ConvesionUrl", "CNUrl", "ImgCollections"};
	private static final String[] DETAIL_KEYS = {"Title", "ShareUrl", "CreationTime", "Source", "Tags", "Image",
			"MajorCate", "Src_type", "FocusImgUrl", "LikerCount", "ArticleTime", "DSUrl", "DCUrl", "SpreadUrl",
			"VoteUrl", "ArticleType"};
	private static final String[] INFO_KEYS = {"ImgCollections", "SignType", "ShowType", "TransferType",
			"SpecialTopicID", "BgUrl", "ZhhUrl", "Image", "Summary"};
	private static final Pattern IMG = Pattern.compile("<img[^>]*src=\"([^\"]+)\"");
	private final Store store;
	private final Random random = new Random();

	Service(Store store) {
		this.store = store;
	}

	String answer(String hi, Map<String, String> p, String clientVersion) {
		store.record(hi, p);
		synchronized (store) {
			String fixed = store.replies.get(hi);
			return fixed != null ? fixed : dispatch(hi, p, clientVersion).toString();
		}
	}

	private JsonObject dispatch(String hi, Map<String, String> p, String clientVersion) {
		switch (hi) {
		case "10": return update(clientVersion);
		case "12": return isBlank(p.get("acontents")) ? reply(1, "反馈内容为空", "") : ok(new JsonPrimitive(""));
		case "102": return push(p.get("acat"));
		case "109": return like(p.get("articleID"), true);
		case "115": return ok(store.app.get("launchAd"));
		case "151": return list(store.channel(cate(p.get("cateid"))), p, false);
		case "152": return detail(p.get("aid"));
		case "153": return list(focus(store.channel(cate(p.get("cateid")))), p, true);
		case "154": return relative(p.get("aid"));
		case "155": return like(p.get("aid"), false);
		case "157": return topicList(p);
		case "158": return ok(store.app.get("config"));
		case "164": return vision(p);
		case "169": return club(p.get("last_tid"));
		case "171": return ok(forumBoards());
		case "172": return recommended(p.get("fid"), p.get("size"));
		case "173": return boardThreads(p.get("fid"), p.get("type"), p.get("last_tid"));
		case "174": return threadDetail(p.get("tid"), p.get("page"));
		case "175": return threadLike(p.get("tid"));
		case "178": return newThread(p);
		case "179": return newReply(p);
		case "180": return sendSms(p.get("mobile"));
		case "181": return checkSms(p.get("mobile"), p.get("checkcode"));
		case "182": return login(p.get("login_name"), p.get("password"));
		case "183": return register(p);
		default:
			// Device registration, logs, page views and the trackers only need to be kept.
			return ok(new JsonPrimitive(""));
		}
	}

	// ---- envelope ----

	static JsonObject reply(int code, String msg, Object contents) {
		JsonObject state = new JsonObject();
		state.addProperty("Code", code);
		state.addProperty("Msg", msg);
		JsonObject o = new JsonObject();
		o.add("State", state);
		o.add("Contents", contents instanceof JsonElement ? (JsonElement) contents : new JsonPrimitive(String.valueOf(contents)));
		return o;
	}

	static JsonObject ok(JsonElement contents) {
		return reply(0, "", contents == null ? JsonNull.INSTANCE : contents);
	}

	/** The forum and account codes answer with Contents as a plain integer string. */
	static JsonObject okNum(int n) {
		return ok(new JsonPrimitive(String.valueOf(n)));
	}

	static boolean isBlank(String v) {
		return v == null || v.trim().isEmpty();
	}

	static int toInt(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static Integer cate(String v) {
		return isBlank(v) ? null : toInt(v, -1);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	// ---- news ----

	/** The page after the item with id {@code previd} (or older than {@code arttime}). */
	private static List<JsonObject> after(List<JsonObject> l, String previd, String arttime, int count) {
		int start = 0;
		if (!isBlank(previd) && !"0".equals(previd)) {
			start = l.size();
			for (int i = 0; i < l.size(); i++) {
				if (l.get(i).get("ID").getAsString().equals(previd)) {
					start = i + 1;
				}
			}
			if (start == l.size() && !isBlank(arttime) && arttime.length() > 10) {
				for (start = 0; start < l.size()
						&& l.get(start).get("CreationTime").getAsString().compareTo(arttime) >= 0; start++) {
				}
			}
		}
		return new ArrayList<JsonObject>(l.subList(start, Math.min(l.size(), start + count)));
	}

	private List<JsonObject> focus(List<JsonObject> l) {
		List<JsonObject> f = new ArrayList<JsonObject>();
		for (JsonObject a : l) {
			if (a.has("Focus") && a.get("Focus").getAsBoolean()) {
				f.add(a);
			}
		}
		return f;
	}

	/** An article as a list item (codes 151, 153, 157), with the defaults of a plain article. */
	private static JsonObject item(JsonObject a) {
		JsonObject o = new JsonObject();
		o.add("ID", a.get("ID"));
		for (String k : LIST_KEYS) {
			if (a.has(k)) {
				o.add(k, a.get(k));
			}
		}
		for (String k : new String[] {"ShowType", "TransferType", "SignType", "SpecialTopicID", "LikerCount"}) {
			if (!o.has(k)) {
				o.addProperty(k, 0);
			}
		}
		defaults(o, a);
		return o;
	}

	private static void defaults(JsonObject o, JsonObject a) {
		if (!o.has("ArticleType")) {
			o.addProperty("ArticleType", 1);
		}
		if (!o.has("ShareUrl")) {
			o.addProperty("ShareUrl", "http://mobile.portal.example/home/detail/" + a.get("ID").getAsInt());
		}
		if (!o.has("ArticleTime")) {
			o.add("ArticleTime", a.get("CreationTime"));
		}
	}

	private JsonObject list(List<JsonObject> all, Map<String, String> p, boolean isFocus) {
		JsonArray data = new JsonArray();
		for (JsonObject a : after(all, p.get("previd"), p.get("arttime"), toInt(p.get("count"), 20))) {
			data.add(item(a));
		}
		JsonObject c = new JsonObject();
		c.addProperty("TotalCount", all.size());
		c.add("ShowTimeFirst", store.news.get("ShowTimeFirst"));
		c.add("ShowTimeOther", store.news.get("ShowTimeOther"));
		c.add("Data", data);
		return ok(c);
	}

	private JsonObject detail(String aid) {
		JsonObject a = store.article(toInt(aid, -1));
		if (a == null) {
			return reply(1, "文章不存在", new JsonObject());
		}
		JsonObject c = new JsonObject();
		c.add("ID", a.get("ID"));
		for (String k : DETAIL_KEYS) {
			if (a.has(k)) {
				c.add(k, a.get(k));
			}
		}
		defaults(c, a);
		JsonObject info = new JsonObject();
		for (String k : INFO_KEYS) {
			if (a.has(k)) {
				info.add(k, a.get(k));
			}
		}
		c.add("ArticleInfo", info);
		c.add("Data", a.has("Pages") ? a.get("Pages") : new JsonArray());
		return ok(c);
	}

	/** Code 109 counts a like and answers the new count; code 155 only reads it. */
	private JsonObject like(String aid, boolean add) {
		JsonObject a = store.article(toInt(aid, -1));
		if (a == null) {
			return reply(1, "文章不存在", new JsonPrimitive(-1));
		}
		if (add) {
			a.addProperty("LikerCount", Store.likes(a) + 1);
		}
		return ok(new JsonPrimitive(Store.likes(a)));
	}

	private JsonObject relative(String aid) {
		JsonObject a = store.article(toInt(aid, -1));
		if (a == null) {
			return reply(1, "文章不存在", new JsonObject());
		}
		JsonObject c = new JsonObject();
		// The channel block shows two other articles of the same channel.
		JsonArray cat = new JsonArray();
		int cate = a.get("Cate").getAsInt();
		for (JsonObject o : store.channel(cate)) {
			if (cate != 0 && o != a && cat.size() < 2) {
				JsonObject r = new JsonObject();
				r.addProperty("ID", cate);
				r.add("Title", o.get("Title"));
				r.addProperty("Image", o.has("Image") ? o.get("Image").getAsString()
						: o.has("ImgCollections") ? o.getAsJsonArray("ImgCollections").get(0).getAsString() : "");
				cat.add(r);
			}
		}
		c.add("RelativeCategory", cat);
		JsonArray news = new JsonArray();
		if (a.has("Related")) {
			for (JsonElement id : a.getAsJsonArray("Related")) {
				JsonObject r = store.article(id.getAsInt());
				if (r != null) {
					news.add(item(r));
				}
			}
		}
		c.add("RelativeNews", news);
		JsonArray topics = new JsonArray();
		if (a.has("RelatedTopics")) {
			for (JsonElement id : a.getAsJsonArray("RelatedTopics")) {
				JsonObject t = store.topic(id.getAsInt());
				if (t != null) {
					topics.add(t);
				}
			}
		}
		c.add("RelativeSpecialTopic", topics);
		return ok(c);
	}

	private JsonObject topicList(Map<String, String> p) {
		JsonObject t = store.topic(toInt(p.get("stid"), -1));
		if (t == null) {
			return reply(1, "专题不存在", new JsonObject());
		}
		List<JsonObject> all = store.topicArticles(t.get("ID").getAsInt());
		JsonArray data = new JsonArray();
		for (JsonObject a : after(all, p.get("previd"), null, toInt(p.get("count"), 20))) {
			data.add(item(a));
		}
		JsonObject c = new JsonObject();
		c.addProperty("TotalCount", all.size());
		c.add("Image", t.get("Image"));
		c.add("Width", t.get("Width"));
		c.add("Height", t.get("Height"));
		c.add("Data", data);
		return ok(c);
	}

	/** Code 164: the pictorial articles as a picture wall, all values as strings. */
	private JsonObject vision(Map<String, String> p) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject a : store.channel(null)) {
			if (a.has("ShowType") && a.get("ShowType").getAsInt() == 2) {
				all.add(a);
			}
		}
		JsonArray data = new JsonArray();
		for (JsonObject a : after(all, p.get("previd"), null, toInt(p.get("count"), 20))) {
			JsonObject page = a.getAsJsonArray("Pages").get(0).getAsJsonObject();
			JsonObject v = new JsonObject();
			v.addProperty("Id", a.get("ID").getAsString());
			v.add("Title", a.get("Title"));
			v.add("ShortTitle", a.get("Title"));
			v.add("ArticleTime", a.has("ArticleTime") ? a.get("ArticleTime") : a.get("CreationTime"));
			v.add("Image", a.getAsJsonArray("ImgCollections").get(0));
			v.addProperty("ImgWidth", page.get("Width").getAsString());
			v.addProperty("ImgHeight", page.get("Height").getAsString());
			v.addProperty("LikerCount", String.valueOf(Store.likes(a)));
			data.add(v);
		}
		JsonObject c = new JsonObject();
		c.addProperty("TotalCount", String.valueOf(all.size()));
		c.add("Data", data);
		return ok(c);
	}

	// ---- app ----

	/** Code 10: the stored version is offered only to a client with an older version. */
	private JsonObject update(String clientVersion) {
		JsonObject v = store.app.getAsJsonObject("version");
		JsonObject c = new JsonObject();
		if (compareVersions(clientVersion, v.get("Version").getAsString()) >= 0) {
			c.addProperty("Update", 0);
			return ok(c);
		}
		c = v.deepCopy();
		c.addProperty("PSize", String.format("%.1fK", store.updateFile.length / 1024.0));
		return ok(c);
	}

	static int compareVersions(String a, String b) {
		String[] x = (a == null ? "0" : a).split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? toInt(x[i], 0) : 0) - (i < y.length ? toInt(y[i], 0) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** Code 102: the newest push message after the last refresh date the device saw. */
	private JsonObject push(String acat) {
		long last = 0;
		try {
			last = Long.parseLong(acat.trim());
		} catch (RuntimeException e) {
			// first pull
		}
		JsonObject newest = null;
		for (JsonElement e : store.app.getAsJsonArray("push")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("refresh_date").getAsLong() > last
					&& (newest == null || m.get("refresh_date").getAsLong() > newest.get("refresh_date").getAsLong())) {
				newest = m;
			}
		}
		if (newest == null) {
			JsonObject c = new JsonObject();
			c.add("refresh_FQCY", store.app.get("refresh_FQCY"));
			return reply(1, "没有新消息", c);
		}
		return reply(0, "ok", newest);
	}

	// ---- forum ----

	private String avatar(String username) {
		JsonObject u = store.user(username);
		return u == null ? "" : u.get("avatar").getAsString();
	}

	private static JsonArray posts(JsonObject t) {
		return t.getAsJsonArray("posts");
	}

	private static String text(String html) {
		return html.replaceAll("<[^>]+>", "").trim();
	}

	private JsonArray forumBoards() {
		return Store.array(store.boards);
	}

	/** Threads ordered for a list, and the page after {@code lastTid}. */
	private static List<JsonObject> afterTid(List<JsonObject> l, String lastTid) {
		int start = 0;
		if (!isBlank(lastTid) && !"0".equals(lastTid)) {
			start = l.size();
			for (int i = 0; i < l.size(); i++) {
				if (l.get(i).get("tid").getAsString().equals(lastTid)) {
					start = i + 1;
				}
			}
		}
		return new ArrayList<JsonObject>(l.subList(start, Math.min(l.size(), start + FORUM_PAGE)));
	}

	private List<JsonObject> threadsNewestFirst(String fid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject t : store.threads) {
			if (fid == null || t.get("fid").getAsString().equals(fid)) {
				l.add(t);
			}
		}
		l.sort((x, y) -> Integer.compare(y.get("tid").getAsInt(), x.get("tid").getAsInt()));
		return l;
	}

	private JsonObject summary(JsonObject t, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			switch (k) {
			case "replies": o.addProperty(k, String.valueOf(posts(t).size() - 1)); break;
			case "avatar": o.addProperty(k, avatar(t.get("username").getAsString())); break;
			case "url_3g": o.addProperty(k, "http://mobile.portal.example/bbs/thread/" + t.get("tid").getAsString()); break;
			default: o.add(k, t.get(k));
			}
		}
		return o;
	}

	/** Code 169: every board's threads, newest first, with the last three replies. */
	private JsonObject club(String lastTid) {
		JsonArray a = new JsonArray();
		for (JsonObject t : afterTid(threadsNewestFirst(null), lastTid)) {
			JsonObject o = summary(t, "tid", "subject", "username", "dateline", "likes", "replies", "avatar", "url_3g");
			Matcher m = IMG.matcher(posts(t).get(0).getAsJsonObject().get("post_content").getAsString());
			o.addProperty("first_img_url", m.find() ? m.group(1) : "");
			JsonArray preview = new JsonArray();
			for (int i = posts(t).size() - 1; i >= 1 && preview.size() < 3; i--) {
				JsonObject post = posts(t).get(i).getAsJsonObject();
				String name = post.get("username").getAsString();
				JsonObject pv = new JsonObject();
				JsonObject u = store.user(name);
				pv.addProperty("uid", u == null ? "" : u.get("uid").getAsString());
				pv.addProperty("username", name);
				pv.addProperty("post_content", text(post.get("post_content").getAsString()));
				pv.addProperty("avatar", avatar(name));
				preview.add(pv);
			}
			o.add("postlist", preview);
			a.add(o);
		}
		return ok(a);
	}

	/** Code 172: the most viewed threads of a board. */
	private JsonObject recommended(String fid, String size) {
		List<JsonObject> l = threadsNewestFirst(fid);
		l.sort((x, y) -> Integer.compare(y.get("views").getAsInt(), x.get("views").getAsInt()));
		JsonArray a = new JsonArray();
		for (JsonObject t : l.subList(0, Math.min(l.size(), toInt(size, 50)))) {
			a.add(summary(t, "tid", "subject", "username", "dateline", "views", "replies"));
		}
		return ok(a);
	}

	/** Code 173: a board's threads; type "0" newest first, type "1" most replied first. */
	private JsonObject boardThreads(String fid, String type, String lastTid) {
		List<JsonObject> l = threadsNewestFirst(fid);
		if ("1".equals(type)) {
			l.sort((x, y) -> Integer.compare(posts(y).size(), posts(x).size()));
		}
		JsonArray a = new JsonArray();
		for (JsonObject t : afterTid(l, lastTid)) {
			a.add(summary(t, "tid", "subject", "username", "dateline", "replies", "views"));
		}
		return ok(a);
	}

	/** Code 174: one page of a thread's posts; opening the first page counts a view. */
	private JsonObject threadDetail(String tid, String page) {
		JsonObject t = store.findThread(tid);
		if (t == null) {
			return reply(1, "帖子不存在", "");
		}
		int n = Math.max(1, toInt(page, 1));
		if (n == 1) {
			t.addProperty("views", String.valueOf(t.get("views").getAsInt() + 1));
		}
		JsonObject c = summary(t, "fid", "replies", "likes", "views", "url_3g");
		c.add("fname", store.board(t.get("fid").getAsString()).get("forum_name"));
		c.addProperty("page_count", String.valueOf(posts(t).size()));
		JsonArray list = new JsonArray();
		for (int i = (n - 1) * FORUM_PAGE; i < Math.min(posts(t).size(), n * FORUM_PAGE); i++) {
			JsonObject post = posts(t).get(i).getAsJsonObject().deepCopy();
			String name = post.get("username").getAsString();
			JsonObject u = store.user(name);
			post.addProperty("avatar", avatar(name));
			post.addProperty("level", u == null || !u.has("level") ? "" : u.get("level").getAsString());
			list.add(post);
		}
		c.add("postlist", list);
		return ok(c);
	}

	private JsonObject threadLike(String tid) {
		JsonObject t = store.findThread(tid);
		if (t == null) {
			return okNum(0);
		}
		int likes = t.get("likes").getAsInt() + 1;
		t.addProperty("likes", String.valueOf(likes));
		return okNum(likes);
	}

	/** The post HTML: the message as a paragraph, then the uploaded pictures named by id. */
	private String postHtml(String message, String imageIds) {
		StringBuilder b = new StringBuilder("<p>")
				.append(message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</p>");
		if (imageIds != null) {
			for (String id : imageIds.split(",")) {
				Object[] up = store.uploads.get(id.trim());
				if (up != null) {
					b.append("<img src=\"").append(BBS).append("/attachment/").append(id.trim())
							.append(StubServer.extension((String) up[0])).append("\"/>");
				}
			}
		}
		return b.toString();
	}

	private String poster(Map<String, String> p) {
		String name = p.get("username");
		if (isBlank(name)) {
			for (JsonObject u : store.users) {
				if (u.get("uid").getAsString().equals(p.get("uid"))) {
					name = u.get("username").getAsString();
				}
			}
		}
		return name;
	}

	private JsonObject post(String username, String html) {
		JsonObject post = new JsonObject();
		post.addProperty("username", username);
		post.addProperty("dateline", now());
		post.addProperty("post_content", html);
		return post;
	}

	/** Code 178: answers the new tid, 0 for a failure and -1 for a banned word. */
	private JsonObject newThread(Map<String, String> p) {
		String name = poster(p);
		if (store.board(p.get("fid")) == null || isBlank(name) || isBlank(p.get("subject")) || p.get("message") == null) {
			return okNum(0);
		}
		if (store.hasBannedWord(p.get("subject"), p.get("message"))) {
			return okNum(-1);
		}
		int tid = 0;
		for (JsonObject t : store.threads) {
			tid = Math.max(tid, t.get("tid").getAsInt());
		}
		tid++;
		JsonObject t = new JsonObject();
		t.addProperty("tid", String.valueOf(tid));
		t.addProperty("fid", p.get("fid"));
		t.addProperty("subject", p.get("subject"));
		t.addProperty("username", name);
		t.addProperty("dateline", now());
		t.addProperty("likes", "0");
		t.addProperty("views", "0");
		JsonArray posts = new JsonArray();
		posts.add(post(name, postHtml(p.get("message"), p.get("image"))));
		t.add("posts", posts);
		store.threads.add(t);
		return okNum(tid);
	}

	/** Code 179: answers the reply's floor number, 0 for a failure and -1 for a banned word. */
	private JsonObject newReply(Map<String, String> p) {
		JsonObject t = store.findThread(p.get("tid"));
		String name = poster(p);
		if (t == null || isBlank(name) || isBlank(p.get("message"))) {
			return okNum(0);
		}
		if (store.hasBannedWord(p.get("message"))) {
			return okNum(-1);
		}
		posts(t).add(post(name, postHtml(p.get("message"), p.get("image"))));
		return okNum(posts(t).size() - 1);
	}

	/** Picture upload (code 176): the answer carries image_id at the top level. */
	JsonObject upload(String fileName, byte[] bytes) {
		JsonObject o;
		synchronized (store) {
			if (bytes == null || bytes.length == 0) {
				return reply(1, "没有图片", "");
			}
			String id = String.valueOf(store.nextImageId++);
			store.uploads.put(id, new Object[] {fileName == null ? "" : fileName, bytes});
			o = reply(0, "", id);
			o.addProperty("image_id", id);
		}
		return o;
	}

	// ---- accounts ----

	private static boolean isMobile(String m) {
		return m != null && m.matches("1\\d{10}");
	}

	/** Code 180: issues a six-digit code to the phone, at most three times per run. */
	private JsonObject sendSms(String mobile) {
		if (isBlank(mobile)) {
			return okNum(-6);
		}
		if (!isMobile(mobile)) {
			return okNum(-1);
		}
		if (store.userByMobile(mobile) != null) {
			return okNum(-9);
		}
		int sends = store.smsSends.containsKey(mobile) ? store.smsSends.get(mobile) : 0;
		if (sends >= 3) {
			return okNum(-5);
		}
		store.smsSends.put(mobile, sends + 1);
		store.smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
		return okNum(1);
	}

	private JsonObject checkSms(String mobile, String code) {
		String issued = store.smsCodes.get(mobile);
		return okNum(issued != null && issued.equals(code) ? 1 : 0);
	}

	private static JsonObject loginUser(JsonObject u) {
		JsonObject o = new JsonObject();
		o.add("uid", u.get("uid"));
		o.add("username", u.get("username"));
		o.add("avatar", u.get("avatar"));
		return o;
	}

	/** Code 182: the user for a right name and password; otherwise Contents -1 and a message. */
	private JsonObject login(String name, String password) {
		JsonObject u = store.user(name);
		if (u == null || !u.get("password").getAsString().equals(password)) {
			return reply(1, "用户名或密码错误", "-1");
		}
		return ok(loginUser(u));
	}

	/** Code 183: a new account, answered as the logged-in user; errors are negative numbers. */
	private JsonObject register(Map<String, String> p) {
		String name = p.get("username");
		String pw = p.get("password");
		String mobile = p.get("mobile");
		if (isBlank(name)) {
			return okNum(-1);
		}
		if (store.hasBannedWord(name)) {
			return okNum(-2);
		}
		if (store.user(name) != null) {
			return okNum(-3);
		}
		if (name.length() < 2 || name.length() > 15 || !name.matches("[\\w\\u4e00-\\u9fa5]+")) {
			return okNum(-5);
		}
		if (pw == null || pw.length() < 6 || pw.length() > 16) {
			return okNum(-6);
		}
		if (!pw.equals(p.get("password2"))) {
			return okNum(-7);
		}
		if (!isMobile(mobile) || store.userByMobile(mobile) != null) {
			return okNum(-8);
		}
		JsonObject u = new JsonObject();
		u.addProperty("uid", String.valueOf(store.nextUid++));
		u.addProperty("username", name);
		u.addProperty("password", pw);
		u.addProperty("mobile", mobile);
		u.addProperty("level", "LV1");
		u.addProperty("avatar", "http://img1.cdn.example/pic/avatar-" + u.get("uid").getAsString() + "-80x80.png");
		store.users.add(u);
		return ok(loginUser(u));
	}
}
