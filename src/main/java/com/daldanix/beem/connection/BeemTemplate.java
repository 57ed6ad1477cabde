/*
 * Turns each API call into a form POST and the server's JSON reply into model objects. Every
 * method builds its form with form(), which stamps the identity fields on both the param and the
 * form, then adds its own fields through put() and posts to urlFor(op). The reply is read through
 * the one shared static mapper, which is configured once in the static block. Synchronous methods
 * wrap the whole exchange in try/catch and turn any throwable into a RequestResult through
 * failed(). Handler methods wrap it in a Call given to async(), which maps a throwable to an Error
 * named after the same result code.
 */
package com.daldanix.beem.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.BeemApplication;
import com.daldanix.beem.R;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.AddSocialNetworkRequestParam;
import com.daldanix.beem.model.BaseRequestParam;
import com.daldanix.beem.model.DeleteCommentRequestParam;
import com.daldanix.beem.model.DownloadAttachmentContentRequestParam;
import com.daldanix.beem.model.DownloadAttachmentContentRequestResult;
import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.model.GetArticleRequestParam;
import com.daldanix.beem.model.GetArticlesRequestParam;
import com.daldanix.beem.model.GetCommentsRequestParam;
import com.daldanix.beem.model.LoginRequestParam;
import com.daldanix.beem.model.OtherUsersDetailsRequestParam;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.SendPrivateMessageRequestParam;
import com.daldanix.beem.model.SetMessageReadRequestParam;
import com.daldanix.beem.model.UpdateUserProfileRequestParam;
import com.daldanix.beem.model.beemit.AddCommunityArticleRequestParam;
import com.daldanix.beem.model.darkside.AddressBook;
import com.daldanix.beem.model.darkside.Article;
import com.daldanix.beem.model.darkside.ArticleContent;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.model.darkside.Comment;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.model.darkside.ResultAddComment;
import com.daldanix.beem.model.darkside.ResultAddCommunityArticle;
import com.daldanix.beem.model.darkside.ResultAddSentimentArticle;
import com.daldanix.beem.model.darkside.ResultAddSocialNetwork;
import com.daldanix.beem.model.darkside.ResultAmpShare;
import com.daldanix.beem.model.darkside.ResultBackButtonPressed;
import com.daldanix.beem.model.darkside.ResultEmptyOtherUsersDetailsByChatterId;
import com.daldanix.beem.model.darkside.ResultEndSession;
import com.daldanix.beem.model.darkside.ResultGetAddressBook;
import com.daldanix.beem.model.darkside.ResultGetArticle;
import com.daldanix.beem.model.darkside.ResultGetArticles;
import com.daldanix.beem.model.darkside.ResultGetComments;
import com.daldanix.beem.model.darkside.ResultLogin;
import com.daldanix.beem.model.darkside.ResultOtherUsersDetails;
import com.daldanix.beem.model.darkside.ResultOtherUsersDetailsByChatterId;
import com.daldanix.beem.model.darkside.ResultSetMessageRead;
import com.daldanix.beem.model.darkside.ResultSwitchNetwork;
import com.daldanix.beem.model.darkside.ResultUpdateUserProfile;
import com.daldanix.beem.model.darkside.UpdatedUserProfileData;
import com.daldanix.beem.model.darkside.User;
import com.daldanix.beem.model.darkside.UserDetails;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.beem.utils.AsyncTask;
import com.daldanix.beem.utils.ImageFetcher;
import com.daldanix.data.beem.BeemFeed;
import com.daldanix.data.beem.BeemFeedCategory;
import com.daldanix.data.beem.BeemUserGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.ResponseExtractor;

/**
 * Client for the Beem server. Every operation is a POST to host + operation name with a form of
 * snake_case fields (multipart when a file goes with it), carrying the identity LoginTask stored:
 * session_id, company_id, user_id and device_id from AppSettings, access_token from the cached
 * LoginData. The host is the variant_server_url setting, unless LoginData.ophosts names another
 * one for the operation. The reply is {"result_&lt;op&gt;": value}, read into the Result* envelopes.
 * Methods returning a RequestResult run on the caller's thread. The others run the request in the
 * background and call the handler (which may be null) on the main thread. A connection failure
 * gives NoNetworkConnection, any other failure OtherError; handlers get failure(new Error(code)).
 * Instances keep no state of their own, so any number of them can be used side by side.
 */
public class BeemTemplate extends AbstractSimpleApiBinding implements BeemServerApi {

	private static final String tag = BeemTemplate.class.getName();

