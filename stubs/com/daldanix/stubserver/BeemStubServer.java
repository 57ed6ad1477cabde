/*
 * Stand-in for the Beem server, the app's own back end (the host behind BeemTemplate), which cannot
 * be had. It runs on this machine only (127.0.0.1), loads its data from beem-data.json beside this
 * file, keeps what clients send in memory, and computes every answer from that state.
 *
 * Wire format (what com.daldanix.beem.connection.BeemTemplate sends):
 *   POST <host><op>, where <host> ends in "/api/v4/" (any path prefix is accepted, so a per-operation
 *   host from LoginData.ophosts works too) and <op> is the operation name (login, get_articles, ...).
 *   The body is a form, x-www-form-urlencoded or multipart/form-data (uploads), with snake_case
 *   fields; query parameters count as fields too. Every call but login, the hotlogin checks and the
 *   partner token exchange carries the session_id that login handed out.
 *   The reply is JSON {"result_<op>": value}; an error is a 4xx status with {"error": text}.
 * GET <base>img/<name>.png?w=&h= serves a solid placeholder picture, GET <base>upload/<id> an
 * uploaded file, GET <base>confirm?code= authorises a new account (the link is printed on sign-up).
 *
 * The same server answers for Chatter, Yammer, their sign-in pages and Foursquare (ChatterService,
 * YammerService, SignInService, FoursquareService), with their data files beside the Beem one.
 *
 * Start (after mvn compile, which compiles stubs/; Jackson reads the other services' data):
 *   mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
 *   java -cp target/classes:$(cat target/cp.txt) com.daldanix.stubserver.BeemStubServer [port] [data file]
 * (port 8089 by default, the one the app's variant_server_url and social_* settings name).
 */
