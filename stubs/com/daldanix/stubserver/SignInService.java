/* Stand-in for the Salesforce and Yammer OAuth 2 sign-in pages, which cannot be had here (see the class comment). */
package com.daldanix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.node.ObjectNode;

/**
 * Stands in for an OAuth 2 sign-in service (Salesforce's /services/oauth2/authorize and
 * /services/oauth2/token, Yammer's /dialog/oauth and /oauth2/access_token): the authorize page is
 * a plain sign-in form; the right user name and password redirect to the client's redirect URI
 * with a one-time code, and the token address exchanges that code (or a refresh token, or the
 * user name and password themselves) for a token reply from the network's own data.
 */
public class SignInService implements HttpHandler {

	/** The network whose users sign in here, and which issues their tokens. */
	interface Accounts {
		/** @return the id of the user with these credentials, or null */
		String signIn(String username, String password);

		/** @return the token reply for a new token of the user */
		ObjectNode issueToken(String userId, String origin);

		/** @return the token reply for a new token, or null when the refresh token is unknown */
		ObjectNode refresh(String refreshToken, String origin);
	}

	private final String authorizePath;
	private final String tokenPath;
	private final Accounts accounts;
	/** code -> user id and the redirect URI it was issued for */
	private final Map<String, String[]> codes = new HashMap<String, String[]>();

	public SignInService(String authorizePath, String tokenPath, Accounts accounts) {
		this.authorizePath = authorizePath;
		this.tokenPath = tokenPath;
		this.accounts = accounts;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		if (path.equals(authorizePath) && method.equals("GET")) {
			Map<String, String> query = StandInHttp.query(exchange);
			if (query.get("redirect_uri") == null) {
				StandInHttp.send(exchange, 400, "text/plain", "redirect_uri is missing".getBytes(StandardCharsets.UTF_8));
				return;
			}
			page(exchange, query, null);
		} else if (path.equals(authorizePath) && method.equals("POST")) {
			Map<String, String> form = StandInHttp.form(exchange, StandInHttp.body(exchange));
			String userId = accounts.signIn(form.get("username"), form.get("password"));
			if (userId == null) {
				page(exchange, form, "Your user name or password is wrong. Please check them and try again.");
				return;
			}
			String code = UUID.randomUUID().toString().replace("-", "");
			codes.put(code, new String[] { userId, form.get("redirect_uri") });
			String redirect = form.get("redirect_uri");
			redirect += (redirect.contains("?") ? "&" : "?") + "code=" + code;
			if (form.get("state") != null && !form.get("state").isEmpty()) {
				redirect += "&state=" + URLEncoder.encode(form.get("state"), StandardCharsets.UTF_8);
			}
			StandInHttp.redirect(exchange, redirect);
		} else if (path.equals(tokenPath) && method.equals("POST")) {
			// Unlike OAuth 2 (RFC 6749), this stub never checks client_id or client_secret, and a
			// code stays valid until it is used.
			Map<String, String> form = StandInHttp.form(exchange, StandInHttp.body(exchange));
			form.putAll(StandInHttp.query(exchange));
			String origin = StandInHttp.origin(exchange);
			// A missing grant_type counts as authorization_code here, though RFC 6749 requires the
			// parameter.
			String grantType = form.getOrDefault("grant_type", "authorization_code");
			ObjectNode reply = null;
			if (grantType.equals("authorization_code")) {
				String[] issued = codes.remove(form.get("code"));
				// RFC 6749 requires redirect_uri in the token request whenever the authorize
				// request carried one; this stub accepts it missing and compares it only when it
				// is given.
				if (issued != null && (form.get("redirect_uri") == null || form.get("redirect_uri").equals(issued[1]))) {
					reply = accounts.issueToken(issued[0], origin);
				}
			} else if (grantType.equals("refresh_token")) {
				reply = accounts.refresh(form.get("refresh_token"), origin);
			} else if (grantType.equals("password")) {
				String userId = accounts.signIn(form.get("username"), form.get("password"));
				reply = userId == null ? null : accounts.issueToken(userId, origin);
			}
			// An unsupported grant_type also gets invalid_grant here, where RFC 6749 answers
			// unsupported_grant_type.
			if (reply == null) {
				ObjectNode error = StandInHttp.JSON.createObjectNode();
				error.put("error", "invalid_grant");
				error.put("error_description", "authentication failure");
				StandInHttp.json(exchange, 400, error);
			} else {
				StandInHttp.json(exchange, 200, reply);
			}
		} else {
			StandInHttp.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The sign-in form; it posts back to the authorize address with the client's parameters. */
	private void page(HttpExchange exchange, Map<String, String> parameters, String error) throws IOException {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>Sign in</title></head><body><h1>Sign in</h1>");
		if (error != null) {
			html.append("<p>").append(escape(error)).append("</p>");
		}
		html.append("<form method=\"post\" action=\"").append(escape(authorizePath)).append("\">");
		for (String name : new String[] { "client_id", "redirect_uri", "state", "response_type" }) {
			if (parameters.get(name) != null) {
				html.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(escape(parameters.get(name))).append("\">");
			}
		}
		html.append("<p><label>User name <input type=\"text\" name=\"username\"></label></p>"
				+ "<p><label>Password <input type=\"password\" name=\"password\"></label></p>"
				+ "<p><input type=\"submit\" value=\"Sign in\"></p></form></body></html>");
		StandInHttp.send(exchange, 200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