	/**
	 * Several envelopes declare an array where the server sends one value ("true"), and
	 * ResultGetAddressBook does not skip unknown keys itself.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();
	static {
		mapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public BeemTemplate() {
		super();
	}

	/* ------------------------------------------------------------------ transport */

	/**
	 * The address of one operation: the host LoginData names for it, else the default host.
	 */
	private String urlFor(String op) {
		// The default host and the LoginData are read on every call. After a login or a network
		// switch, the next request goes to whatever host the new LoginData names.
		String defaultHost = AppSettings.ApplicationContext.getString(R.string.variant_server_url);
		LoginData loginData = AppCache.getInstance().getLoginData();
		String host = loginData != null ? loginData.checkHostForOp(defaultHost, op) : defaultHost;
		// op is appended as it is, so the host must end with its separator: a host ending in /api/
		// and op login give .../api/login.
		return host + op;
	}

	/**
	 * The identity fields every request carries, set on the param and then written out.
	 */
	private MultiValueMap<String, Object> form(BaseRequestParam param) {
		// The param is changed in place: its session, company, user and timestamp, and its access
		// token when logged in, are overwritten with the current values, replacing anything the
		// caller set.
		LoginData loginData = AppCache.getInstance().getLoginData();
		param.setSessionId(AppSettings.getSessionId());
		param.setCompanyId(AppSettings.getCompanyId());
		param.setUserId(AppSettings.getUserId());
		// Whole seconds, with the remainder dropped: 12,345 ms becomes 12.
		param.setTimestamp(System.currentTimeMillis() / 1000);
		// Without cached LoginData the token stays whatever the param already held, and put()
		// leaves it out when that is null.
		if (loginData != null) {
			param.setAccessToken(loginData.getAccess_token());
		}
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();
		put(form, "session_id", param.getSessionId());
		put(form, "company_id", param.getCompanyId());
		put(form, "user_id", param.getUserId());
		// device_id comes from AppSettings and not from the param; login and checkHotloginAuth
		// replace it with form.set afterwards.
		put(form, "device_id", AppSettings.getDeviceId());
		put(form, "access_token", param.getAccessToken());
		put(form, "timestamp", param.getTimestamp());
		return form;
	}

	/**
	 * For operations that have no param class, a fresh BaseRequestParam carries only the identity
	 * fields.
	 */
	private MultiValueMap<String, Object> form() {
		return form(new BaseRequestParam());
	}

	/**
	 * Null values are left out; everything else goes as text.
	 */
	private static void put(MultiValueMap<String, Object> form, String key, Object value) {
		// An absent optional field is not sent at all, rather than sent as the text "null".
		// Numbers and booleans are sent as their String.valueOf text, e.g. 0.5f as "0.5" and true
		// as "true".
		if (value != null) {
			// add, not set, so putting the same key twice sends both values.
			form.add(key, String.valueOf(value));
		}
	}

	/**
	 * The raw body comes back as text. A ResourceAccessException or HttpStatusCodeException thrown
	 * here is left to the caller's catch, where failed() tells the two apart.
	 */
	private String post(String url, MultiValueMap<String, Object> form) {
		Log.d(tag, "POST " + url);
		// a URI, so the address is sent as it is and not expanded as a template
		return getRestTemplate().postForEntity(URI.create(url), form, String.class).getBody();
	}

	/**
	 * The whole reply is read into the given envelope class. A parse error is an IOException and
	 * goes to the caller's catch like a transport failure.
	 */
	private <T> T post(String op, MultiValueMap<String, Object> form, Class<T> envelope) throws IOException {
		return mapper.readValue(post(urlFor(op), form), envelope);
	}

	/**
	 * For operations no envelope class maps: the value under result_&lt;op&gt;, parsed untyped.
	 */
	private Object postForValue(String op, MultiValueMap<String, Object> form) throws IOException {
		// The whole reply is parsed as a Map and only the result_<op> entry is kept, e.g.
		// {"result_flag_comment": true} gives Boolean.TRUE.
		Map<?, ?> reply = mapper.readValue(post(urlFor(op), form), Map.class);
		// A missing key throws, so a reply without the expected entry becomes a failure and not a
		// null success. A key that is present with a null value still returns null.
		if (!reply.containsKey("result_" + op)) {
			throw new IOException("reply without result_" + op);
		}
		return reply.get("result_" + op);
	}

