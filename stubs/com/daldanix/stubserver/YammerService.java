/* Stand-in for the Yammer REST API, which cannot be had here (see the class comment). */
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
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stands in for the Yammer REST API (under /yammer/api/v1) that YammerTemplate calls: the user's
 * networks and their tokens, the current user with group memberships, group feeds read with
 * threaded=extended, threads, posting messages and replies (with an attached image), likes,
 * deleting a message, user autocomplete, and the uploaded files. It answers from
 * yammer-data.json and keeps what is posted (in memory, for the life of the server). Each token
 * belongs to one user in one network; an unknown token gets 401, as Yammer answers.
 */
public class YammerService implements HttpHandler, SignInService.Accounts {

	static final String PREFIX = "/yammer/api/v1";
	private static final int PAGE = 20;

	private final ObjectNode data;
	private final Map<String, byte[]> fileData = new HashMap<String, byte[]>();

	public YammerService(ObjectNode data) {
		this.data = data;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			JsonNode token = data.path("tokens").path(String.valueOf(StandInHttp.bearer(exchange)));
			if (token.isMissingNode()) {
				ObjectNode error = StandInHttp.JSON.createObjectNode();
				StandInHttp.fields(error.putObject("response"), "message", "Token not found.", "code", 16, "stat", "fail");
				StandInHttp.json(exchange, 401, error);
				return;
			}
			long me = token.path("user_id").getLongValue();
			long network = token.path("network_id").getLongValue();
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath().substring(PREFIX.length()).replaceAll("\\.json$", "");
			Map<String, String> query = StandInHttp.query(exchange);
			String origin = StandInHttp.origin(exchange);
			String[] p = path.split("/"); // p[0] is ""

			if (path.equals("/networks/current") && method.equals("GET")) {
				ArrayNode networks = StandInHttp.JSON.createArrayNode();
				for (JsonNode networkId : user(me).path("networks")) {
					networks.add(network(networkId.getLongValue(), origin));
				}
				StandInHttp.json(exchange, 200, networks);
			} else if (path.equals("/oauth/tokens") && method.equals("GET")) {
				ArrayNode tokens = StandInHttp.JSON.createArrayNode();
				for (JsonNode networkId : user(me).path("networks")) {
					JsonNode n = find("networks", networkId.getLongValue());
					ObjectNode entry = tokens.addObject();
					entry.put("user_id", me);
					entry.put("network_id", networkId.getLongValue());
					entry.put("network_permalink", n.path("permalink").getTextValue());
					entry.put("network_name", n.path("name").getTextValue());
					entry.put("token", tokenFor(me, networkId.getLongValue()));
					entry.put("view_messages", true);
					entry.put("modify_messages", true);
				}
				StandInHttp.json(exchange, 200, tokens);
			} else if (path.equals("/users/current") && method.equals("GET")) {
				ObjectNode user = user(me, network, origin);
				if ("true".equals(query.get("include_group_memberships"))) {
					ArrayNode groups = user.putArray("group_memberships");
					for (JsonNode groupId : user(me).path("groups")) {
						JsonNode group = find("groups", groupId.getLongValue());
						if (group.path("network_id").getLongValue() == network) {
							groups.add(group(group, origin));
						}
					}
				}
				StandInHttp.json(exchange, 200, user);
			} else if (p.length == 4 && p[1].equals("messages") && p[2].equals("in_group") && method.equals("GET")) {
				long groupId = Long.parseLong(p[3]);
				List<JsonNode> starters = new ArrayList<JsonNode>();
				for (JsonNode message : newestFirst()) {
					if (message.path("group_id").getLongValue() == groupId && message.path("replied_to_id").isNull()
							&& older(message, query) && starters.size() < PAGE) {
						starters.add(message);
					}
				}
				// Yammer's message lists also carry a meta object, with older_available for
				// paging, which this stub leaves out; Yammer's limit parameter is ignored, so a
				// page always holds at most PAGE messages.
				ObjectNode reply = messages(starters, network, origin);
				// Yammer adds the threaded_extended replies only for threaded=extended, and
				// threaded=true returns the starters alone; here any threaded value, even an empty
				// one, adds them.
				if (query.containsKey("threaded")) {
					// the latest two replies of each thread
					ObjectNode threaded = reply.putObject("threaded_extended");
					for (JsonNode starter : starters) {
						List<JsonNode> replies = thread(starter.get("id").getLongValue());
						replies.remove(starter);
						ArrayNode latest = threaded.putArray(starter.get("id").asText());
						for (int i = Math.min(2, replies.size()) - 1; i >= 0; i--) {
							latest.add(message(replies.get(i), origin));
							addUser(reply, replies.get(i).path("sender_id").getLongValue(), network, origin);
						}
					}
				}
				StandInHttp.json(exchange, 200, reply);
			} else if (p.length == 4 && p[1].equals("messages") && p[2].equals("in_thread") && method.equals("GET")) {
				List<JsonNode> messages = new ArrayList<JsonNode>();
				for (JsonNode message : thread(Long.parseLong(p[3]))) {
					if (older(message, query) && messages.size() < PAGE) {
						messages.add(message);
					}
				}
				StandInHttp.json(exchange, 200, messages(messages, network, origin));
			} else if (path.equals("/messages") && method.equals("POST")) {
				List<JsonNode> posted = new ArrayList<JsonNode>();
				posted.add(post(exchange, me, network, origin));
				StandInHttp.json(exchange, 201, messages(posted, network, origin));
			} else if (path.equals("/messages/liked_by/current") && (method.equals("POST") || method.equals("DELETE"))) {
				Map<String, String> form = method.equals("POST") ? StandInHttp.form(exchange, StandInHttp.body(exchange)) : query;
				JsonNode message = find("messages", Long.parseLong(form.get("message_id")));
				if (message == null) {
					notFound(exchange);
					return;
				}
				ArrayNode likedBy = (ArrayNode) message.get("liked_by");
				remove(likedBy, me);
				if (method.equals("POST")) {
					likedBy.add(me);
					StandInHttp.send(exchange, 201, null, null);
				} else {
					StandInHttp.send(exchange, 200, null, null);
				}
			} else if (p.length == 3 && p[1].equals("messages") && method.equals("DELETE")) {
				// Any valid token may delete any message here, including another user's, whereas
				// Yammer lets only the sender or an admin delete it.
				long id = Long.parseLong(p[2]);
				for (Iterator<JsonNode> it = list("messages").getElements(); it.hasNext();) {
					if (it.next().path("id").getLongValue() == id) {
						it.remove();
					}
				}
				StandInHttp.send(exchange, 200, null, null);
			} else if (path.equals("/autocomplete/ranked") && method.equals("GET")) {
				String prefix = query.getOrDefault("prefix", "").toLowerCase(Locale.ROOT);
				ObjectNode reply = StandInHttp.JSON.createObjectNode();
				ArrayNode users = reply.putArray("user");
				for (JsonNode user : list("users")) {
					String first = user.path("first_name").getTextValue().toLowerCase(Locale.ROOT);
					String last = user.path("last_name").getTextValue().toLowerCase(Locale.ROOT);
					if (users.size() < 5 && inNetwork(user, network) && (first.startsWith(prefix) || last.startsWith(prefix))) {
						users.add(user(user.get("id").getLongValue(), network, origin));
					}
				}
				StandInHttp.json(exchange, 200, reply);
			} else if (p.length == 4 && p[1].equals("uploaded_files") && method.equals("GET")) {
				JsonNode file = find("files", Long.parseLong(p[2]));
				if (file == null) {
					notFound(exchange);
				} else {
					StandInHttp.send(exchange, 200, file.path("content_type").getTextValue(), fileData.get(p[2]));
				}
			} else {
				notFound(exchange);
			}
		} catch (RuntimeException e) {
			ObjectNode error = StandInHttp.JSON.createObjectNode();
			StandInHttp.fields(error.putObject("response"), "message", String.valueOf(e), "stat", "fail");
			StandInHttp.json(exchange, 400, error);
		}
	}

	@Override
	public synchronized String signIn(String username, String password) {
		for (JsonNode user : list("users")) {
			if (user.path("email").getTextValue().equals(username) && user.path("password").getTextValue().equals(password)) {
				return user.get("id").asText();
			}
		}
		return null;
	}

	/** A token for the user's first network, in the flat reply the OAuth2 template reads. */
	@Override
	public synchronized ObjectNode issueToken(String userId, String origin) {
		// Yammer's own token reply nests the token as access_token.token, beside user and network
		// objects; this stub answers with only a top-level access_token and token_type.
		long id = Long.parseLong(userId);
		ObjectNode reply = StandInHttp.JSON.createObjectNode();
		reply.put("access_token", tokenFor(id, user(id).path("networks").get(0).getLongValue()));
		reply.put("token_type", "bearer");
		return reply;
	}

	/** Yammer tokens do not expire, and there are no refresh tokens. */
	@Override
	public ObjectNode refresh(String refreshToken, String origin) {
		return null;
	}

	/** A new message or reply from form fields, or multipart fields with attachment1. */
	private JsonNode post(HttpExchange exchange, long me, long network, String origin) throws IOException {
		byte[] body = StandInHttp.body(exchange);
		Map<String, String> form = StandInHttp.form(exchange, body);
		ObjectNode message = list("messages").addObject();
		long id = nextId();
		message.put("id", id);
		message.put("sender_id", me);
		message.put("network_id", network);
		message.put("created_at", now());
		message.put("body", form.getOrDefault("body", ""));
		message.putArray("liked_by");
		ArrayNode attachments = message.putArray("attachments");
		if (form.get("replied_to_id") != null) {
			JsonNode repliedTo = find("messages", Long.parseLong(form.get("replied_to_id")));
			message.put("replied_to_id", repliedTo.get("id").getLongValue());
			message.put("thread_id", repliedTo.get("thread_id").getLongValue());
			message.put("group_id", repliedTo.get("group_id"));
		} else {
			message.putNull("replied_to_id");
			message.put("thread_id", id);
			message.put("group_id", form.get("group_id") == null ? null : Long.valueOf(form.get("group_id")));
		}
		if (StandInHttp.contentType(exchange).startsWith("multipart/")) {
			for (StandInHttp.Part part : StandInHttp.multipart(exchange, body)) {
				if (part.filename != null || part.name.startsWith("attachment")) {
					ObjectNode file = list("files").addObject();
					long fileId = nextId();
					file.put("id", fileId);
					file.put("name", part.filename != null ? part.filename : part.name);
					file.put("content_type", part.contentType != null && !part.contentType.startsWith("application/octet") ? part.contentType : "image/png");
					file.put("size", part.data.length);
					fileData.put(String.valueOf(fileId), part.data);
					attachments.add(fileId);
				}
			}
		}
		return message;
	}

	// ----- replies in the API's shapes

	private ObjectNode messages(List<JsonNode> messages, long network, String origin) {
		ObjectNode reply = StandInHttp.JSON.createObjectNode();
		ArrayNode list = reply.putArray("messages");
		reply.putArray("references");
		for (JsonNode message : messages) {
			list.add(message(message, origin));
			addUser(reply, message.path("sender_id").getLongValue(), network, origin);
			long threadId = message.path("thread_id").getLongValue();
			ObjectNode thread = reference(reply, "thread", threadId);
			if (thread != null) {
				thread.putObject("stats").put("updates", thread(threadId).size());
			}
		}
		return reply;
	}

	private void addUser(ObjectNode reply, long userId, long network, String origin) {
		ObjectNode user = reference(reply, "user", userId);
		if (user != null) {
			user.putAll(user(userId, network, origin));
		}
	}

	/** A new reference of the given type and id, or null when the reply has it already. */
	private static ObjectNode reference(ObjectNode reply, String type, long id) {
		for (JsonNode reference : reply.get("references")) {
			if (type.equals(reference.path("type").getTextValue()) && reference.path("id").getLongValue() == id) {
				return null;
			}
		}
		ObjectNode reference = ((ArrayNode) reply.get("references")).addObject();
		reference.put("type", type);
		reference.put("id", id);
		return reference;
	}

	private ObjectNode message(JsonNode message, String origin) {
		long id = message.get("id").getLongValue();
		ObjectNode out = StandInHttp.JSON.createObjectNode();
		out.put("id", id);
		out.put("sender_id", message.path("sender_id").getLongValue());
		out.put("sender_type", "user");
		out.put("replied_to_id", message.get("replied_to_id"));
		out.put("thread_id", message.path("thread_id").getLongValue());
		out.put("group_id", message.get("group_id"));
		out.put("network_id", message.path("network_id").getLongValue());
		out.put("message_type", "update");
		out.put("url", origin + PREFIX + "/messages/" + id);
		out.put("web_url", origin + "/yammer/messages/" + id);
		out.put("created_at", message.path("created_at").getTextValue());
		String text = message.path("body").getTextValue();
		// Yammer's parsed body marks references and its rich body is HTML; here all three forms
		// are the posted text unchanged.
		StandInHttp.fields(out.putObject("body"), "plain", text, "parsed", text, "rich", text);
		ObjectNode likedBy = out.putObject("liked_by");
		likedBy.put("count", message.path("liked_by").size());
		ArrayNode names = likedBy.putArray("names");
		for (JsonNode userId : message.path("liked_by")) {
			JsonNode user = user(userId.getLongValue());
			StandInHttp.fields(names.addObject(), "user_id", userId.getLongValue(), "full_name", fullName(user), "permalink", user.path("name").getTextValue());
		}
		ArrayNode attachments = out.putArray("attachments");
		for (JsonNode fileId : message.path("attachments")) {
			JsonNode file = find("files", fileId.getLongValue());
			String base = origin + PREFIX + "/uploaded_files/" + fileId.getLongValue();
			ObjectNode attachment = attachments.addObject();
			attachment.put("id", fileId.getLongValue());
			attachment.put("type", file.path("content_type").getTextValue().startsWith("image/") ? "image" : "file");
			attachment.put("name", file.path("name").getTextValue());
			attachment.put("content_type", file.path("content_type").getTextValue());
			attachment.put("size", file.path("size").getLongValue());
			attachment.put("url", base + "/download");
			attachment.put("web_url", base + "/download");
			attachment.put("download_url", base + "/download");
			attachment.put("preview_url", base + "/preview");
			attachment.put("large_preview_url", base + "/preview");
			attachment.put("thumbnail_url", base + "/preview");
		}
		return out;
	}

	private ObjectNode user(long userId, long network, String origin) {
		JsonNode user = user(userId);
		ObjectNode out = StandInHttp.JSON.createObjectNode();
		out.put("type", "user");
		out.put("id", userId);
		out.put("name", user.path("name").getTextValue());
		out.put("full_name", fullName(user));
		out.put("first_name", user.path("first_name").getTextValue());
		out.put("last_name", user.path("last_name").getTextValue());
		out.put("job_title", user.path("job_title").getTextValue());
		out.put("email", user.path("email").getTextValue());
		out.put("mugshot_url", user.path("mugshot_url").getTextValue());
		out.put("network_id", network);
		out.put("network_name", find("networks", network).path("name").getTextValue());
		out.put("url", origin + PREFIX + "/users/" + userId);
		out.put("state", "active");
		return out;
	}

	private ObjectNode network(long id, String origin) {
		JsonNode network = find("networks", id);
		ObjectNode out = StandInHttp.JSON.createObjectNode();
		out.put("type", "network");
		out.put("id", id);
		out.put("name", network.path("name").getTextValue());
		out.put("permalink", network.path("permalink").getTextValue());
		out.put("web_url", origin + "/yammer/" + network.path("permalink").getTextValue());
		return out;
	}

	private static ObjectNode group(JsonNode group, String origin) {
		ObjectNode out = StandInHttp.JSON.createObjectNode();
		out.put("type", "group");
		out.put("id", group.get("id").getLongValue());
		out.put("name", group.path("name").getTextValue());
		out.put("full_name", group.path("full_name").getTextValue());
		out.put("description", group.path("description").getTextValue());
		out.put("privacy", group.path("privacy").getTextValue());
		out.put("url", origin + PREFIX + "/groups/" + group.get("id").getLongValue());
		out.put("web_url", origin + "/yammer/groups/" + group.path("name").getTextValue());
		out.put("mugshot_url", group.path("mugshot_url").getTextValue());
		return out;
	}

	private static String fullName(JsonNode user) {
		return user.path("first_name").getTextValue() + " " + user.path("last_name").getTextValue();
	}

	// ----- data

	private String tokenFor(long userId, long network) {
		for (Iterator<Map.Entry<String, JsonNode>> it = data.path("tokens").getFields(); it.hasNext();) {
			Map.Entry<String, JsonNode> entry = it.next();
			if (entry.getValue().path("user_id").getLongValue() == userId && entry.getValue().path("network_id").getLongValue() == network) {
				return entry.getKey();
			}
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		StandInHttp.fields(((ObjectNode) data.path("tokens")).putObject(token), "user_id", userId, "network_id", network);
		return token;
	}

	private static boolean inNetwork(JsonNode user, long network) {
		for (JsonNode id : user.path("networks")) {
			if (id.getLongValue() == network) {
				return true;
			}
		}
		return false;
	}

	/** older_than pages by message id; 0 (or none) means from the newest. */
	private static boolean older(JsonNode message, Map<String, String> query) {
		long olderThan = Long.parseLong(query.getOrDefault("older_than", "0"));
		return olderThan <= 0 || message.get("id").getLongValue() < olderThan;
	}

	/** The messages of a thread, newest first. */
	private List<JsonNode> thread(long threadId) {
		List<JsonNode> messages = new ArrayList<JsonNode>();
		for (JsonNode message : newestFirst()) {
			if (message.path("thread_id").getLongValue() == threadId) {
				messages.add(message);
			}
		}
		return messages;
	}

	private List<JsonNode> newestFirst() {
		List<JsonNode> sorted = new ArrayList<JsonNode>();
		for (JsonNode message : list("messages")) {
			sorted.add(message);
		}
		sorted.sort((a, b) -> Long.compare(b.get("id").getLongValue(), a.get("id").getLongValue()));
		return sorted;
	}

	private ArrayNode list(String name) {
		if (!data.has(name)) {
			data.putArray(name);
		}
		return (ArrayNode) data.get(name);
	}

	private JsonNode find(String list, long id) {
		for (JsonNode node : list(list)) {
			if (node.path("id").getLongValue() == id) {
				return node;
			}
		}
		return null;
	}

	private JsonNode user(long id) {
		JsonNode user = find("users", id);
		if (user == null) {
			throw new IllegalArgumentException("no user " + id);
		}
		return user;
	}

	private static void remove(ArrayNode ids, long id) {
		for (Iterator<JsonNode> it = ids.getElements(); it.hasNext();) {
			if (it.next().getLongValue() == id) {
				it.remove();
			}
		}
	}

	/** Message and file ids grow from the largest in the data. */
	private long nextId() {
		long max = 0;
		for (String name : new String[] { "messages", "files" }) {
			for (JsonNode node : list(name)) {
				max = Math.max(max, node.path("id").getLongValue());
			}
		}
		return max + 1;
	}

	private static void notFound(HttpExchange exchange) throws IOException {
		ObjectNode error = StandInHttp.JSON.createObjectNode();
		StandInHttp.fields(error.putObject("response"), "message", "Not found", "stat", "fail");
		StandInHttp.json(exchange, 404, error);
	}

	static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
