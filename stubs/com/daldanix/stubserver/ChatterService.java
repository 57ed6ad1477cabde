/* Stand-in for the Salesforce Chatter REST API v30.0, which cannot be had here (see the class comment). */
package com.daldanix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stands in for the Salesforce Chatter REST API (v30.0, under /services/data/v30.0/chatter) that
 * ChatterTemplate calls: the signed-in user and groups, the company, news and record feeds, feed
 * items, comments, likes, file and profile photo upload, private messages. It answers from
 * chatter-data.json and keeps what is posted (in memory, for the life of the server). A request
 * whose bearer token SignInService did not issue gets 401, as Chatter answers an expired session.
 */
public class ChatterService implements HttpHandler, SignInService.Accounts {

	static final String PREFIX = "/services/data/v30.0/chatter";

	private final ObjectNode data;
	private final Map<String, byte[]> fileData = new HashMap<String, byte[]>();
	private int sequence = 1000;

	public ChatterService(ObjectNode data) {
		this.data = data;
	}

	@Override
	public synchronized String signIn(String username, String password) {
		for (JsonNode user : list("users")) {
			if (user.path("username").getTextValue().equals(username) && user.path("password").getTextValue().equals(password)) {
				return user.get("id").getTextValue();
			}
		}
		return null;
	}

	/** A token reply as Salesforce gives it: the instance URL is this server's address. */
	@Override
	public synchronized ObjectNode issueToken(String userId, String origin) {
		ObjectNode reply = refreshed(userId, origin);
		String refreshToken = UUID.randomUUID().toString();
		((ObjectNode) data.path("refreshTokens")).put(refreshToken, userId);
		reply.put("refresh_token", refreshToken);
		return reply;
	}

	@Override
	public synchronized ObjectNode refresh(String refreshToken, String origin) {
		String userId = data.path("refreshTokens").path(String.valueOf(refreshToken)).getTextValue();
		return userId == null ? null : refreshed(userId, origin);
	}

