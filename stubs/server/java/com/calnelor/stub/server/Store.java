package com.calnelor.stub.server;

/*
 * Stands in for the data kept by the app's servers (articles, topics, forum, accounts, app
 * version, launch ad, push messages), which cannot be reached from here. It starts from the JSON
 * files in stubs/server/data and keeps every change in memory. Tests read what the app sent
 * through the accessors below.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Store {
	/** The account in data/forum.json that tests log in with. */
	public static final String TEST_USER = "test";
	public static final String TEST_PASSWORD = "123456";

	private final File dir;
	JsonObject news;
	JsonObject app;
	List<JsonObject> articles;
	List<JsonObject> topics;
	List<JsonObject> users;
	List<JsonObject> boards;
	List<JsonObject> threads;
	List<String> banned;
	/** Form parameters of every service request, by interface code. */
	final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
	final List<String> trackHits = new ArrayList<String>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, Integer> smsSends = new HashMap<String, Integer>();
	/** Uploaded pictures by image id; the value keeps the file name and the bytes. */
	final Map<String, Object[]> uploads = new LinkedHashMap<String, Object[]>();
	/** Bodies that the next request with an interface code gets in place of its answer. */
	final Map<String, String> nextAnswers = new HashMap<String, String>();
	int nextImageId;
	int nextUid;
	byte[] updateFile;

	Store(File dir) {
		this.dir = dir;
		reset();
	}

	/** Drops every change and reads the data files again. */
	public synchronized void reset() {
		news = read("news.json");
		app = read("app.json");
		JsonObject forum = read("forum.json");
		articles = list(news, "articles");
		topics = list(news, "topics");
		users = list(forum, "users");
		boards = list(forum, "boards");
		threads = list(forum, "threads");
		banned = new ArrayList<String>();
		for (JsonElement e : forum.getAsJsonArray("banned")) {
			banned.add(e.getAsString());
		}
		received.clear();
		trackHits.clear();
		smsCodes.clear();
		smsSends.clear();
		uploads.clear();
		nextAnswers.clear();
		nextImageId = 8001;
		nextUid = 1;
		for (JsonObject u : users) {
			nextUid = Math.max(nextUid, Integer.parseInt(u.get("uid").getAsString()) + 1);
		}
		updateFile = buildUpdateFile(app.getAsJsonObject("version"));
	}

	private JsonObject read(String name) {
		try {
			return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name).toPath()),
					StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("stub data missing: " + new File(dir, name).getAbsolutePath(), e);
		}
	}

	private static List<JsonObject> list(JsonObject o, String key) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : o.getAsJsonArray(key)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	/** The update file is a small zip that names the version it stands for. */
	private static byte[] buildUpdateFile(JsonObject version) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write((version.get("Version").getAsString() + "\n" + version.get("Description").getAsString())
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized void record(String code, Map<String, String> params) {
		List<Map<String, String>> l = received.get(code);
		if (l == null) {
			l = new ArrayList<Map<String, String>>();
			received.put(code, l);
		}
		l.add(new LinkedHashMap<String, String>(params));
	}

	synchronized void hit(String url) {
		trackHits.add(url);
	}

	// ---- accessors for tests ----

	/** Form parameters of every request sent with interface code {@code code}, oldest first. */
	public synchronized List<Map<String, String>> received(String code) {
		List<Map<String, String>> l = received.get(code);
		return l == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(l);
	}

	/** Feedback (code 12): acontact, acontents. */
	public List<Map<String, String>> feedback() {
		return received("12");
	}

	/** Page views (code 17): acate, apostid. */
	public List<Map<String, String>> pageViews() {
		return received("17");
	}

	/** Usage logs (code 14): aId, aLog. */
	public List<Map<String, String>> logs() {
		return received("14");
	}

	/** Device registrations (code 11): aimei. */
	public List<Map<String, String>> devices() {
		return received("11");
	}

	/** Every tracking address fetched (launch ad show/click, list and focus tracking). */
	public synchronized List<String> trackHits() {
		return new ArrayList<String>(trackHits);
	}

	/** The SMS code last issued to {@code mobile} by code 180, or null. */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** Current like count of an article, or -1 if there is no such article. */
	public synchronized int likeCount(int articleId) {
		JsonObject a = article(articleId);
		return a == null ? -1 : likes(a);
	}

	/** A forum thread as kept (tid, fid, subject, username, likes, views, posts[]), or null. */
	public synchronized JsonObject thread(String tid) {
		JsonObject t = findThread(tid);
		return t == null ? null : t.deepCopy();
	}

	/** Ids of the pictures uploaded so far, oldest first. */
	public synchronized List<String> uploadedImageIds() {
		return new ArrayList<String>(uploads.keySet());
	}

	/** The account with this user name (uid, username, password, mobile, avatar), or null. */
	public synchronized JsonObject account(String username) {
		JsonObject u = user(username);
		return u == null ? null : u.deepCopy();
	}

	/** Sets what code 10 offers a client older than {@code version}: Update 0 none, 1 optional, 2 forced. */
	public synchronized void offerVersion(String version, int update) {
		JsonObject v = app.getAsJsonObject("version");
		v.addProperty("Version", version);
		v.addProperty("Update", update);
		updateFile = buildUpdateFile(v);
	}

	/** Adds an article written as in data/news.json; it is kept until the next reset. */
	public synchronized void addArticle(String json) {
		articles.add(JsonParser.parseString(json).getAsJsonObject());
	}

	/** The next request with interface code {@code code} gets this body as it is, as a server in trouble answers. */
	public synchronized void answerNext(String code, String body) {
		nextAnswers.put(code, body);
	}

	/** Replaces the launch ads (code 115's Data) with this JSON array, until the next reset. */
	public synchronized void setLaunchAds(String json) {
		app.getAsJsonObject("launchAd").add("Data", JsonParser.parseString(json));
	}

	// ---- lookups used by the handlers ----

	JsonObject article(int id) {
		for (JsonObject a : articles) {
			if (a.get("ID").getAsInt() == id) {
				return a;
			}
		}
		return null;
	}

	static int likes(JsonObject a) {
		return a.has("LikerCount") ? a.get("LikerCount").getAsInt() : 0;
	}

	JsonObject topic(int id) {
		for (JsonObject t : topics) {
			if (t.get("ID").getAsInt() == id) {
				return t;
			}
		}
		return null;
	}

	JsonObject user(String username) {
		for (JsonObject u : users) {
			if (u.get("username").getAsString().equals(username)) {
				return u;
			}
		}
		return null;
	}

	JsonObject userByMobile(String mobile) {
		for (JsonObject u : users) {
			if (u.has("mobile") && u.get("mobile").getAsString().equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	JsonObject board(String fid) {
		for (JsonObject b : boards) {
			if (b.get("forum_id").getAsString().equals(fid)) {
				return b;
			}
		}
		return null;
	}

	JsonObject findThread(String tid) {
		for (JsonObject t : threads) {
			if (t.get("tid").getAsString().equals(tid)) {
				return t;
			}
		}
		return null;
	}

	/** Articles newest first; those of channel {@code cate}, or of every channel when null. */
	List<JsonObject> channel(Integer cate) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject a : articles) {
			int c = a.get("Cate").getAsInt();
			if (cate == null ? c != 0 : c == cate) {
				l.add(a);
			}
		}
		return newestFirst(l);
	}

	/** Articles of a special topic, newest first. */
	List<JsonObject> topicArticles(int stid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject a : articles) {
			if (a.has("Topics") && a.getAsJsonArray("Topics").contains(new JsonPrimitive(stid))) {
				l.add(a);
			}
		}
		return newestFirst(l);
	}

	static List<JsonObject> newestFirst(List<JsonObject> l) {
		Collections.sort(l, (x, y) -> y.get("CreationTime").getAsString().compareTo(x.get("CreationTime").getAsString()));
		return l;
	}

	boolean hasBannedWord(String... texts) {
		for (String t : texts) {
			for (String b : banned) {
				if (t != null && t.contains(b)) {
					return true;
				}
			}
		}
		return false;
	}

	static JsonArray array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			a.add(o);
		}
		return a;
	}
}