	/**
	 * A connection problem gives NoNetworkConnection and is logged without a stack trace. Every
	 * other throwable, including parse errors and exceptions thrown inside a Call, gives
	 * OtherError.
	 */
	private static <T> RequestResult<T> failed(Throwable e) {
		if (e instanceof ResourceAccessException) {
			Log.e(tag, "internet connection error");
			return new RequestResult<T>(RequestResultCodeEnum.NoNetworkConnection);
		}
		Log.e(tag, String.valueOf(e.getMessage()), e);
		RequestResult<T> result = new RequestResult<T>(RequestResultCodeEnum.OtherError);
		if (e instanceof HttpStatusCodeException) {
			// For an HTTP error status the numeric code is kept as errorCode, e.g. a 500 reply
			// gives OtherError with errorCode 500.
			result.setErrorCode(((HttpStatusCodeException) e).getStatusCode().value());
		}
		return result;
	}

	private static <T> RequestResult<T> ok(T value) {
		return new RequestResult<T>(value, RequestResultCodeEnum.Ok);
	}

	/** Ok with the value, or OtherError when the reply held none. */
	private static <T> RequestResult<T> okOrError(T value) {
		return value == null ? new RequestResult<T>(RequestResultCodeEnum.OtherError) : ok(value);
	}

	/**
	 * For operations whose reply only signals success: any non-null value, even false or an empty
	 * array, counts as Ok, and the value itself is dropped.
	 */
	private static <T> RequestResult<T> okIfPresent(Object present) {
		if (present == null) {
			return new RequestResult<T>(RequestResultCodeEnum.OtherError);
		}
		return new RequestResult<T>(RequestResultCodeEnum.Ok);
	}

	/**
	 * A request for a handler: it runs in the background, its outcome reaches the handler on the
	 * main thread.
	 */
	private abstract static class Call {
		/**
		 * Whatever run returns becomes the handler's success argument, null included; a thrown
		 * exception becomes its failure.
		 */
		abstract Object run() throws Exception;
	}