	private ObjectNode refreshed(String userId, String origin) {
		String token = data.path("orgId").getTextValue() + "!" + UUID.randomUUID().toString().replace("-", "");
		((ObjectNode) data.path("tokens")).put(token, userId);
		ObjectNode reply = StandInHttp.JSON.createObjectNode();
		reply.put("access_token", token);
		reply.put("instance_url", origin);
		reply.put("id", origin + "/id/" + data.path("orgId").getTextValue() + "/" + userId);
		reply.put("issued_at", String.valueOf(System.currentTimeMillis()));
		reply.put("token_type", "Bearer");
		reply.put("scope", "api refresh_token");
		// The reply carries no signature field, which Salesforce adds to its token replies, so a
		// client that checks the signature cannot do so against this stub.
		return reply;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			// Any token this stub has issued stays valid for the life of the server, and refresh
			// tokens never lapse either; Salesforce sessions time out and a token can be revoked,
			// so here a 401 only ever means the token was never issued by SignInService.
			String me = data.path("tokens").path(String.valueOf(StandInHttp.bearer(exchange))).getTextValue();
			if (me == null) {
				ArrayNode error = StandInHttp.JSON.createArrayNode();
				StandInHttp.fields(error.addObject(), "message", "Session expired or invalid", "errorCode", "INVALID_SESSION_ID");
				StandInHttp.json(exchange, 401, error);
				return;
			}
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
			String[] p = path.replaceAll("/+$", "").split("/"); // p[0] is ""
			String origin = StandInHttp.origin(exchange);
			int pageSize = Integer.parseInt(StandInHttp.query(exchange).getOrDefault("pageSize", "25"));

			if (path.startsWith("/users/me")) {
				String rest = path.substring("/users/me".length()).replaceAll("/+$", "");
				if (rest.isEmpty() && method.equals("GET")) {
					StandInHttp.json(exchange, 200, userDetails(me, origin));
				} else if (rest.equals("/groups") && method.equals("GET")) {
					ObjectNode page = StandInHttp.JSON.createObjectNode();
					ArrayNode groups = page.putArray("groups");
					for (JsonNode groupId : user(me).path("groups")) {
						groups.add(group(groupId.getTextValue()));
					}
					page.put("total", groups.size());
					page.put("currentPageUrl", PREFIX + "/users/me/groups");
					page.putNull("nextPageUrl");
					StandInHttp.json(exchange, 200, page);
				} else if (rest.equals("/files") && method.equals("POST")) {
					StandInHttp.json(exchange, 201, uploadFile(exchange, me, "fileData"));
				} else if (rest.equals("/files") && method.equals("GET")) {
					ObjectNode page = StandInHttp.JSON.createObjectNode();
					ArrayNode files = page.putArray("files");
					for (JsonNode file : list("files")) {
						if (me.equals(file.path("ownerId").getTextValue())) {
							files.add(fileSummary(file));
						}
					}
					page.put("currentPageUrl", PREFIX + "/users/me/files");
					StandInHttp.json(exchange, 200, page);
				} else if (rest.equals("/photo") && method.equals("POST")) {
					String fileId = StandInHttp.readJson(StandInHttp.body(exchange)).path("fileId").getTextValue();
					if (find("files", fileId) == null) {
						notFound(exchange);
						return;
					}
					((ObjectNode) user(me)).put("photoFileId", fileId);
					StandInHttp.json(exchange, 201, photo(me, origin));
				} else if (rest.equals("/messages") && method.equals("POST")) {
					JsonNode input = StandInHttp.readJson(StandInHttp.body(exchange));
					ObjectNode message = list("messages").addObject();
					message.put("id", nextId("03d"));
					message.put("senderId", me);
					message.put("text", input.path("body").getTextValue());
					message.put("recipients", input.path("recipients"));
					message.put("sentDate", now());
					ObjectNode reply = message.objectNode();
					reply.put("id", message.get("id"));
					reply.putObject("body").put("text", message.get("text").getTextValue());
					reply.put("sender", userSummary(me, origin));
					reply.put("sentDate", message.get("sentDate"));
					StandInHttp.json(exchange, 201, reply);
				} else {
					notFound(exchange);
				}
			} else if (p.length >= 3 && p[1].equals("feeds")) {
				// /feeds/company/feed-items, /feeds/news/me/feed-items, /feeds/record/{id}/feed-items
				String feed = p[2];
				String record = feed.equals("record") ? p[3] : feed.equals("news") ? me : null;
				if (method.equals("GET")) {
					ObjectNode page = StandInHttp.JSON.createObjectNode();
					ArrayNode items = page.putArray("items");
					for (JsonNode item : newestFirst(list("feedItems"))) {
						if (items.size() < pageSize && inFeed(item, feed, record, me)) {
							items.add(feedItem(item, me, origin));
						}
					}
					page.put("currentPageUrl", path);
					// pageSize only caps how many items are listed: this stub never offers a
					// further page, so nextPageUrl is always null and items beyond the cap cannot
					// be reached, unlike Chatter, which gives a next page URL while more items
					// remain.
					page.putNull("nextPageUrl");
					StandInHttp.json(exchange, 200, page);
				} else if (method.equals("POST")) {
					StandInHttp.json(exchange, 201, feedItem(postFeedItem(exchange, me, record), me, origin));
				} else {
					notFound(exchange);
				}
			} else if (p.length >= 3 && p[1].equals("feed-items")) {
				JsonNode item = find("feedItems", p[2]);
				if (item == null) {
					notFound(exchange);
				} else if (p.length == 3 && method.equals("GET")) {
					StandInHttp.json(exchange, 200, feedItem(item, me, origin));
				} else if (p.length == 3 && method.equals("DELETE")) {
					remove("feedItems", p[2]);
					StandInHttp.send(exchange, 204, null, null);
				} else if (p[3].equals("comments") && method.equals("GET")) {
					StandInHttp.json(exchange, 200, commentsPage(item, me, origin, pageSize));
				} else if (p[3].equals("comments") && method.equals("POST")) {
					JsonNode input = StandInHttp.readJson(StandInHttp.body(exchange));
					ObjectNode comment = ((ArrayNode) item.get("comments")).addObject();
					comment.put("id", nextId("0D7"));
					comment.put("userId", me);
					comment.put("createdDate", now());
					comment.put("text", text(input.path("body")));
					StandInHttp.json(exchange, 201, comment(comment, item, origin));
				} else if (p[3].equals("likes") && method.equals("POST")) {
					ObjectNode like = ((ArrayNode) item.get("likes")).addObject();
					like.put("id", nextId("0I0"));
					like.put("userId", me);
					StandInHttp.json(exchange, 201, like(like, origin));
				} else if (p[3].equals("likes") && method.equals("GET")) {
					StandInHttp.json(exchange, 200, likesPage(item, me, origin));
				} else {
					notFound(exchange);
				}
			} else if (p.length == 3 && p[1].equals("likes") && method.equals("DELETE")) {
				for (JsonNode item : list("feedItems")) {
					removeFrom((ArrayNode) item.get("likes"), p[2]);
				}
				StandInHttp.send(exchange, 204, null, null);
			} else if (p.length == 3 && p[1].equals("comments") && method.equals("DELETE")) {
				for (JsonNode item : list("feedItems")) {
					removeFrom((ArrayNode) item.get("comments"), p[2]);
				}
				StandInHttp.send(exchange, 204, null, null);
			} else if (p.length == 4 && p[1].equals("files") && method.equals("GET")) {
				// /files/{id}/content and /files/{id}/rendition
				JsonNode file = find("files", p[2]);
				if (file == null) {
					notFound(exchange);
				} else {
					// The content and rendition paths both send the bytes as uploaded, and the
					// type query of a rendition URL is ignored, whereas Salesforce serves a scaled
					// preview image for each rendition size.
					StandInHttp.send(exchange, 200, file.path("mimeType").getTextValue(), fileData.get(p[2]));
				}
			} else {
				notFound(exchange);
			}
		} catch (RuntimeException e) {
			ArrayNode error = StandInHttp.JSON.createArrayNode();
			StandInHttp.fields(error.addObject(), "message", String.valueOf(e), "errorCode", "JSON_PARSER_ERROR");
			StandInHttp.json(exchange, 400, error);
		}
	}

	private boolean inFeed(JsonNode item, String feed, String record, String me) {
		String parent = item.path("parentId").getTextValue();
		if (feed.equals("company")) {
			return true;
		}
		if (feed.equals("news")) {
			// the user's own posts, posts on the user's profile and the posts of the user's groups
			for (JsonNode groupId : user(me).path("groups")) {
				if (groupId.getTextValue().equals(parent)) {
					return true;
				}
			}
			return me.equals(parent) || me.equals(item.path("actorId").getTextValue());
		}
		return record != null && record.equals(parent);
	}

	/** A post from a JSON body, or from the "json" part and the "feedItemFileUpload" file part. */
	private JsonNode postFeedItem(HttpExchange exchange, String me, String parent) throws IOException {
		byte[] body = StandInHttp.body(exchange);
		JsonNode input;
		ObjectNode file = null;
		if (StandInHttp.contentType(exchange).startsWith("multipart/")) {
			input = null;
			StandInHttp.Part upload = null;
			for (StandInHttp.Part part : StandInHttp.multipart(exchange, body)) {
				if ("json".equals(part.name)) {
					input = StandInHttp.readJson(part.data);
				} else if ("feedItemFileUpload".equals(part.name)) {
					upload = part;
				}
			}
			if (upload != null) {
				JsonNode attachment = input == null ? null : input.path("attachment");
				file = storeFile(me, upload,
						attachment == null ? null : attachment.path("title").getTextValue(),
						attachment == null ? null : attachment.path("description").getTextValue());
			}
		} else {
			input = StandInHttp.readJson(body);
		}
		ObjectNode item = StandInHttp.JSON.createObjectNode();
		item.put("id", nextId("0D5"));
		item.put("parentId", parent);
		item.put("actorId", me);
		item.put("createdDate", now());
		item.put("text", text(input == null ? null : input.path("body")));
		item.putArray("comments");
		item.putArray("likes");
		if (file != null) {
			item.put("fileId", file.get("id").getTextValue());
		}
		list("feedItems").add(item);
		return item;
	}

	private JsonNode uploadFile(HttpExchange exchange, String me, String partName) throws IOException {
		byte[] body = StandInHttp.body(exchange);
		StandInHttp.Part upload = null;
		JsonNode input = null;
		for (StandInHttp.Part part : StandInHttp.multipart(exchange, body)) {
			if ("json".equals(part.name)) {
				input = StandInHttp.readJson(part.data);
			} else if (partName.equals(part.name)) {
				upload = part;
			}
		}
		if (upload == null) {
			throw new IllegalArgumentException("missing part " + partName);
		}
		return fileSummary(storeFile(me, upload,
				input == null ? null : input.path("title").getTextValue(),
				input == null ? null : input.path("desc").getTextValue()));
	}

	private ObjectNode storeFile(String me, StandInHttp.Part upload, String title, String description) {
		ObjectNode file = list("files").addObject();
		String id = nextId("069");
		file.put("id", id);
		file.put("ownerId", me);
		file.put("title", title != null ? title : upload.filename);
		file.put("description", description);
		file.put("fileName", upload.filename);
		// A part with no content type or an application/octet-stream type is recorded as
		// image/png, whatever the file holds, whereas Salesforce does not report every such upload
		// as an image.
		file.put("mimeType", upload.contentType != null && !upload.contentType.startsWith("application/octet") ? upload.contentType : "image/png");
		file.put("contentSize", upload.data.length);
		fileData.put(id, upload.data);
		return file;
	}

	// ----- replies in the API's shapes

	private ObjectNode userDetails(String userId, String origin) {
		JsonNode user = user(userId);
		ObjectNode details = userSummary(userId, origin);
		details.put("username", user.path("username").getTextValue());
		details.put("email", user.path("email").getTextValue());
		details.put("aboutMe", user.path("aboutMe").getTextValue());
		ObjectNode address = details.putObject("address");
		address.put("city", user.path("city").getTextValue());
		address.put("street", user.path("street").getTextValue());
		StandInHttp.fields(details.putObject("chatterActivity"), "commentCount", countComments(userId), "postCount", countPosts(userId));
		// followersCount is fixed at 0 here, and the user's phone numbers are always an empty
		// list, while Chatter reports the user's actual followers and stored numbers.
		details.put("followersCount", 0);
		details.put("groupCount", user.path("groups").size());
		details.put("isActive", true);
		details.putArray("phoneNumbers");
		details.put("userType", "Internal");
		return details;
	}

	private ObjectNode userSummary(String userId, String origin) {
		JsonNode user = user(userId);
		ObjectNode summary = StandInHttp.JSON.createObjectNode();
		summary.put("id", userId);
		summary.put("firstName", user.path("firstName").getTextValue());
		summary.put("lastName", user.path("lastName").getTextValue());
		summary.put("name", user.path("firstName").getTextValue() + " " + user.path("lastName").getTextValue());
		summary.put("title", user.path("title").getTextValue());
		summary.put("companyName", user.path("companyName").getTextValue());
		summary.put("photo", photo(userId, origin));
		summary.put("type", "User");
		summary.put("url", PREFIX + "/users/" + userId);
		return summary;
	}

	private JsonNode photo(String userId, String origin) {
		String fileId = user(userId).path("photoFileId").getTextValue();
		if (fileId == null) {
			return null;
		}
		String url = origin + PREFIX + "/files/" + fileId + "/content";
		ObjectNode photo = StandInHttp.JSON.createObjectNode();
		photo.put("photoVersionId", fileId);
		photo.put("smallPhotoUrl", url);
		photo.put("largePhotoUrl", url);
		photo.put("fullEmailPhotoUrl", url);
		photo.put("standardEmailPhotoUrl", url);
		return photo;
	}

	private ObjectNode feedItem(JsonNode item, String me, String origin) {
		String id = item.get("id").getTextValue();
		ObjectNode out = StandInHttp.JSON.createObjectNode();
		out.put("id", id);
		out.put("type", item.has("fileId") ? "ContentPost" : "TextPost");
		out.put("url", PREFIX + "/feed-items/" + id);
		out.put("createdDate", item.path("createdDate").getTextValue());
		out.put("actor", userSummary(item.path("actorId").getTextValue(), origin));
		out.put("body", body(item.path("text").getTextValue()));
		ObjectNode parent = out.putObject("parent");
		parent.put("id", item.path("parentId").getTextValue());
		parent.put("type", find("groups", item.path("parentId").getTextValue()) != null ? "CollaborationGroup" : "User");
		out.put("comments", commentsPage(item, me, origin, 3));
		ObjectNode likes = likesPage(item, me, origin);
		out.put("likes", likes);
		out.put("isLikedByCurrentUser", !likes.get("myLike").isNull());
		out.put("myLike", likes.get("myLike"));
		out.put("attachment", attachment(item.path("fileId").getTextValue()));
		return out;
	}

	private ObjectNode commentsPage(JsonNode item, String me, String origin, int pageSize) {
		ObjectNode page = StandInHttp.JSON.createObjectNode();
		ArrayNode comments = page.putArray("comments");
		JsonNode all = item.get("comments");
		// the page holds the latest comments, oldest first, as Chatter lists them
		for (int i = Math.max(0, all.size() - pageSize); i < all.size(); i++) {
			comments.add(comment(all.get(i), item, origin));
		}
		page.put("total", all.size());
		page.put("currentPageUrl", PREFIX + "/feed-items/" + item.get("id").getTextValue() + "/comments");
		page.putNull("nextPageUrl");
		return page;
	}

	private ObjectNode comment(JsonNode comment, JsonNode item, String origin) {
		String id = comment.get("id").getTextValue();
		ObjectNode out = StandInHttp.JSON.createObjectNode();
		out.put("id", id);
		out.put("url", PREFIX + "/comments/" + id);
		out.put("createdDate", comment.path("createdDate").getTextValue());
		out.put("body", body(comment.path("text").getTextValue()));
		out.put("user", userSummary(comment.path("userId").getTextValue(), origin));
		ObjectNode feedItem = out.putObject("feedItem");
		feedItem.put("id", item.get("id").getTextValue());
		feedItem.put("url", PREFIX + "/feed-items/" + item.get("id").getTextValue());
		out.put("attachment", attachment(comment.path("fileId").getTextValue()));
		// isDeletable is always true here, whoever wrote the comment, whereas Chatter sets it from
		// whether the current user may delete that comment.
		out.put("isDeletable", true);
		out.put("type", "TextComment");
		return out;
	}

	private ObjectNode likesPage(JsonNode item, String me, String origin) {
		ObjectNode page = StandInHttp.JSON.createObjectNode();
		ArrayNode likes = page.putArray("likes");
		page.putNull("myLike");
		for (JsonNode like : item.get("likes")) {
			ObjectNode out = like(like, origin);
			likes.add(out);
			if (me.equals(like.path("userId").getTextValue())) {
				StandInHttp.fields(page.putObject("myLike"), "id", out.get("id"), "url", out.get("url"));
			}
		}
		page.put("total", likes.size());
		page.put("currentPageUrl", PREFIX + "/feed-items/" + item.get("id").getTextValue() + "/likes");
		page.putNull("nextPageUrl");
		return page;
	}

	private ObjectNode like(JsonNode like, String origin) {
		String id = like.get("id").getTextValue();
		ObjectNode out = StandInHttp.JSON.createObjectNode();
		out.put("id", id);
		out.put("url", PREFIX + "/likes/" + id);
		out.put("user", userSummary(like.path("userId").getTextValue(), origin));
		return out;
	}

	private JsonNode attachment(String fileId) {
		JsonNode file = fileId == null ? null : find("files", fileId);
		if (file == null) {
			return null;
		}
		String base = PREFIX + "/files/" + fileId;
		ObjectNode out = StandInHttp.JSON.createObjectNode();
		out.put("id", fileId);
		out.put("title", file.path("title").getTextValue());
		out.put("description", file.path("description").getTextValue());
		out.put("mimeType", file.path("mimeType").getTextValue());
		out.put("fileSize", String.valueOf(file.path("contentSize").getIntValue()));
		out.put("fileExtension", extension(file.path("fileName").getTextValue()));
		out.put("downloadUrl", base + "/content");
		// hasImagePreview is always true here, even for files that are not images, whereas Chatter
		// sets it only for files it can render as a preview.
		out.put("hasImagePreview", true);
		out.put("renditionUrl", base + "/rendition?type=THUMB120BY90");
		out.put("renditionUrl240By180", base + "/rendition?type=THUMB240BY180");
		out.put("renditionUrl720By480", base + "/rendition?type=THUMB720BY480");
		return out;
	}

	private ObjectNode fileSummary(JsonNode file) {
		ObjectNode out = (ObjectNode) attachment(file.get("id").getTextValue());
		out.put("contentSize", file.path("contentSize").getIntValue());
		out.put("owner", file.path("ownerId").getTextValue());
		return out;
	}

	private static ObjectNode body(String text) {
		ObjectNode body = StandInHttp.JSON.createObjectNode();
		body.put("text", text);
		StandInHttp.fields(body.putArray("messageSegments").addObject(), "type", "Text", "text", text);
		return body;
	}

	/** The text of a posted body: its segments joined. */
	private static String text(JsonNode body) {
		StringBuilder text = new StringBuilder();
		if (body != null) {
			for (JsonNode segment : body.path("messageSegments")) {
				text.append(segment.path("text").getTextValue());
			}
		}
		return text.toString();
	}

	private static String extension(String name) {
		return name == null || name.lastIndexOf('.') < 0 ? null : name.substring(name.lastIndexOf('.') + 1);
	}

	// ----- data

	private ArrayNode list(String name) {
		if (!data.has(name)) {
			data.putArray(name);
		}
		return (ArrayNode) data.get(name);
	}

	private JsonNode find(String list, String id) {
		for (JsonNode node : list(list)) {
			if (node.path("id").getTextValue().equals(id)) {
				return node;
			}
		}
		return null;
	}

	private JsonNode user(String id) {
		JsonNode user = find("users", id);
		if (user == null) {
			throw new IllegalArgumentException("no user " + id);
		}
		return user;
	}

	private ObjectNode group(String id) {
		JsonNode group = find("groups", id);
		ObjectNode out = StandInHttp.JSON.createObjectNode();
		out.put("id", id);
		out.put("name", group.path("name").getTextValue());
		out.put("description", group.path("description").getTextValue());
		out.put("visibility", group.path("visibility").getTextValue());
		int members = 0;
		for (JsonNode user : list("users")) {
			for (JsonNode groupId : user.path("groups")) {
				members += groupId.getTextValue().equals(id) ? 1 : 0;
			}
		}
		out.put("memberCount", members);
		out.put("type", "CollaborationGroup");
		out.put("url", PREFIX + "/groups/" + id);
		return out;
	}

	private void remove(String list, String id) {
		removeFrom(list(list), id);
	}

	private static void removeFrom(ArrayNode array, String id) {
		for (Iterator<JsonNode> it = array.getElements(); it.hasNext();) {
			if (id.equals(it.next().path("id").getTextValue())) {
				it.remove();
			}
		}
	}

	private static void notFound(HttpExchange exchange) throws IOException {
		ArrayNode error = StandInHttp.JSON.createArrayNode();
		StandInHttp.fields(error.addObject(), "message", "The requested resource does not exist", "errorCode", "NOT_FOUND");
		StandInHttp.json(exchange, 404, error);
	}

	private static List<JsonNode> newestFirst(ArrayNode items) {
		List<JsonNode> sorted = new ArrayList<JsonNode>();
		for (JsonNode item : items) {
			sorted.add(item);
		}
		// ISO-8601 UTC times sort as text
		sorted.sort((a, b) -> b.path("createdDate").getTextValue().compareTo(a.path("createdDate").getTextValue()));
		return sorted;
	}

	private int countPosts(String userId) {
		int count = 0;
		for (JsonNode item : list("feedItems")) {
			count += userId.equals(item.path("actorId").getTextValue()) ? 1 : 0;
		}
		return count;
	}

	private int countComments(String userId) {
		int count = 0;
		for (JsonNode item : list("feedItems")) {
			for (JsonNode comment : item.path("comments")) {
				count += userId.equals(comment.path("userId").getTextValue()) ? 1 : 0;
			}
		}
		return count;
	}

	/** A Salesforce-like id: the key prefix of the object type and a running number. */
	String nextId(String keyPrefix) {
		return String.format("%s%012dAAA", keyPrefix, ++sequence);
	}

	static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
