/* Part of the stand-ins for the Chatter, Yammer, sign-in and Foursquare services: request and reply helpers. */
package com.daldanix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Part of the replacement server (see ChatterService, YammerService, FoursquareService,
 * SignInService): reading requests (query, form, multipart, JSON, bearer token) and writing
 * replies.
 */
final class StandInHttp {

	static final ObjectMapper JSON = new ObjectMapper();

	private StandInHttp() {
	}

	/**
	 * Adds the Chatter, Yammer and Foursquare stand-ins and their sign-in pages to the server, each
	 * with its data file from the given folder.
	 */
	static void addTo(HttpServer http, File folder) {
		ChatterService chatter = new ChatterService(load(new File(folder, "chatter-data.json")));
		http.createContext(ChatterService.PREFIX, chatter);
		http.createContext("/services/oauth2/", new SignInService("/services/oauth2/authorize", "/services/oauth2/token", chatter));
		YammerService yammer = new YammerService(load(new File(folder, "yammer-data.json")));
		http.createContext(YammerService.PREFIX, yammer);
		SignInService yammerSignIn = new SignInService("/yammer/dialog/oauth", "/yammer/oauth2/access_token", yammer);
		http.createContext("/yammer/dialog/", yammerSignIn);
		http.createContext("/yammer/oauth2/", yammerSignIn);
		http.createContext(FoursquareService.PREFIX, new FoursquareService(load(new File(folder, "foursquare-data.json"))));
	}

	/** One part of a multipart/form-data body. */
	static final class Part {
		String name;
		String filename;
		String contentType;
		byte[] data;

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	/** Reads a data file (JSON). */
	static ObjectNode load(File file) {
		try {
			return (ObjectNode) JSON.readTree(file);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
	}

	static Map<String, String> parse(String encoded) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (encoded == null || encoded.isEmpty()) {
			return map;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	static Map<String, String> query(HttpExchange exchange) {
		return parse(exchange.getRequestURI().getRawQuery());
	}

	static byte[] body(HttpExchange exchange) throws IOException {
		return exchange.getRequestBody().readAllBytes();
	}

	static String contentType(HttpExchange exchange) {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		return type == null ? "" : type.toLowerCase();
	}

	/** The form fields of an application/x-www-form-urlencoded or multipart body. */
	static Map<String, String> form(HttpExchange exchange, byte[] body) {
		if (contentType(exchange).startsWith("multipart/")) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			for (Part part : multipart(exchange, body)) {
				if (part.filename == null) {
					map.put(part.name, part.text());
				}
			}
			return map;
		}
		return parse(new String(body, StandardCharsets.UTF_8));
	}

	static List<Part> multipart(HttpExchange exchange, byte[] body) {
		List<Part> parts = new ArrayList<Part>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		String boundary = type.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length;
			if (headersStart + 2 > body.length || (body[headersStart] == '-' && body[headersStart + 1] == '-')) {
				break;
			}
			headersStart += 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			int next = indexOf(body, delimiter, headersEnd);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			Part part = new Part();
			for (String header : new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
				String lower = header.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					part.name = attribute(header, "name");
					part.filename = attribute(header, "filename");
				} else if (lower.startsWith("content-type:")) {
					part.contentType = header.substring(header.indexOf(':') + 1).trim();
				}
			}
			int dataEnd = next - 2; // the CRLF before the delimiter
			byte[] data = new byte[Math.max(0, dataEnd - headersEnd - 4)];
			System.arraycopy(body, headersEnd + 4, data, 0, data.length);
			part.data = data;
			parts.add(part);
			start = next;
		}
		return parts;
	}

	private static String attribute(String header, String name) {
		for (String piece : header.split(";")) {
			String p = piece.trim();
			if (p.startsWith(name + "=")) {
				return p.substring(name.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		if (from < 0) {
			return -1;
		}
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Puts the given field names and values into the node, and returns it. */
	static ObjectNode fields(ObjectNode node, Object... namesAndValues) {
		for (int i = 0; i < namesAndValues.length; i += 2) {
			Object value = namesAndValues[i + 1];
			node.put((String) namesAndValues[i], value instanceof JsonNode ? (JsonNode) value : JSON.valueToTree(value));
		}
		return node;
	}

	static JsonNode readJson(byte[] body) throws IOException {
		return JSON.readTree(new String(body, StandardCharsets.UTF_8));
	}

	/** The address the client used to reach this server, such as http://127.0.0.1:8765. */
	static String origin(HttpExchange exchange) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host");
	}

	/** The token of an "Authorization: Bearer ..." (or "OAuth ...") header; null without one. */
	static String bearer(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || header.indexOf(' ') < 0) {
			return null;
		}
		return header.substring(header.indexOf(' ') + 1).trim();
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		boolean empty = data == null || data.length == 0;
		exchange.sendResponseHeaders(status, empty ? -1 : data.length);
		if (!empty) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data);
			}
		}
		exchange.close();
	}

	static void json(HttpExchange exchange, int status, JsonNode node) throws IOException {
		send(exchange, status, "application/json;charset=UTF-8", JSON.writeValueAsBytes(node));
	}

	static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		send(exchange, 302, null, null);
	}
}