	/**
	 * The request runs even when returnBlock is null; in that case only the delivery of the
	 * outcome is skipped.
	 */
	private static void async(final Call call, final ReturnBlock returnBlock) {
		new AsyncTask<Void, Void, Object>() {
			// Set only on the background thread and read in onPostExecute, which runs after
			// doInBackground. This field, not a null result, decides between failure and success,
			// so a Call that returns null still reaches success(null).
			private Error error;

			@Override
			protected Object doInBackground(Void... params) {
				try {
					return call.run();
				} catch (Throwable e) {
					RequestResult<Object> result = failed(e);
					// The Error's message is the enum name, "NoNetworkConnection" or "OtherError",
					// with the throwable as its cause. The HTTP errorCode that failed() recorded
					// is not carried over.
					error = new Error(result.getResultCode().name(), e);
					return null;
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (returnBlock == null) {
					return;
				}
				if (error != null) {
					returnBlock.failure(error);
				} else {
					returnBlock.success(result);
				}
			}
		}.execute();
	}

	/**
	 * Copies the stream into memory in 8 KB chunks and closes it even when a read fails. The whole
	 * content is held at once, so upload and download size is limited by memory.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/**
	 * A file part from a content Uri, named after the Uri's last segment.
	 */
	private static ByteArrayResource uploadOf(Uri uri, final String fallbackName) throws IOException {
		// getLastPathSegment is null for a Uri with no path segments, and the part then gets the
		// fallback name, e.g. beempic.jpg.
		final String name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : fallbackName;
		// openInputStream throws FileNotFoundException when the Uri cannot be opened, and the
		// caller's catch turns that into OtherError.
		byte[] bytes = readAll(AppSettings.ApplicationContext.getContentResolver().openInputStream(uri));
		// A plain ByteArrayResource has no filename, so this override gives the part a name to go
		// with its bytes.
		return new ByteArrayResource(bytes) {
			@Override
			public String getFilename() {
				return name;
			}
		};
	}

	/* ------------------------------------------------------------------ identity */

	@Override
	public RequestResult<LoginData> login(LoginRequestParam data) {
		try {
			// form(data) overwrites data's identity fields first; the login fields are added after
			// that.
			MultiValueMap<String, Object> form = form(data);
			put(form, "email", data.getEmail());
			// set, not put, so the login param's device id replaces the one form() added instead
			// of being sent beside it.
			form.set("device_id", data.getDeviceId());
			put(form, "reg_id", data.getRegId());
			// the partner sign-in (OnboardEmailFragment) leaves its token here
			put(form, "nissan_access_token", AppSettings.ApplicationContext
					.getSharedPreferences("Beem", Context.MODE_PRIVATE).getString("nissan_access_token", null));
			// Device facts are sent when present; a key missing from the map is left out by put().
			Map<String, String> device = BeemApplication.GetDeviceData();
			put(form, "firmware", device.get("Firmware"));
			put(form, "machine", device.get("Machine"));
			put(form, "app_version_str", device.get("App Version Str"));
			put(form, "app_version_num", device.get("App Version Num"));
			LoginData loginData = post("login", form, ResultLogin.class).getResult_login();
			// A reply without result_login gives OtherError and not an Ok with no data.
			return okOrError(loginData);
		} catch (Throwable e) {
			return failed(e);
		}
	}

	public void checkHotloginCode(final String code, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "code", code);
				// The handler gets the raw result value as the mapper parsed it: a Map, List,
				// String, number or Boolean.
				return postForValue("check_hotlogin_code", form);
			}
		}, returnBlock);
	}

	public void checkHotloginAuth(final ArrayList<String> responses, final String deviceId, final String promptId, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				for (String response : responses) {
					// Each response goes as its own responses entry, in list order, so the server
					// sees a repeated field; an empty list sends none.
					form.add("responses", response);
				}
				// set, so the caller's device id replaces the one form() took from AppSettings.
				form.set("device_id", deviceId);
				put(form, "prompt_id", promptId);
				return postForValue("check_hotlogin_auth", form);
			}
		}, returnBlock);
	}

	public void fetchNissanAccessToken(final String code, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "code", code);
				return postForValue("fetch_nissan_access_token", form);
			}
		}, returnBlock);
	}

	@Override
	public void switchNetwork(final String companyId, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "new_company_id", companyId);
				return post("set_company_override", form, ResultSwitchNetwork.class).getResult_set_company_override();
			}
		}, returnBlock);
	}

	@Override
	public RequestResult<Boolean> addSocialNetwork(AddSocialNetworkRequestParam data) {
		try {
			ResultAddSocialNetwork result = post("add_social_network", form(data), ResultAddSocialNetwork.class);
			// A reply without result_add_social_network is OtherError; otherwise Ok carries only
			// the user_auth flag from it.
			if (result.getResult_add_social_network() == null) {
				return new RequestResult<Boolean>(RequestResultCodeEnum.OtherError);
			}
			return ok(result.getResult_add_social_network().getUser_auth());
		} catch (Throwable e) {
			return failed(e);
		}
	}

	public void onBackButtonPressed(final String articleId, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "article_id", articleId);
				// The handler gets the whole envelope object, not the value inside it; the same
				// holds for end_session, add_sentiment_article and amp_share.
				return post("back_button_pressed", form, ResultBackButtonPressed.class);
			}
		}, returnBlock);
	}

	public void onEndSession(final String articleId, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "article_id", articleId);
				return post("end_session", form, ResultEndSession.class);
			}
		}, returnBlock);
	}

	/* ------------------------------------------------------------------ articles */

	@Override
	public RequestResult<List<Article>> getArticles(GetArticlesRequestParam data) {
		try {
			MultiValueMap<String, Object> form = form(data);
			put(form, "category_id", data.getArticleCategoryId());
			put(form, "count", data.getArticleCount());
			put(form, "offset", data.getArticleOffset());
			put(form, "unread", data.getGetUnread());
			put(form, "type", data.getType());
			put(form, "current_post_count", data.getCurrentPostCount());
			put(form, "first_post_id", data.getFirstPostId());
			put(form, "last_post_id", data.getLastPostId());
			// a category may name its own address for its posts (a search does)
			String url = StringUtils.hasText(data.baseUrl) ? data.baseUrl : urlFor("get_articles");
			// The raw post(url, form) is used because the address is already complete and must not
			// go through urlFor.
			ResultGetArticles result = mapper.readValue(post(url, form), ResultGetArticles.class);
			List<Article> articles = new ArrayList<Article>();
			// No result and no article array both give an empty list, so an empty channel and a
			// reply missing the key look the same to the caller.
			if (result.getResult_get_articles() != null && result.getResult_get_articles().getArticle_array() != null) {
				articles.addAll(Arrays.asList(result.getResult_get_articles().getArticle_array()));
			}
			return ok(articles);
		} catch (Throwable e) {
			return failed(e);
		}
	}

	@Override
	public RequestResult<ArticleContent> getArticle(GetArticleRequestParam data) {
		try {
			MultiValueMap<String, Object> form = form(data);
			put(form, "article_id", data.getArticleId());
			put(form, "notification_id", data.getNotificationId());
			ArticleContent content = post("get_article", form, ResultGetArticle.class).getResult_get_article();
			return okOrError(content);
		} catch (Throwable e) {
			return failed(e);
		}
	}

	/**
	 * The handler gets the ArticleContent, or null when it could not be had (PostActivity closes
	 * then).
	 */
	@Override
	public void getArticle(final String articleId, final String notificationId, final String language, final int commentsLoaded, final ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "article_id", articleId);
				put(form, "notification_id", notificationId);
				put(form, "language", language);
				// An int, so it is always sent, 0 included.
				put(form, "comments_loaded", commentsLoaded);
				ArticleContent content = new ArticleContent();
				try {
					// The Map cast throws when the result is not a JSON object, and the catch
					// below handles that like any other failure.
					content.initWithDict((Map) postForValue("get_article", form));
				} catch (Exception e) {
					Log.e(tag, String.valueOf(e.getMessage()), e);
					return null;
				}
				return content;
			}
		}, returnBlock);
	}

	@Override
	public RequestResult<List<Comment>> getComments(GetCommentsRequestParam data, String language) {
		try {
			MultiValueMap<String, Object> form = form(data);
			put(form, "article_id", data.getArticleId());
			put(form, "count", data.getCount());
			put(form, "offset", data.getOffset());
			put(form, "language", language);
			// The get_comments value maps straight to a Comment array; a missing array gives an
			// empty list, not an error.
			Comment[] comments = post("get_comments", form, ResultGetComments.class).getResult_get_comments();
			List<Comment> list = new ArrayList<Comment>();
			if (comments != null) {
				list.addAll(Arrays.asList(comments));
			}
			return ok(list);
		} catch (Throwable e) {
			return failed(e);
		}
	}

	/**
	 * editedCommentId names the comment the text replaces, or is null for a new comment.
	 */
	@Override
	public void addComment(final String text, final String articleId, final String editedCommentId, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "article_id", articleId);
				put(form, "comment", text);
				// A null editedCommentId is dropped by put(), so the server gets no comment_id for
				// a new comment.
				put(form, "comment_id", editedCommentId);
				return post("add_comment", form, ResultAddComment.class).getResult_add_comment();
			}
		}, returnBlock);
	}

	@Override
	public void deleteComment(final String commentId, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "comment_id", commentId);
				return postForValue("delete_comment", form);
			}
		}, returnBlock);
	}

	@Override
	public RequestResult<Void> deleteComment(DeleteCommentRequestParam data) {
		try {
			MultiValueMap<String, Object> form = form(data);
			put(form, "comment_id", data.getCommentId());
			return okIfPresent(postForValue("delete_comment", form));
		} catch (Throwable e) {
			return failed(e);
		}
	}

	@Override
	public void flagComment(final String commentId, final String reason, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "comment_id", commentId);
				put(form, "reason", reason);
				return postForValue("flag_comment", form);
			}
		}, returnBlock);
	}

	/**
	 * A positive sentiment votes the article up; a negative one takes that vote back.
	 */
	@Override
	public void addSentimentArticle(final String articleId, final float sentiment, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "article_id", articleId);
				// Sent as the float's decimal text, e.g. 1.0f as "1.0" and -1.0f as "-1.0".
				put(form, "sentiment", sentiment);
				return post("add_sentiment_article", form, ResultAddSentimentArticle.class);
			}
		}, returnBlock);
	}

	@Override
	public RequestResult<Void> deleteArticle(String id) {
		try {
			MultiValueMap<String, Object> form = form();
			put(form, "article_id", id);
			// Success depends only on the reply holding a delete_article value; see okIfPresent.
			return okIfPresent(postForValue("delete_article", form));
		} catch (Throwable e) {
			return failed(e);
		}
	}

	@Override
	public RequestResult<Void> addCommunityArticle(AddCommunityArticleRequestParam data) {
		try {
			MultiValueMap<String, Object> form = form(data);
			// getCategory() must not be null; if it is, the NullPointerException is caught and
			// becomes OtherError.
			put(form, "category_id", data.getCategory().getCategory_id());
			put(form, "title", data.getTitle());
			put(form, "body", data.getBody());
			if (data.getCapturedImageUri() != null) {
				// The whole picture is read into memory before the request is sent.
				form.add("photo", uploadOf(data.getCapturedImageUri(), "beempic.jpg"));
			}
			// Success needs a non-null result_add_community_article; what it holds is not checked.
			return okIfPresent(post("add_community_article", form, ResultAddCommunityArticle.class).getResult_add_community_article());
		} catch (Throwable e) {
			return failed(e);
		}
	}

	/**
	 * Posts a message with its photo, and a video when there is one, into a category.
	 */
	public void addCommunityArticle(final String message, final String locationName, final String categoryId, final File photo, final File video, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "category_id", categoryId);
				put(form, "body", message);
				put(form, "location_name", locationName);
				// exists() is checked so a path to a file that was never written is left out
				// instead of failing the whole upload.
				if (photo != null && photo.exists()) {
					form.add("photo", new FileSystemResource(photo));
				}
				if (video != null && video.exists()) {
					form.add("video", new FileSystemResource(video));
				}
				ResultAddCommunityArticle result = post("add_community_article", form, ResultAddCommunityArticle.class);
				// Thrown so that a reply without a result reaches the handler as failure
				// (OtherError) and not as success.
				if (result.getResult_add_community_article() == null) {
					throw new IOException("the post was not taken");
				}
				return result;
			}
		}, returnBlock);
	}

	public void sharedArticle(final String network, final String reach, final String articleId, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "network", network);
				put(form, "reach", reach);
				put(form, "article_id", articleId);
				return post("amp_share", form, ResultAmpShare.class);
			}
		}, returnBlock);
	}

	/**
	 * The handler gets the hashtags most used in the articles of the last `seconds` (0: all time).
	 */
	public void getTopHashtagsForLast(final long seconds, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				// A long, so 0 is sent as well.
				put(form, "since", seconds);
				return postForValue("get_top_hashtags", form);
			}
		}, returnBlock);
	}

	/**
	 * A category showing the articles that match the search, within the given category or, when
	 * that is null, the current one. It is built here; the search runs when its posts are fetched.
	 */
	public Category setSearch(Category within, String search) {
		if (within == null) {
			within = AppCache.getInstance().getCurrentCategory();
		}
		Category category = new Category();
		// When neither a category is given nor a current one is set, the search category's id
		// stays null.
		category.setCategory_id(within != null ? within.getCategory_id() : null);
		category.setCategory_name(search);
		category.setExternalSystem(ExternalSystem.Beem);
		category.search_enabled = true;
		category.core = 0;
		try {
			// The query is URL-encoded, e.g. "red car" becomes red+car, and is fixed into the
			// address now. A later host change from a new login does not reach this category.
			category.setFetchPostsUrl(urlFor("get_articles") + "?search=" + URLEncoder.encode(search, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always there
		}
		return category;
	}

	/* ------------------------------------------------------------------ people */

	@Override
	public RequestResult<UpdatedUserProfileData> updateUserProfile(UpdateUserProfileRequestParam data) {
		try {
			MultiValueMap<String, Object> form = form(data);
			put(form, "firstname", data.getFirstname());
			put(form, "lastname", data.getLastname());
			put(form, "department", data.getDepartment());
			put(form, "location", data.getLocation());
			put(form, "job_title", data.getJobTitle());
			put(form, "job_title_since_date", data.getJobTitleSinceDate());
			put(form, "skills", data.getSkills());
			put(form, "contact_number", data.getContactNumber());
			put(form, "remove_profile_image", data.getRemoveProfileImage());
			// getPicUrl holds a content Uri; the image is read whole and sent as profile_image
			// under its last path segment, or profile.jpg when there is none.
			if (data.getPicUrl() != null) {
				form.add("profile_image", uploadOf(data.getPicUrl(), "profile.jpg"));
			}
			UpdatedUserProfileData profile = post("update_user_profile", form, ResultUpdateUserProfile.class).getResult_update_user_profile();
			// A reply without result_update_user_profile is OtherError.
			return okOrError(profile);
		} catch (Throwable e) {
			return failed(e);
		}
	}

	@Override
	public RequestResult<AddressBook[]> getAddressbook() {
		try {
			AddressBook[] book = post("get_addressbook", form(), ResultGetAddressBook.class).getResult_get_addressbook();
			// A missing address book is Ok with an empty array and never null, so callers can loop
			// over it without a check.
			return ok(book != null ? book : new AddressBook[0]);
		} catch (Throwable e) {
			return failed(e);
		}
	}

	/**
	 * The handler gets the address book as one list of Users when flat is set, else by letter
	 * (AddressBook[]); excludeSelf leaves the logged-in user out.
	 */
	public void getAddressbook(final boolean flat, final boolean excludeSelf, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				// Sent as 1 or 0 rather than true or false.
				put(form, "exclude_self", excludeSelf ? 1 : 0);
				AddressBook[] book = post("get_addressbook", form, ResultGetAddressBook.class).getResult_get_addressbook();
				if (book == null) {
					book = new AddressBook[0];
				}
				if (!flat) {
					// Grouped by letter, the array goes to the handler in the order the server
					// sent it.
					return book;
				}
				ArrayList<User> users = new ArrayList<User>();
				// Flattening keeps the order of the letters and of the users within each letter; a
				// letter with no users adds nothing.
				for (AddressBook letter : book) {
					if (letter.getUsers() != null) {
						users.addAll(Arrays.asList(letter.getUsers()));
					}
				}
				return users;
			}
		}, returnBlock);
	}

	/**
	 * The handler gets one AddressBook holding the people whose name starts with the query.
	 */
	public void searchAddressbook(final String query, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "query", query);
				// convertValue reshapes the Map that was already parsed into an AddressBook
				// without parsing text again.
				return mapper.convertValue(postForValue("search_addressbook", form), AddressBook.class);
			}
		}, returnBlock);
	}

	/**
	 * The handler gets a list of at most five Users whose name starts with the text typed.
	 */
	@Override
	public void fetchUsers(final CharSequence constraint, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "query", constraint);
				User[] users = mapper.convertValue(postForValue("fetch_users", form), User[].class);
				// The array is copied into a new ArrayList, so the handler gets a list it can
				// change; an empty reply array gives an empty list.
				return new ArrayList<User>(Arrays.asList(users));
			}
		}, returnBlock);
	}

	public void getOtherUsersDetails(final String userId, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "other_user_id", userId);
				UserDetails details = post("get_other_users_details", form, ResultOtherUsersDetails.class).getResult_other_users_details();
				// A reply without details throws, so the handler hears failure and not
				// success(null).
				if (details == null) {
					throw new IOException("no details for user " + userId);
				}
				return details;
			}
		}, returnBlock);
	}

	/**
	 * Ok with no details when the server knows nobody with that Chatter id (its reply is then an
	 * empty array).
	 */
	public RequestResult<UserDetails> getOtherUsersDetailsByChatterId(OtherUsersDetailsRequestParam data) {
		try {
			MultiValueMap<String, Object> form = form(data);
			put(form, "other_user_id", data.getOtherUserId());
			put(form, "user_full_name", data.getUserFullName());
			put(form, "user_first_name", data.getUserFirstName());
			// The reply is kept as text because it is read twice: once untyped to see which shape
			// came back, then into the matching envelope.
			String reply = post(urlFor("get_other_users_details_by_chatter_id"), form);
			Map<?, ?> untyped = mapper.readValue(reply, Map.class);
			// A reply whose result is [] takes this branch; one whose result is an object takes
			// the typed read below.
			if (untyped.get("result_get_other_users_details_by_chatter_id") instanceof List) {
				// The empty-shape envelope is still read, so a reply it cannot take fails here as
				// OtherError; its value is not used.
				mapper.readValue(reply, ResultEmptyOtherUsersDetailsByChatterId.class);
				return ok(null);
			}
			return ok(mapper.readValue(reply, ResultOtherUsersDetailsByChatterId.class).getResult_get_other_users_details_by_chatter_id());
		} catch (Throwable e) {
			return failed(e);
		}
	}

	@Override
	public RequestResult<ResultSetMessageRead> setMessageRead(SetMessageReadRequestParam data) {
		try {
			MultiValueMap<String, Object> form = form(data);
			put(form, "message_id", data.getPrivateMessageId());
			// Ok with the whole envelope; the server's answer inside it is not checked here.
			return ok(post("set_message_read", form, ResultSetMessageRead.class));
		} catch (Throwable e) {
			return failed(e);
		}
	}

	public void deactivateMessage(final Long messageId, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				// A Long, so a null id leaves message_id out of the form.
				put(form, "message_id", messageId);
				return postForValue("deactivate_message", form);
			}
		}, returnBlock);
	}

	public void deactivateMessages(ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				// Only the identity fields are sent; no message is named.
				return postForValue("deactivate_messages", form());
			}
		}, returnBlock);
	}

	@Override
	public RequestResult<Void> sendPrivateMessage(SendPrivateMessageRequestParam data) {
		try {
			MultiValueMap<String, Object> form = form(data);
			put(form, "message", data.getMessage());
			put(form, "recipient_id", data.getRecipientId());
			// Success depends only on the reply holding a send_private_message value.
			return okIfPresent(postForValue("send_private_message", form));
		} catch (Throwable e) {
			return failed(e);
		}
	}

	/* ------------------------------------------------------------------ channels */

	/**
	 * The handler gets the feed categories (BeemFeedCategory) with their feeds filled in.
	 */
	public void getUserCategoriesWithFeeds(ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				ArrayList<BeemFeedCategory> categories = new ArrayList<BeemFeedCategory>();
				// Each element of the reply list must be a map; any other shape throws
				// ClassCastException, which async reports as OtherError.
				for (Object o : (List<?>) postForValue("get_user_categories_with_feeds", form())) {
					Map<?, ?> map = (Map<?, ?>) o;
					BeemFeedCategory category = new BeemFeedCategory(map);
					// feeds is optional. A category without a feeds list keeps what its
					// constructor set up, and category.feeds must be non-null for the adds below.
					if (map.get("feeds") instanceof List) {
						for (Object feed : (List<?>) map.get("feeds")) {
							category.feeds.add(new BeemFeed((Map<?, ?>) feed));
						}
					}
					categories.add(category);
				}
				return categories;
			}
		}, returnBlock);
	}

	/**
	 * The handler gets the channel's feed ids, parsed like the feeds' own ids so they match as
	 * map keys.
	 */
	public void getUserChannelFeedIds(final String channelId, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "user_channel_id", channelId);
				return postForValue("get_user_channel_feed_ids", form);
			}
		}, returnBlock);
	}

	/**
	 * The handler gets the new channel as the server lists it (user_channel_id, name).
	 */
	public void addUserChannel(final BeemUserGroup group, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "name", group.getCategory_name());
				put(form, "feed_ids", group.getAddedFeeds());
				return postForValue("add_user_channel", form);
			}
		}, returnBlock);
	}

	public void updateUserChannel(final BeemUserGroup group, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "user_channel_id", group.getCategory_id());
				// name is sent only when it changed, so otherwise the server keeps the old name.
				if (group.hasChangedName()) {
					put(form, "name", group.getCategory_name());
				}
				put(form, "added_feed_ids", group.getAddedFeeds());
				put(form, "deleted_feed_ids", group.getDeletedFeeds());
				return postForValue("update_user_channel", form);
			}
		}, returnBlock);
	}

	public void deleteUserChannel(final BeemUserGroup group, ReturnBlock returnBlock) {
		async(new Call() {
			@Override
			Object run() throws Exception {
				MultiValueMap<String, Object> form = form();
				put(form, "user_channel_id", group.getCategory_id());
				return postForValue("delete_user_channel", form);
			}
		}, returnBlock);
	}

	/* ------------------------------------------------------------------ files */

	private byte[] download(String url) {
		// Unlike post(), the address is passed as a String, so RestTemplate handles it as a URI
		// template. The extractor reads the whole body into bytes.
		return getRestTemplate().execute(url, HttpMethod.GET, null, new ResponseExtractor<byte[]>() {
			@Override
			public byte[] extractData(ClientHttpResponse response) throws IOException {
				return readAll(response.getBody());
			}
		});
	}

	/**
	 * Through the screen's ImageFetcher when there is one (it caches), else downloaded here. The
	 * spinner, when given, shows until the picture is there.
	 */
	@Override
	public void fetchImage(final String url, final ImageView imageView, ImageFetcher imageFetcher, final ProgressBar progress) {
		// With a fetcher, the spinner is neither shown nor hidden here.
		if (imageFetcher != null) {
			imageFetcher.loadImage(url, imageView);
			return;
		}
		// Cleared first, so the previous picture is not shown while the download runs.
		imageView.setImageBitmap(null);
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					byte[] bytes = download(url);
					// decodeByteArray gives null for bytes that are not an image, and a failed
					// download also gives null; either way the view is left empty.
					return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} catch (Throwable e) {
					Log.e(tag, String.valueOf(e.getMessage()), e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				// Runs on the main thread after the download, so the spinner is hidden on failure
				// too.
				imageView.setImageBitmap(bitmap);
				if (progress != null) {
					progress.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	/**
	 * Saves the attachment as Beem/Attachments/&lt;title&gt;.&lt;extension&gt; on external storage.
	 */
	@Override
	public RequestResult<DownloadAttachmentContentRequestResult> downloadAttachmentContent(DownloadAttachmentContentRequestParam data) {
		try {
			byte[] content = download(data.getUrl());
			File folder = new File(Environment.getExternalStorageDirectory(), "Beem/Attachments");
			// The result of mkdirs is not checked. If the folder cannot be made, opening the file
			// throws and the result is OtherError.
			folder.mkdirs();
			// Title and extension are used as given, e.g. "report" and "pdf" give report.pdf; an
			// existing file of that name is overwritten.
			File target = new File(folder, data.getTitle() + "." + data.getFileExtension());
			FileOutputStream out = new FileOutputStream(target);
			try {
				out.write(content);
			} finally {
				// Closed in finally, so a failed write still releases the file.
				out.close();
			}
			DownloadAttachmentContentRequestResult result = new DownloadAttachmentContentRequestResult();
			result.setFilePath(target.getAbsolutePath());
			result.setMimeType(data.getMimeType());
			result.setFileExtension(data.getFileExtension());
			return ok(result);
		} catch (Throwable e) {
			return failed(e);
		}
	}
}