package com.daldanix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BeemStubServer {

	public static final int DEFAULT_PORT = 8089;
	public static final String DEFAULT_DATA = "stubs/com/daldanix/stubserver/beem-data.json";

	private static final Pattern HASHTAG = Pattern.compile("#(\\w*[A-Za-z_]+\\w*)");

	private final File dataFile;
	private HttpServer http;
	private String base;

	// state, loaded from the data file and changed by the clients
	private final Map<String, Map<String, Object>> companies = new LinkedHashMap<>();
	private final Map<Long, Map<String, Object>> users = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> articles = new LinkedHashMap<>();
	private final Map<Long, Map<String, Object>> messages = new LinkedHashMap<>();
	private final Map<Long, Long> sessions = new HashMap<>();
	private final Map<String, Long> partnerTokens = new HashMap<>();
	private final Map<String, Long> confirmCodes = new HashMap<>();
	private final Map<Long, byte[]> uploads = new HashMap<>();
	private final Map<Long, String> uploadTypes = new HashMap<>();
	private final List<Map<String, Object>> events = new ArrayList<>();
	private long nextId = 100000;
	private long startSeconds;

	public BeemStubServer(File dataFile) {
		this.dataFile = dataFile;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		BeemStubServer server = new BeemStubServer(new File(args.length > 1 ? args[1] : DEFAULT_DATA));
		server.start(port);
		System.out.println("Beem stand-in server on " + server.getBaseUrl());
	}

	/** Loads the data and listens on 127.0.0.1:port (0 picks a free port). */
	public synchronized void start(int port) throws IOException {
		load();
		// a fixed port may still be held by a server another test run started: wait for it a while
		long deadline = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
				break;
			} catch (java.net.BindException e) {
				if (port == 0 || System.currentTimeMillis() > deadline) {
					throw e;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException interrupted) {
					throw e;
				}
			}
		}
		http.createContext("/", this::handle);
		StandInHttp.addTo(http, dataFile.getAbsoluteFile().getParentFile());
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/api/v4/";
	}

	/** Stops listening; not under the lock, as stop(0) waits for a request that may be waiting for it. */
	public void stop() {
		HttpServer running;
		synchronized (this) {
			running = http;
			http = null;
		}
		if (running != null) {
			running.stop(0);
		}
	}

	/** The host to give the app: http://127.0.0.1:port/api/v4/ */
	public String getBaseUrl() {
		return base;
	}

	/** What clients reported (back_button_pressed, end_session, amp_share): user_id, event, article_id, time. */
	public synchronized List<Map<String, Object>> events() {
		return new ArrayList<>(events);
	}

	/** The link that authorises a signed-up account, as printed when the account was made. */
	public synchronized String confirmationLink(String email) {
		for (Map.Entry<String, Long> e : confirmCodes.entrySet()) {
			if (email.equalsIgnoreCase(str(users.get(e.getValue()).get("email")))) {
				return base + "confirm?code=" + e.getKey();
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ data

	@SuppressWarnings("unchecked")
	private void load() throws IOException {
		Map<String, Object> data = (Map<String, Object>) new Json(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).value();
		startSeconds = System.currentTimeMillis() / 1000;
		for (Object o : list(data.get("companies"))) {
			Map<String, Object> c = map(o);
			companies.put(str(c.get("company_id")), c);
		}
		for (Object o : list(data.get("users"))) {
			Map<String, Object> u = map(o);
			List<Object> channels = new ArrayList<>();
			for (Object ch : list(u.get("user_channels"))) {
				Map<String, Object> channel = map(ch);
				channel.put("feed_ids", new ArrayList<>(list(channel.get("feed_ids"))));
				channels.add(channel);
			}
			u.put("user_channels", channels);
			users.put(num(u.get("user_id")), u);
		}
		for (Object o : list(data.get("articles"))) {
			Map<String, Object> a = map(o);
			a.put("publish_timestamp", startSeconds - 3600 * num(a.get("hours_ago")));
			List<Object> comments = new ArrayList<>();
			for (Object co : list(a.get("comments"))) {
				Map<String, Object> c = map(co);
				c.put("timestamp", startSeconds - 3600 * num(c.get("hours_ago")));
				comments.add(c);
			}
			a.put("comments", comments);
			Map<String, Object> votes = new HashMap<>();
			if (a.get("votes") != null) {
				votes.putAll(map(a.get("votes")));
			}
			a.put("votes", votes);
			a.put("readers", new LinkedHashSet<Long>());
			articles.put(str(a.get("article_id")), a);
		}
		for (Object o : list(data.get("messages"))) {
			Map<String, Object> m = map(o);
			m.put("read", false);
			m.put("active", true);
			messages.put(num(m.get("message_id")), m);
		}
	}

	// ------------------------------------------------------------------ http

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String op = path.substring(path.lastIndexOf('/') + 1);
			Map<String, List<Object>> form = readForm(ex);
			if ("GET".equals(ex.getRequestMethod())) {
				if (path.contains("/img/")) {
					sendImage(ex, op, form);
				} else if (path.contains("/upload/")) {
					sendUpload(ex, op);
				} else if ("confirm".equals(op)) {
					send(ex, 200, "text/plain; charset=UTF-8", confirm(first(form, "code")).getBytes(StandardCharsets.UTF_8));
				} else {
					sendJson(ex, 404, Collections.singletonMap("error", "unknown page " + path));
				}
				return;
			}
			Object result;
			synchronized (this) {
				result = operation(op, form);
			}
			sendJson(ex, 200, Collections.singletonMap("result_" + op, result));
		} catch (Failure f) {
			sendJson(ex, f.status, Collections.singletonMap("error", f.getMessage()));
		} catch (RuntimeException e) {
			e.printStackTrace();
			sendJson(ex, 400, Collections.singletonMap("error", String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private void sendJson(HttpExchange ex, int status, Object body) throws IOException {
		send(ex, status, "application/json; charset=UTF-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private Map<String, List<Object>> readForm(HttpExchange ex) throws IOException {
		Map<String, List<Object>> form = new LinkedHashMap<>();
		parseUrlEncoded(ex.getRequestURI().getRawQuery(), form);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
			if (m.find()) {
				parseMultipart(body, m.group(1), form);
			}
		} else if (body.length > 0) {
			parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), form);
		}
		return form;
	}

	private static void parseUrlEncoded(String raw, Map<String, List<Object>> form) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			form.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		}
	}

	/** Text parts become Strings, file parts an Upload. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, List<Object>> form) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			Matcher ctype = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
			if (name.find()) {
				Object value;
				if (filename.find()) {
					value = new Upload(content, ctype.find() ? ctype.group(1).trim() : "application/octet-stream", filename.group(1));
				} else {
					value = new String(content, StandardCharsets.UTF_8);
				}
				form.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(value);
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	// ------------------------------------------------------------------ operations

	private Object operation(String op, Map<String, List<Object>> f) {
		switch (op) {
			case "login":
				return login(f);
			case "check_hotlogin_code":
				return checkHotloginCode(first(f, "code"));
			case "check_hotlogin_auth":
				return checkHotloginAuth(f);
			case "fetch_nissan_access_token":
				return fetchPartnerToken(first(f, "code"));
			default:
				break;
		}
		Map<String, Object> user = sessionUser(f);
		Map<String, Object> company = company(user, first(f, "company_id"));
		switch (op) {
			case "get_articles":
				return getArticles(user, company, f);
			case "get_article":
				return getArticle(user, company, f);
			case "get_comments":
				return getComments(user, company, f);
			case "add_comment":
				return addComment(user, company, f);
			case "delete_comment":
				return deleteComment(user, company, f);
			case "flag_comment":
				return flagComment(user, company, f);
			case "add_sentiment_article":
				return addSentiment(user, company, f);
			case "delete_article":
				return deleteArticle(user, company, f);
			case "add_community_article":
				return addCommunityArticle(user, company, f);
			case "update_user_profile":
				return updateProfile(user, f);
			case "get_addressbook":
				return addressBook(user, company, f);
			case "search_addressbook":
				return searchAddressBook(user, company, first(f, "query"));
			case "fetch_users":
				return fetchUsers(user, company, first(f, "query"));
			case "get_other_users_details":
				return userDetails(otherUser(company, first(f, "other_user_id"), false));
			case "get_other_users_details_by_chatter_id":
				Map<String, Object> other = otherUser(company, first(f, "other_user_id"), true);
				return other == null ? new ArrayList<>() : userDetails(other);
			case "set_message_read":
				message(user, f).put("read", true);
				return true;
			case "deactivate_message":
				message(user, f).put("active", false);
				return "true";
			case "deactivate_messages":
				for (Map<String, Object> m : messages.values()) {
					if (num(m.get("user_id")) == num(user.get("user_id"))) {
						m.put("active", false);
					}
				}
				return "true";
			case "send_private_message":
				return sendPrivateMessage(user, company, f);
			case "set_company_override":
				return switchCompany(user, first(f, "new_company_id"));
			case "get_top_hashtags":
				return topHashtags(user, company, f);
			case "amp_share":
				return share(user, company, f);
			case "get_user_categories_with_feeds":
				return feedCategories(company);
			case "get_user_channel_feed_ids":
				return channelFeedIds(user, first(f, "user_channel_id"));
			case "add_user_channel":
				return addChannel(user, company, f);
			case "update_user_channel":
				return updateChannel(user, company, f);
			case "delete_user_channel":
				return deleteChannel(user, first(f, "user_channel_id"));
			case "add_social_network":
				return Collections.singletonMap("user_auth", bool(user.get("authorised")));
			case "back_button_pressed":
			case "end_session":
				event(user, op, first(f, "article_id"));
				return "true";
			default:
				throw new Failure(404, "unknown operation " + op);
		}
	}

	// --- identity

	private Object login(Map<String, List<Object>> f) {
		String email = first(f, "email");
		String token = first(f, "nissan_access_token");
		Map<String, Object> user = null;
		if (token != null && partnerTokens.containsKey(token)) {
			user = users.get(partnerTokens.get(token));
		} else if (email == null || email.trim().isEmpty()) {
			user = users.get(num(defaultCompany().get("vanilla_user_id")));
		} else {
			for (Map<String, Object> u : users.values()) {
				if (email.trim().equalsIgnoreCase(str(u.get("email")))) {
					user = u;
				}
			}
			if (user == null) {
				user = signUp(email.trim());
			}
		}
		if (first(f, "device_id") != null) {
			user.put("device_id", first(f, "device_id"));
		}
		if (first(f, "reg_id") != null) {
			user.put("reg_id", first(f, "reg_id"));
		}
		long sessionId = ++nextId;
		sessions.put(sessionId, num(user.get("user_id")));
		Map<String, Object> company = companies.get(currentCompanyId(user));

		Map<String, Object> d = profile(user);
		d.put("session_id", sessionId);
		d.put("access_token", "at-" + sessionId);
		d.put("refresh_token", "rt-" + sessionId);
		d.put("token_expires_in", 3600);
		d.put("company_id", company.get("company_id"));
		d.put("user_id", user.get("user_id"));
		d.put("email", user.get("email"));
		d.put("chatter_user_id", user.get("chatter_user_id"));
		d.put("user_auth", bool(user.get("authorised")));
		d.put("user_type", user.get("user_type"));
		d.put("russian", 0);
		d.put("video_enabled", 1);
		d.put("beem_it_enabled", 1);
		d.put("sentiment_buttons_enabled", 1);
		d.put("min_mandatory_ios_app_version", "1.0");
		Map<String, Object> custom = new LinkedHashMap<>(map(company.get("app_customisation")));
		custom.put("logo", Collections.singletonMap("original", img(str(custom.get("logo")), 400, 120)));
		d.put("app_customisation", custom);
		d.put("categories_array", categories(list(company.get("categories"))));
		Map<String, Object> sources = new LinkedHashMap<>();
		for (Object o : list(company.get("feed_sources"))) {
			Map<String, Object> s = map(o);
			Map<String, Object> source = new LinkedHashMap<>();
			source.put("feed_type", s.get("feed_type"));
			source.put("feed_name", s.get("feed_name"));
			source.put("image_url", img(str(s.get("image")), 100, 100));
			source.put("category_id", s.get("category_id"));
			source.put("public", s.get("public"));
			sources.put(str(s.get("feed_id")), source);
		}
		d.put("feed_source_object", sources);
		List<Object> msgs = new ArrayList<>();
		for (Map<String, Object> m : messages.values()) {
			if (num(m.get("user_id")) == num(user.get("user_id")) && bool(m.get("active")) && !bool(m.get("read"))) {
				msgs.add(pick(m, "message_id", "article_id", "message"));
			}
		}
		d.put("messages", msgs);
		List<Object> companyList = new ArrayList<>();
		for (Object id : list(user.get("company_ids"))) {
			Map<String, Object> c = companies.get(str(id));
			companyList.add(pick(c, "company_id", "company_name", "default_company", "yammer_network_id", "yammer_name", "chatter_network_id"));
		}
		d.put("companies", companyList);
		d.put("translation_languages", user.get("translation_languages") == null ? company.get("languages") : user.get("translation_languages"));
		List<Object> channels = new ArrayList<>();
		for (Object o : list(user.get("user_channels"))) {
			channels.add(pick(map(o), "user_channel_id", "name"));
		}
		d.put("user_channels", channels);
		if (company.get("ophosts") != null) {
			d.put("ophosts", company.get("ophosts"));
		}
		return d;
	}

	private Map<String, Object> signUp(String email) {
		Map<String, Object> u = new LinkedHashMap<>();
		long id = ++nextId;
		String name = email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
		String[] parts = name.split("[._-]", 2);
		u.put("user_id", id);
		u.put("email", email);
		u.put("firstname", capitalise(parts[0]));
		u.put("middlename", "");
		u.put("lastname", parts.length > 1 ? capitalise(parts[1]) : "");
		for (String k : new String[] {"job_title", "job_title_since_date", "department", "location", "contact_number", "skills", "chatter_user_id"}) {
			u.put(k, "");
		}
		Map<String, Object> company = defaultCompany();
		u.put("company_ids", new ArrayList<Object>(Collections.singletonList(company.get("company_id"))));
		u.put("user_type", 0);
		u.put("signup_user_type", company.get("signup_user_type"));
		u.put("authorised", false);
		u.put("points", 0L);
		u.put("follower_count", 0L);
		u.put("user_channels", new ArrayList<>());
		users.put(id, u);
		String code = Long.toHexString(Double.doubleToLongBits(Math.random())) + id;
		confirmCodes.put(code, id);
		System.out.println("Beem stand-in: confirmation link for " + email + ": " + base + "confirm?code=" + code);
		return u;
	}

	private synchronized String confirm(String code) {
		Long id = code == null ? null : confirmCodes.remove(code);
		if (id == null) {
			return "Unknown or used confirmation link.";
		}
		Map<String, Object> u = users.get(id);
		u.put("authorised", true);
		u.put("user_type", u.get("signup_user_type"));
		return "Thank you, " + u.get("email") + " is confirmed. Go back to the app.";
	}

	private Object checkHotloginCode(String code) {
		for (Map<String, Object> u : users.values()) {
			Map<String, Object> h = u.get("hotlogin") == null ? null : map(u.get("hotlogin"));
			if (h != null && code != null && code.trim().equalsIgnoreCase(str(h.get("code")))) {
				return new ArrayList<Object>(java.util.Arrays.asList(h.get("prompts"), h.get("prompt_id")));
			}
		}
		throw new Failure(404, "unknown code");
	}

	private Object checkHotloginAuth(Map<String, List<Object>> f) {
		String promptId = first(f, "prompt_id");
		List<Object> responses = f.getOrDefault("responses", Collections.emptyList());
		for (Map<String, Object> u : users.values()) {
			Map<String, Object> h = u.get("hotlogin") == null ? null : map(u.get("hotlogin"));
			if (h != null && str(h.get("prompt_id")).equals(promptId)) {
				List<Object> answers = list(h.get("answers"));
				boolean ok = answers.size() == responses.size();
				for (int i = 0; ok && i < answers.size(); i++) {
					ok = str(answers.get(i)).equalsIgnoreCase(str(responses.get(i)).trim());
				}
				if (!ok) {
					throw new Failure(403, "the answers do not match");
				}
				u.put("device_id", first(f, "device_id"));
				return u.get("email");
			}
		}
		throw new Failure(404, "unknown prompt");
	}

	private Object fetchPartnerToken(String code) {
		for (Map<String, Object> u : users.values()) {
			if (code != null && code.equals(u.get("partner_code"))) {
				String token = "partner-" + (++nextId);
				partnerTokens.put(token, num(u.get("user_id")));
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("access_token", token);
				r.put("refresh_token", "partner-refresh-" + nextId);
				return r;
			}
		}
		throw new Failure(403, "unknown authorisation code");
	}

	private Map<String, Object> sessionUser(Map<String, List<Object>> f) {
		String session = first(f, "session_id");
		Long userId = session == null || session.isEmpty() ? null : sessions.get(Long.parseLong(session));
		if (userId == null) {
			throw new Failure(401, "no session; log in first");
		}
		return users.get(userId);
	}

	private String currentCompanyId(Map<String, Object> user) {
		Object override = user.get("company_override");
		return override != null ? str(override) : str(list(user.get("company_ids")).get(0));
	}

	/** The company the request names, if the user belongs to it, else the user's current one. */
	private Map<String, Object> company(Map<String, Object> user, String requested) {
		for (Object id : list(user.get("company_ids"))) {
			if (str(id).equals(requested)) {
				return companies.get(requested);
			}
		}
		return companies.get(currentCompanyId(user));
	}

	private Map<String, Object> defaultCompany() {
		for (Map<String, Object> c : companies.values()) {
			if (bool(c.get("default_company"))) {
				return c;
			}
		}
		return companies.values().iterator().next();
	}

	private Object switchCompany(Map<String, Object> user, String companyId) {
		if (!list(user.get("company_ids")).stream().anyMatch(id -> str(id).equals(companyId))) {
			throw new Failure(403, "not a member of company " + companyId);
		}
		user.put("company_override", companyId);
		return "true";
	}

	// --- articles

	private List<Object> categories(List<Object> source) {
		List<Object> out = new ArrayList<>();
		for (Object o : source) {
			Map<String, Object> c = map(o);
			Map<String, Object> cat = new LinkedHashMap<>();
			cat.put("category_id", c.get("category_id"));
			cat.put("category_name", c.get("category_name"));
			cat.put("image_url", img(str(c.get("image")), 100, 100));
			cat.put("core", c.get("core") == null ? 0L : c.get("core"));
			cat.put("feedback", bool(c.get("feedback")));
			cat.put("beem_it_enabled", bool(c.get("beem_it_enabled")));
			cat.put("search_enabled", bool(c.get("search_enabled")));
			if (c.get("subcategories") != null) {
				cat.put("subcategories", categories(list(c.get("subcategories"))));
			}
			out.add(cat);
		}
		return out;
	}

	/** The ids a category shows: itself and its subcategories. Null means every category. */
	private Set<String> categoryIds(Map<String, Object> company, String categoryId) {
		Set<String> ids = new LinkedHashSet<>();
		collect(list(company.get("categories")), categoryId, false, ids);
		if (ids.isEmpty()) {
			throw new Failure(404, "unknown category " + categoryId);
		}
		return ids.contains("*") ? null : ids;
	}

	private void collect(List<Object> cats, String wanted, boolean inside, Set<String> ids) {
		for (Object o : cats) {
			Map<String, Object> c = map(o);
			boolean match = inside || str(c.get("category_id")).equals(wanted);
			if (match) {
				ids.add(bool(c.get("all")) ? "*" : str(c.get("category_id")));
			}
			collect(list(c.get("subcategories")), wanted, match, ids);
		}
	}

	private List<Map<String, Object>> companyArticles(Map<String, Object> company) {
		Set<String> ids = new LinkedHashSet<>();
		collect(list(company.get("categories")), null, true, ids);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> a : articles.values()) {
			if (!bool(a.get("deleted")) && ids.contains(str(a.get("category_id")))) {
				out.add(a);
			}
		}
		out.sort(Comparator.comparingLong((Map<String, Object> a) -> num(a.get("publish_timestamp"))).reversed()
				.thenComparing(a -> str(a.get("article_id")), Comparator.reverseOrder()));
		return out;
	}

	private Map<String, Object> channel(Map<String, Object> user, String id) {
		for (Object o : list(user.get("user_channels"))) {
			if (str(map(o).get("user_channel_id")).equals(id)) {
				return map(o);
			}
		}
		return null;
	}

	private Object getArticles(Map<String, Object> user, Map<String, Object> company, Map<String, List<Object>> f) {
		String categoryId = first(f, "category_id");
		String search = first(f, "search");
		List<Map<String, Object>> all = companyArticles(company);
		List<Map<String, Object>> shown = new ArrayList<>();
		Map<String, Object> channel = channel(user, categoryId);
		Set<String> ids = channel == null && search == null ? categoryIds(company, categoryId) : null;
		for (Map<String, Object> a : all) {
			if (channel != null) {
				if (list(channel.get("feed_ids")).stream().anyMatch(id -> num(id) == num(a.get("feed_source_id")))) {
					shown.add(a);
				}
			} else if (search != null) {
				if (text(a).toLowerCase(Locale.ROOT).contains(search.trim().toLowerCase(Locale.ROOT))) {
					shown.add(a);
				}
			} else if (ids == null || ids.contains(str(a.get("category_id")))) {
				shown.add(a);
			}
		}
		if (intField(f, "unread", 0) != 0) {
			shown.removeIf(a -> readers(a).contains(num(user.get("user_id"))));
		}
		int count = intField(f, "count", 20);
		int offset = intField(f, "offset", 0);
		String type = first(f, "type");
		int from = offset;
		int to;
		if ("FetchType_Older".equals(type)) {
			from = indexAfter(shown, first(f, "last_post_id"));
			to = from + count;
		} else if ("FetchType_Newer".equals(type) || ("FetchType_Current".equals(type) && intField(f, "current_post_count", 0) > 0)) {
			// the newest down to the last article the client holds, so its list can be replaced
			to = Math.max(indexAfter(shown, first(f, "last_post_id")), count);
			from = 0;
		} else {
			to = offset + count;
		}
		List<Object> page = new ArrayList<>();
		for (int i = from; i < Math.min(to, shown.size()); i++) {
			page.add(articleSummary(user, company, shown.get(i)));
		}
		return Collections.singletonMap("article_array", page);
	}

	private static int indexAfter(List<Map<String, Object>> list, String articleId) {
		for (int i = 0; i < list.size(); i++) {
			if (str(list.get(i).get("article_id")).equals(articleId)) {
				return i + 1;
			}
		}
		return 0;
	}

	private Map<String, Object> article(Map<String, Object> company, String id) {
		Map<String, Object> a = articles.get(id);
		if (a == null || bool(a.get("deleted")) || !companyArticles(company).contains(a)) {
			throw new Failure(404, "unknown article " + id);
		}
		return a;
	}

	@SuppressWarnings("unchecked")
	private static Set<Long> readers(Map<String, Object> a) {
		return (Set<Long>) a.get("readers");
	}

	private Map<String, Object> articleSummary(Map<String, Object> user, Map<String, Object> company, Map<String, Object> a) {
		Map<String, Object> d = new LinkedHashMap<>();
		long me = num(user.get("user_id"));
		int positive = 0, negative = 0;
		for (Object v : map(a.get("votes")).values()) {
			if (num(v) > 0) positive++;
			else negative++;
		}
		d.put("article_id", a.get("article_id"));
		d.put("feed_source_id", a.get("feed_source_id"));
		d.put("author", author(a));
		d.put("article_type", a.get("article_type"));
		d.put("heading", a.get("heading"));
		d.put("sentiment_rating", positive - negative);
		d.put("positive_sentiment", positive);
		d.put("negative_sentiment", negative);
		d.put("current_reading", num(a.get("reads")) + readers(a).size());
		d.put("popularity", positive + list(a.get("comments")).size());
		d.put("comment_count", list(a.get("comments")).size());
		d.put("publish_timestamp", a.get("publish_timestamp"));
		d.put("has_read", flag(readers(a).contains(me)));
		d.put("has_voted", flag(map(a.get("votes")).containsKey(String.valueOf(me))));
		// a feed's article has no picture of its own: the app shows its feed source's image from the login
		if (a.get("author_user_id") != null) {
			d.put("pic_url", avatar(users.get(num(a.get("author_user_id")))));
		}
		d.put("image_url", articleImage(a, 1280, 512));
		Map<String, Object> thumbs = new LinkedHashMap<>();
		thumbs.put("640x256", thumb(articleImage(a, 640, 256), 640, 256));
		thumbs.put("original", thumb(articleImage(a, 1280, 512), 1280, 512));
		d.put("thumbnails", thumbs);
		return d;
	}

	private Object getArticle(Map<String, Object> user, Map<String, Object> company, Map<String, List<Object>> f) {
		Map<String, Object> a = article(company, first(f, "article_id"));
		long me = num(user.get("user_id"));
		readers(a).add(me);
		String notification = first(f, "notification_id");
		if (notification != null && !notification.isEmpty() && messages.containsKey(Long.parseLong(notification))) {
			messages.get(Long.parseLong(notification)).put("read", true);
		}
		Map<String, Object> d = articleSummary(user, company, a);
		d.put("link", a.get("link") == null ? articleImage(a, 1280, 512) : a.get("link"));
		d.put("can_share_to_public", flag(bool(a.get("can_share_to_public"))));
		d.put("can_delete", flag(a.get("author_user_id") != null && num(a.get("author_user_id")) == me));
		d.put("language", a.get("language"));
		d.put("source_language", a.get("language"));
		// asked for in another language: the article's translation into it, where the data has one
		Map<String, Object> translation = a.get("translations") == null ? null : map(map(a.get("translations")).get(first(f, "language")));
		if (translation != null) {
			d.put("heading", translation.get("heading"));
			d.put("language", first(f, "language"));
		}
		Map<String, Object> shareUrls = new LinkedHashMap<>();
		shareUrls.put("source", d.get("link"));
		d.put("share_urls", shareUrls);
		List<Object> paragraphs = new ArrayList<>();
		for (Object p : list(translation != null ? translation.get("paragraphs") : a.get("paragraphs"))) {
			Map<String, Object> para = new LinkedHashMap<>();
			// the app joins the paragraphs straight into its page, so each is an HTML block
			para.put("content", "<p>" + p + "</p>");
			para.put("comments_array", new ArrayList<>());
			paragraphs.add(para);
		}
		d.put("paragraph_array", paragraphs);
		List<Object> comments = comments(company, a, 0, Math.max(intField(f, "comments_loaded", 0), 5));
		d.put("comments", comments);
		d.put("top_comment", comments.isEmpty() ? new ArrayList<>() : Collections.singletonList(map(comments.get(0)).get("comment")));
		d.put("comments_enabled", 1);
		return d;
	}

	/** Newest first. */
	private List<Object> comments(Map<String, Object> company, Map<String, Object> a, int offset, int count) {
		List<Object> all = new ArrayList<>(list(a.get("comments")));
		Collections.reverse(all);
		List<Object> out = new ArrayList<>();
		for (int i = offset; i < Math.min(offset + count, all.size()); i++) {
			Map<String, Object> c = map(all.get(i));
			Map<String, Object> u = users.get(num(c.get("user_id")));
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("comment_id", c.get("comment_id"));
			d.put("user_id", c.get("user_id"));
			d.put("chatter_user_id", u.get("chatter_user_id"));
			d.put("firstname", u.get("firstname"));
			d.put("lastname", u.get("lastname"));
			d.put("timestamp", c.get("timestamp"));
			d.put("comment", c.get("comment"));
			d.put("pic_url", avatar(u));
			d.put("language", c.get("language"));
			d.put("source_language", c.get("language"));
			d.put("sourceLanguage", c.get("language"));
			out.add(d);
		}
		return out;
	}

	private Object getComments(Map<String, Object> user, Map<String, Object> company, Map<String, List<Object>> f) {
		return comments(company, article(company, first(f, "article_id")), intField(f, "offset", 0), intField(f, "count", 10));
	}

	private Map<String, Object> findComment(Map<String, Object> company, String commentId) {
		for (Map<String, Object> a : companyArticles(company)) {
			for (Object o : list(a.get("comments"))) {
				if (str(map(o).get("comment_id")).equals(commentId)) {
					return map(o);
				}
			}
		}
		throw new Failure(404, "unknown comment " + commentId);
	}

	private Object addComment(Map<String, Object> user, Map<String, Object> company, Map<String, List<Object>> f) {
		Map<String, Object> a = article(company, first(f, "article_id"));
		String text = required(f, "comment");
		String edited = first(f, "comment_id");
		if (edited != null && !edited.isEmpty()) {
			Map<String, Object> c = findComment(company, edited);
			if (num(c.get("user_id")) != num(user.get("user_id"))) {
				throw new Failure(403, "only the author can edit a comment");
			}
			c.put("comment", text);
			return "true";
		}
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("comment_id", "c" + (++nextId));
		c.put("user_id", user.get("user_id"));
		c.put("timestamp", System.currentTimeMillis() / 1000);
		c.put("comment", text);
		c.put("language", first(f, "language") == null ? "en" : first(f, "language"));
		list(a.get("comments")).add(c);
		return "true";
	}

	private Object deleteComment(Map<String, Object> user, Map<String, Object> company, Map<String, List<Object>> f) {
		Map<String, Object> c = findComment(company, first(f, "comment_id"));
		if (num(c.get("user_id")) != num(user.get("user_id"))) {
			throw new Failure(403, "only the author can delete a comment");
		}
		for (Map<String, Object> a : articles.values()) {
			list(a.get("comments")).remove(c);
		}
		return "true";
	}

	private Object flagComment(Map<String, Object> user, Map<String, Object> company, Map<String, List<Object>> f) {
		Map<String, Object> c = findComment(company, first(f, "comment_id"));
		@SuppressWarnings("unchecked")
		List<Object> flags = (List<Object>) c.computeIfAbsent("flags", k -> new ArrayList<>());
		Map<String, Object> flag = new LinkedHashMap<>();
		flag.put("user_id", user.get("user_id"));
		flag.put("reason", first(f, "reason"));
		flags.add(flag);
		return "true";
	}

	/** A positive sentiment is an up-vote; a negative one takes an up-vote back, or else is a down-vote. */
	private Object addSentiment(Map<String, Object> user, Map<String, Object> company, Map<String, List<Object>> f) {
		Map<String, Object> votes = map(article(company, first(f, "article_id")).get("votes"));
		String me = str(user.get("user_id"));
		double sentiment = Double.parseDouble(required(f, "sentiment"));
		if (sentiment > 0) {
			votes.put(me, 1L);
		} else if (votes.containsKey(me) && num(votes.get(me)) > 0) {
			votes.remove(me);
		} else {
			votes.put(me, -1L);
		}
		return "true";
	}

	private Object deleteArticle(Map<String, Object> user, Map<String, Object> company, Map<String, List<Object>> f) {
		Map<String, Object> a = article(company, first(f, "article_id"));
		if (a.get("author_user_id") == null || num(a.get("author_user_id")) != num(user.get("user_id"))) {
			throw new Failure(403, "only the author can delete an article");
		}
		a.put("deleted", true);
		return "true";
	}

	private Object addCommunityArticle(Map<String, Object> user, Map<String, Object> company, Map<String, List<Object>> f) {
		String categoryId = required(f, "category_id");
		Map<String, Object> category = null;
		for (Object o : list(company.get("categories"))) {
			if (str(map(o).get("category_id")).equals(categoryId)) {
				category = map(o);
			}
		}
		if (category == null || !bool(category.get("beem_it_enabled"))) {
			throw new Failure(403, "category " + categoryId + " does not take posts");
		}
		String body = first(f, "body") == null ? "" : first(f, "body");
		String title = first(f, "title");
		if ((title == null || title.isEmpty()) && body.isEmpty()) {
			throw new Failure(400, "empty post");
		}
		Map<String, Object> a = new LinkedHashMap<>();
		String id = String.valueOf(++nextId);
		a.put("article_id", id);
		a.put("category_id", categoryId);
		a.put("feed_source_id", company.get("community_feed_id"));
		a.put("author_user_id", user.get("user_id"));
		a.put("article_type", 3L);
		a.put("publish_timestamp", System.currentTimeMillis() / 1000);
		a.put("language", "en");
		String heading = title != null && !title.isEmpty() ? title : body.split("\n")[0];
		a.put("heading", heading.length() > 80 ? heading.substring(0, 80) : heading);
		List<Object> paragraphs = new ArrayList<>();
		for (String p : body.split("\\n\\s*\\n")) {
			if (!p.trim().isEmpty()) {
				paragraphs.add(p.trim());
			}
		}
		if (first(f, "location_name") != null && !first(f, "location_name").isEmpty()) {
			paragraphs.add("At " + first(f, "location_name"));
		}
		a.put("paragraphs", paragraphs);
		Upload photo = upload(f, "photo");
		Upload video = upload(f, "video");
		if (photo != null) {
			a.put("upload_id", store(photo));
		} else {
			a.put("image", "post-" + id);
		}
		if (video != null) {
			a.put("link", base + "upload/" + store(video));
		}
		a.put("comments", new ArrayList<>());
		a.put("votes", new HashMap<String, Object>());
		a.put("readers", new LinkedHashSet<Long>());
		a.put("reads", 0L);
		articles.put(id, a);
		return "true";
	}

	private Object share(Map<String, Object> user, Map<String, Object> company, Map<String, List<Object>> f) {
		Map<String, Object> a = article(company, required(f, "article_id"));
		Map<String, Object> shares = map(a.computeIfAbsent("shares", k -> new LinkedHashMap<String, Object>()));
		String network = required(f, "network");
		shares.put(network, (shares.get(network) == null ? 0 : num(shares.get(network))) + 1);
		event(user, "amp_share " + network + " " + first(f, "reach"), str(a.get("article_id")));
		return "true";
	}

	private void event(Map<String, Object> user, String what, String articleId) {
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("user_id", user.get("user_id"));
		e.put("event", what);
		e.put("article_id", articleId);
		e.put("time", System.currentTimeMillis() / 1000);
		events.add(e);
	}

	private String text(Map<String, Object> a) {
		StringBuilder sb = new StringBuilder(str(a.get("heading")));
		for (Object p : list(a.get("paragraphs"))) {
			sb.append('\n').append(p);
		}
		return sb.toString();
	}

	private Object topHashtags(Map<String, Object> user, Map<String, Object> company, Map<String, List<Object>> f) {
		long since = intField(f, "since", 0);
		long now = System.currentTimeMillis() / 1000;
		Map<String, Integer> counts = new TreeMap<>();
		for (Map<String, Object> a : companyArticles(company)) {
			if (since == 0 || num(a.get("publish_timestamp")) >= now - since) {
				Matcher m = HASHTAG.matcher(text(a));
				while (m.find()) {
					counts.merge("#" + m.group(1).toLowerCase(Locale.ROOT), 1, Integer::sum);
				}
			}
		}
		List<String> tags = new ArrayList<>(counts.keySet());
		tags.sort((x, y) -> counts.get(y) - counts.get(x));
		return new ArrayList<Object>(tags.subList(0, Math.min(10, tags.size())));
	}

	// --- people

	private Map<String, Object> profile(Map<String, Object> u) {
		Map<String, Object> d = pick(u, "firstname", "lastname", "location", "job_title", "job_title_since_date", "department", "contact_number", "skills");
		d.put("pic_url", avatar(u));
		Map<String, Object> thumbs = new LinkedHashMap<>();
		thumbs.put("100x100", thumb(avatar(u, 100), 100, 100));
		thumbs.put("200x200", thumb(avatar(u, 200), 200, 200));
		thumbs.put("original", thumb(avatar(u, 400), 400, 400));
		d.put("thumbnails", thumbs);
		int positive = 0, negative = 0, comments = 0;
		for (Map<String, Object> a : articles.values()) {
			if (a.get("author_user_id") != null && num(a.get("author_user_id")) == num(u.get("user_id"))) {
				for (Object v : map(a.get("votes")).values()) {
					if (num(v) > 0) positive++;
					else negative++;
				}
			}
			for (Object c : list(a.get("comments"))) {
				if (num(map(c).get("user_id")) == num(u.get("user_id"))) comments++;
			}
		}
		d.put("sentiment_rating", positive - negative);
		d.put("positive_sentiment", positive);
		d.put("negative_sentiment", negative);
		d.put("comment_count", comments);
		d.put("follower_count", u.get("follower_count"));
		d.put("points", u.get("points"));
		return d;
	}

	private Map<String, Object> userDetails(Map<String, Object> u) {
		Map<String, Object> d = profile(u);
		d.put("middlename", u.get("middlename"));
		d.put("email", u.get("email"));
		return d;
	}

	private Map<String, Object> addressEntry(Map<String, Object> u) {
		Map<String, Object> d = pick(u, "firstname", "lastname", "job_title", "location", "email", "department", "chatter_user_id");
		d.put("user_id", str(u.get("user_id")));
		d.put("pic_url", avatar(u));
		return d;
	}

	/** Authorised people of the company, by last name. */
	private List<Map<String, Object>> members(Map<String, Object> company, Map<String, Object> except) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> u : users.values()) {
			if (bool(u.get("authorised")) && !bool(u.get("hidden")) && u != except
					&& list(u.get("company_ids")).stream().anyMatch(id -> str(id).equals(company.get("company_id")))) {
				out.add(u);
			}
		}
		out.sort(Comparator.comparing((Map<String, Object> u) -> str(u.get("lastname")).toLowerCase(Locale.ROOT))
				.thenComparing(u -> str(u.get("firstname")).toLowerCase(Locale.ROOT)));
		return out;
	}

	private Object addressBook(Map<String, Object> user, Map<String, Object> company, Map<String, List<Object>> f) {
		Map<String, List<Object>> byLetter = new LinkedHashMap<>();
		for (Map<String, Object> u : members(company, intField(f, "exclude_self", 0) != 0 ? user : null)) {
			String last = str(u.get("lastname"));
			String letter = last.isEmpty() || !Character.isLetter(last.charAt(0)) ? "#" : last.substring(0, 1).toUpperCase(Locale.ROOT);
			byLetter.computeIfAbsent(letter, k -> new ArrayList<>()).add(addressEntry(u));
		}
		List<Object> book = new ArrayList<>();
		for (Map.Entry<String, List<Object>> e : byLetter.entrySet()) {
			Map<String, Object> group = new LinkedHashMap<>();
			group.put("letter", e.getKey());
			group.put("users", e.getValue());
			book.add(group);
		}
		return book;
	}

	private List<Object> matching(Map<String, Object> company, String query, int limit) {
		String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
		List<Object> found = new ArrayList<>();
		for (Map<String, Object> u : members(company, null)) {
			String first = str(u.get("firstname")).toLowerCase(Locale.ROOT);
			String last = str(u.get("lastname")).toLowerCase(Locale.ROOT);
			if (found.size() < limit && (first.startsWith(q) || last.startsWith(q) || (first + " " + last).startsWith(q))) {
				found.add(addressEntry(u));
			}
		}
		return found;
	}

	private Object searchAddressBook(Map<String, Object> user, Map<String, Object> company, String query) {
		Map<String, Object> group = new LinkedHashMap<>();
		group.put("letter", "");
		group.put("users", matching(company, query, Integer.MAX_VALUE));
		return group;
	}

	private Object fetchUsers(Map<String, Object> user, Map<String, Object> company, String query) {
		return matching(company, query, 5);
	}

	private Map<String, Object> otherUser(Map<String, Object> company, String id, boolean byChatterId) {
		for (Map<String, Object> u : members(company, null)) {
			if (id != null && id.equals(str(u.get(byChatterId ? "chatter_user_id" : "user_id")))) {
				return u;
			}
		}
		if (byChatterId) {
			return null;
		}
		throw new Failure(404, "unknown user " + id);
	}

	private Object updateProfile(Map<String, Object> user, Map<String, List<Object>> f) {
		for (String k : new String[] {"firstname", "lastname", "department", "location", "job_title", "job_title_since_date", "skills", "contact_number"}) {
			if (first(f, k) != null) {
				user.put(k, first(f, k));
			}
		}
		Upload picture = upload(f, "profile_image");
		if (picture != null) {
			user.put("picture_upload_id", store(picture));
		} else if (intField(f, "remove_profile_image", 0) != 0) {
			user.remove("picture_upload_id");
		}
		Map<String, Object> d = profile(user);
		return pick(d, "firstname", "lastname", "location", "job_title", "job_title_since_date", "department", "contact_number", "skills", "thumbnails");
	}

	private Map<String, Object> message(Map<String, Object> user, Map<String, List<Object>> f) {
		Map<String, Object> m = messages.get(Long.parseLong(required(f, "message_id")));
		if (m == null || num(m.get("user_id")) != num(user.get("user_id"))) {
			throw new Failure(404, "unknown message " + first(f, "message_id"));
		}
		return m;
	}

	private Object sendPrivateMessage(Map<String, Object> user, Map<String, Object> company, Map<String, List<Object>> f) {
		String recipient = required(f, "recipient_id");
		Map<String, Object> to = otherUser(company, recipient, true);
		if (to == null && recipient.matches("\\d+")) {
			to = otherUser(company, recipient, false);
		}
		Map<String, Object> m = new LinkedHashMap<>();
		long id = ++nextId;
		m.put("message_id", id);
		// a Chatter id of someone not in the app yet: kept as an invitation under that id
		m.put("user_id", to != null ? to.get("user_id") : 0L);
		m.put("chatter_user_id", recipient);
		m.put("article_id", 0L);
		m.put("message", user.get("firstname") + " " + user.get("lastname") + ": " + required(f, "message"));
		m.put("read", false);
		m.put("active", true);
		messages.put(id, m);
		return "true";
	}

	// --- channels

	private Object feedCategories(Map<String, Object> company) {
		Map<Long, Map<String, Object>> feeds = new HashMap<>();
		for (Object o : list(company.get("feed_sources"))) {
			Map<String, Object> s = map(o);
			Map<String, Object> feed = new LinkedHashMap<>();
			feed.put("feed_id", s.get("feed_id"));
			feed.put("name", s.get("feed_name"));
			feed.put("description", s.get("description"));
			feed.put("image_url", img(str(s.get("image")), 100, 100));
			feeds.put(num(s.get("feed_id")), feed);
		}
		List<Object> out = new ArrayList<>();
		for (Object o : list(company.get("feed_categories"))) {
			Map<String, Object> c = map(o);
			Map<String, Object> cat = pick(c, "id", "name", "description");
			cat.put("image_url", img(str(c.get("image")), 100, 100));
			List<Object> list = new ArrayList<>();
			for (Object id : list(c.get("feed_ids"))) {
				list.add(feeds.get(num(id)));
			}
			cat.put("feeds", list);
			out.add(cat);
		}
		return out;
	}

	private Object channelFeedIds(Map<String, Object> user, String channelId) {
		Map<String, Object> channel = channel(user, channelId);
		if (channel == null) {
			if ("0".equals(channelId)) {
				return new ArrayList<>(); // a channel not yet saved
			}
			throw new Failure(404, "unknown channel " + channelId);
		}
		return new ArrayList<>(list(channel.get("feed_ids")));
	}

	private static List<Object> ids(String commaSeparated) {
		List<Object> out = new ArrayList<>();
		if (commaSeparated != null) {
			for (String s : commaSeparated.split(",")) {
				if (!s.trim().isEmpty()) {
					out.add(Long.parseLong(s.trim()));
				}
			}
		}
		return out;
	}

	private void checkFeeds(Map<String, Object> company, List<Object> feedIds) {
		for (Object id : feedIds) {
			if (list(company.get("feed_sources")).stream().noneMatch(s -> num(map(s).get("feed_id")) == num(id))) {
				throw new Failure(404, "unknown feed " + id);
			}
		}
	}

	private Object addChannel(Map<String, Object> user, Map<String, Object> company, Map<String, List<Object>> f) {
		String name = required(f, "name").trim();
		if (name.isEmpty()) {
			throw new Failure(400, "a channel needs a name");
		}
		List<Object> feedIds = ids(first(f, "feed_ids"));
		checkFeeds(company, feedIds);
		Map<String, Object> channel = new LinkedHashMap<>();
		channel.put("user_channel_id", ++nextId);
		channel.put("name", name);
		channel.put("feed_ids", feedIds);
		list(user.get("user_channels")).add(channel);
		return pick(channel, "user_channel_id", "name");
	}

	private Object updateChannel(Map<String, Object> user, Map<String, Object> company, Map<String, List<Object>> f) {
		Map<String, Object> channel = channel(user, first(f, "user_channel_id"));
		if (channel == null) {
			throw new Failure(404, "unknown channel " + first(f, "user_channel_id"));
		}
		if (first(f, "name") != null && !first(f, "name").trim().isEmpty()) {
			channel.put("name", first(f, "name").trim());
		}
		List<Object> added = ids(first(f, "added_feed_ids"));
		checkFeeds(company, added);
		List<Object> feedIds = list(channel.get("feed_ids"));
		for (Object id : ids(first(f, "deleted_feed_ids"))) {
			feedIds.removeIf(x -> num(x) == num(id));
		}
		for (Object id : added) {
			if (feedIds.stream().noneMatch(x -> num(x) == num(id))) {
				feedIds.add(id);
			}
		}
		return "true";
	}

	private Object deleteChannel(Map<String, Object> user, String channelId) {
		Map<String, Object> channel = channel(user, channelId);
		if (channel == null) {
			throw new Failure(404, "unknown channel " + channelId);
		}
		list(user.get("user_channels")).remove(channel);
		return "true";
	}

	// ------------------------------------------------------------------ pictures

	private long store(Upload u) {
		long id = ++nextId;
		uploads.put(id, u.bytes);
		uploadTypes.put(id, u.type);
		return id;
	}

	private static Upload upload(Map<String, List<Object>> f, String name) {
		List<Object> values = f.get(name);
		return values != null && !values.isEmpty() && values.get(0) instanceof Upload ? (Upload) values.get(0) : null;
	}

	private String img(String name, int w, int h) {
		return base + "img/" + URLEncoder.encode(name, StandardCharsets.UTF_8) + ".png?w=" + w + "&h=" + h;
	}

	private String articleImage(Map<String, Object> a, int w, int h) {
		return a.get("upload_id") != null ? base + "upload/" + a.get("upload_id") : img(str(a.get("image")), w, h);
	}

	private String avatar(Map<String, Object> u) {
		return avatar(u, 100);
	}

	private String avatar(Map<String, Object> u, int size) {
		return u.get("picture_upload_id") != null ? base + "upload/" + u.get("picture_upload_id") : img("user-" + u.get("user_id"), size, size);
	}

	private String author(Map<String, Object> a) {
		if (a.get("author_user_id") != null) {
			Map<String, Object> u = users.get(num(a.get("author_user_id")));
			return u.get("firstname") + " " + u.get("lastname");
		}
		return str(a.get("author"));
	}

	/** An uploaded picture's size is not known here, so only generated ones state theirs. */
	private static Map<String, Object> thumb(String url, int w, int h) {
		Map<String, Object> t = new LinkedHashMap<>();
		t.put("url", url);
		if (!url.contains("/upload/")) {
			t.put("width", w);
			t.put("height", h);
		}
		return t;
	}

	private void sendUpload(HttpExchange ex, String id) throws IOException {
		byte[] bytes;
		String type;
		synchronized (this) {
			bytes = uploads.get(Long.parseLong(id));
			type = uploadTypes.get(Long.parseLong(id));
		}
		if (bytes == null) {
			throw new Failure(404, "unknown upload " + id);
		}
		send(ex, 200, type, bytes);
	}

	/** A solid picture in a colour taken from the name, so each name keeps its own colour. */
	private static void sendImage(HttpExchange ex, String file, Map<String, List<Object>> f) throws IOException {
		String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
		int w = Math.min(Math.max(intField(f, "w", 100), 1), 2048);
		int h = Math.min(Math.max(intField(f, "h", 100), 1), 2048);
		int hash = name.hashCode();
		// mid-range channels, so white and black text both stay readable on top
		int r = 64 + (hash & 0x7f), g = 64 + ((hash >> 8) & 0x7f), b = 64 + ((hash >> 16) & 0x7f);
		// sent as plain bytes: the JDK that hosts the app's tests turns an image/* reply into an
		// ImageProducer, where the app's URL.getContent() expects the stream Android gives
		send(ex, 200, "application/octet-stream", png(w, h, r, g, b));
	}

	private static byte[] png(int w, int h, int r, int g, int b) throws IOException {
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) r;
				raw[i++] = (byte) g;
				raw[i++] = (byte) b;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
		chunk(out, "IHDR", ihdr.array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ------------------------------------------------------------------ helpers

	private static String first(Map<String, List<Object>> f, String key) {
		List<Object> values = f.get(key);
		return values == null || values.isEmpty() || !(values.get(0) instanceof String) ? null : (String) values.get(0);
	}

	private static String required(Map<String, List<Object>> f, String key) {
		String value = first(f, key);
		if (value == null) {
			throw new Failure(400, "missing field " + key);
		}
		return value;
	}

	private static int intField(Map<String, List<Object>> f, String key, int fallback) {
		String value = first(f, key);
		return value == null || value.isEmpty() ? fallback : (int) Double.parseDouble(value);
	}

	private static Map<String, Object> pick(Map<String, Object> source, String... keys) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (String k : keys) {
			out.put(k, source.get(k));
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return o == null ? new ArrayList<>() : (List<Object>) o;
	}

	private static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	private static long num(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o));
	}

	private static boolean bool(Object o) {
		return Boolean.TRUE.equals(o);
	}

	/** Article and comment flags go as 1 or 0: the app reads them as numbers. */
	private static int flag(boolean b) {
		return b ? 1 : 0;
	}

	private static String capitalise(String s) {
		return s.isEmpty() ? s : s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
	}

	private static final class Upload {
		final byte[] bytes;
		final String type;
		final String filename;

		Upload(byte[] bytes, String type, String filename) {
			this.bytes = bytes;
			this.type = type;
			this.filename = filename;
		}
	}

	private static final class Failure extends RuntimeException {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** A small JSON reader (objects, arrays, strings, numbers as Long or Double, booleans, null) and writer. */
	static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				skip();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				while (true) {
					skip();
					String key = string();
					skip();
					expect(':');
					m.put(key, value());
					skip();
					if (s.charAt(i++) == '}') {
						return m;
					}
				}
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				skip();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				while (true) {
					l.add(value());
					skip();
					if (s.charAt(i++) == ']') {
						return l;
					}
				}
			}
			if (c == '"') {
				return string();
			}
			if (s.startsWith("true", i)) {
				i += 4;
				return true;
			}
			if (s.startsWith("false", i)) {
				i += 5;
				return false;
			}
			if (s.startsWith("null", i)) {
				i += 4;
				return null;
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String n = s.substring(start, i);
			return n.contains(".") || n.contains("e") || n.contains("E") ? (Object) Double.parseDouble(n) : (Object) Long.parseLong(n);
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"') {
					return sb.toString();
				}
				if (c == '\\') {
					char e = s.charAt(i++);
					switch (e) {
						case 'n': sb.append('\n'); break;
						case 't': sb.append('\t'); break;
						case 'r': sb.append('\r'); break;
						case 'b': sb.append('\b'); break;
						case 'f': sb.append('\f'); break;
						case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
						default: sb.append(e);
					}
				} else {
					sb.append(c);
				}
			}
		}

		private void expect(char c) {
			if (s.charAt(i++) != c) {
				throw new IllegalArgumentException("expected '" + c + "' at " + (i - 1));
			}
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		static String write(Object o) {
			StringBuilder sb = new StringBuilder();
			write(o, sb);
			return sb.toString();
		}

		private static void write(Object o, StringBuilder sb) {
			if (o == null) {
				sb.append("null");
			} else if (o instanceof Map) {
				sb.append('{');
				boolean firstEntry = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					if (!firstEntry) sb.append(',');
					firstEntry = false;
					write(String.valueOf(e.getKey()), sb);
					sb.append(':');
					write(e.getValue(), sb);
				}
				sb.append('}');
			} else if (o instanceof Collection) {
				sb.append('[');
				boolean firstItem = true;
				for (Object item : (Collection<?>) o) {
					if (!firstItem) sb.append(',');
					firstItem = false;
					write(item, sb);
				}
				sb.append(']');
			} else if (o instanceof Number || o instanceof Boolean) {
				sb.append(o);
			} else {
				String str = o.toString();
				sb.append('"');
				for (int k = 0; k < str.length(); k++) {
					char c = str.charAt(k);
					switch (c) {
						case '"': sb.append("\\\""); break;
						case '\\': sb.append("\\\\"); break;
						case '\n': sb.append("\\n"); break;
						case '\r': sb.append("\\r"); break;
						case '\t': sb.append("\\t"); break;
						default:
							if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
							else sb.append(c);
					}
				}
				sb.append('"');
			}
		}
	}
}
