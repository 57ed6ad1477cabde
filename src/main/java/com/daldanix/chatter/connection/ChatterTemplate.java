/*
 * Carries the app's requests for feeds, feed items, comments, likes, private messages, profile
 * photos and attachment downloads to the Chatter REST endpoints under the base URL from
 * AppSettings. It sends them through the RestTemplate of the parent binding and turns the
 * responses into the app's common model types. Methods returning RequestResult give a code that
 * separates a lost connection (ResourceAccessException) from every other failure; others report
 * through a ReturnBlock. Any 401 clears the stored tokens and opens the OAuth login screen through
 * redirectToOauthLogin. login has to run before getUser returns a user, and the feed-path category
 * ids it builds are later read back from AppCache by getArticles and addCommunityArticle.
 */
package com.daldanix.chatter.connection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.connection.BeemServerApi;
import com.daldanix.beem.model.AddSocialNetworkRequestParam;
import com.daldanix.beem.model.CategoryType;
import com.daldanix.beem.model.DeleteCommentRequestParam;
import com.daldanix.beem.model.DownloadAttachmentContentRequestParam;
import com.daldanix.beem.model.DownloadAttachmentContentRequestResult;
import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.model.GetArticleRequestParam;
import com.daldanix.beem.model.GetArticlesRequestParam;
import com.daldanix.beem.model.GetCommentsRequestParam;
import com.daldanix.beem.model.LoginRequestParam;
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
import com.daldanix.beem.model.darkside.ResultSetMessageRead;
import com.daldanix.beem.model.darkside.Thumbnail;
import com.daldanix.beem.model.darkside.UpdatedUserProfileData;
import com.daldanix.beem.model.darkside.User;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.beem.utils.AsyncTask;
import com.daldanix.beem.utils.ImageFetcher;
import com.daldanix.chatter.model.darkside.Attachment;
import com.daldanix.chatter.model.darkside.Body;
import com.daldanix.chatter.model.darkside.CommentInput;
import com.daldanix.chatter.model.darkside.CommentsPage;
import com.daldanix.chatter.model.darkside.FeedItem;
import com.daldanix.chatter.model.darkside.FeedItemsPage;
import com.daldanix.chatter.model.darkside.FileField;
import com.daldanix.chatter.model.darkside.FileSummary;
import com.daldanix.chatter.model.darkside.FileSummaryPage;
import com.daldanix.chatter.model.darkside.GroupDetails;
import com.daldanix.chatter.model.darkside.GroupsPage;
import com.daldanix.chatter.model.darkside.Message;
import com.daldanix.chatter.model.darkside.MessageSegment;
import com.daldanix.chatter.model.darkside.UpdatePhoto;
import com.daldanix.chatter.model.darkside.UserDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.social.support.URIBuilder;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

public class ChatterTemplate extends AbstractChatterOAuth2ApiBinding implements ChatterServerApi {

	/**
	 * Filled by login from the users/me response and returned by getUser; stays null until a login
	 * gets a 200.
	 */
	private User user;
	private final String tag = ChatterTemplate.class.getName();
	/**
	 * Kept only so saveAccessToken can write it to settings; the parent receives the same token
	 * through super(accessToken).
	 */
	private String accessToken;
	/**
	 * Used for string resources, for the content resolver that reads picked images, and to start
	 * the OAuth login activity; it is null after the no-argument constructor, so those paths need
	 * the two-argument one.
	 */
	private Context context;
	/**
	 * Charset name for URLDecoder; every Java platform must support UTF-8, so the
	 * UnsupportedEncodingException catches below are not expected to run.
	 */
	private static final String UTF_8 = "UTF-8";
	/**
	 * Receiver of the delegating calls: address book, message read, social network and network
	 * switch.
	 */
	private BeemServerApi beemServerApi;

	/**
	 * Leaves context and beemServerApi null, so an instance built this way can only serve calls
	 * that touch neither.
	 */
	public ChatterTemplate() {
		super();
		Log.i(tag, "ChatterTemplate construct ()");
	}

	public ChatterTemplate(String accessToken, Context context) {
		super(accessToken);
		Log.i(tag, "ChatterTemplate construct (String, Context)");

		this.accessToken = accessToken;
		this.context = context;

		// The context must be an AbstractActivity; any other Context makes this cast throw
		// ClassCastException and construction fails.
		beemServerApi = ((AbstractActivity) context).getForcedBeemServerApi();
	}

	/**
	 * The multipart posts (a picture with its feed item, a profile photo with its file fields) carry
	 * a JSON part, which the form converter writes with the JSON converter.
	 */
	@Override
	protected FormHttpMessageConverter getFormMessageConverter() {
		FormHttpMessageConverter converter = super.getFormMessageConverter();
		converter.addPartConverter(getJsonMessageConverter());
		return converter;
	}

	@SuppressWarnings("unchecked")
	@Override
	public RequestResult<List<Article>> getArticles(GetArticlesRequestParam getArticlesRequestParam) {
		// The feed is read as one page, from its newest item: an older page would repeat it, so
		// Older has nothing to add (an Ok result with a null list, as YammerTemplate gives).
		if (getArticlesRequestParam.getType() == GetArticlesRequestParam.FetchType.FetchType_Older) {
			return new RequestResult<List<Article>>(null, RequestResultCodeEnum.Ok);
		}
		URI targetUrl = null;
		// Default target is the record feed of the request's category id: id X gives base +
		// /services/data/v30.0/chatter/feeds/record/X/feed-items.
		targetUrl = URIBuilder.fromUri(AppSettings.getChatterBaseUrl() + "/services/data/v30.0/chatter/feeds/record/" + getArticlesRequestParam.getArticleCategoryId() + "/feed-items")
				.build();

		Category category = AppCache.getInstance().getCurrentCategory();
		// A current category whose id is itself a feed path, such as
		// "/chatter/feeds/company/feed-items" built by login, replaces the default; the id is
		// appended right after the version segment, giving base +
		// /services/data/v30.0/chatter/feeds/company/feed-items.
		if (category != null && category.getCategory_id() != null && category.getCategory_id().contains("/chatter/feeds/")) {
			targetUrl = URIBuilder.fromUri(AppSettings.getChatterBaseUrl() + "/services/data/v30.0" + category.getCategory_id()).build();
		}

		try {
			// make an HTTP GET request with the required OAuth authentication
			// header
			// add authentication header to request
			ResponseEntity<FeedItemsPage> response = getRestTemplate().getForEntity(targetUrl, FeedItemsPage.class);

			RequestResult<List<Article>> requestResult = null;

			if (HttpStatus.OK.equals(response.getStatusCode())) { // if request
																	// was
																	// success
				List<Article> articlesList = new ArrayList<Article>();

				// Each feed item becomes a common Article, and the list keeps the order of the
				// page.
				for (FeedItem item : response.getBody().getItems()) {
					articlesList.add(item.toCommonModel());
					Log.e(tag, item.toString());
				}

				requestResult = new RequestResult<List<Article>>(articlesList, RequestResultCodeEnum.Ok);
			}

			return requestResult;
		} catch (ResourceAccessException e1) {
			Log.e(tag, "internet connection error");
			return new RequestResult<List<Article>>(RequestResultCodeEnum.NoNetworkConnection);
		} catch (HttpClientErrorException e) {
			// 4xx responses arrive as HttpClientErrorException; a 401 means the token was refused,
			// so the stored tokens are dropped and the login screen opened, while the caller still
			// gets OtherError. The same handling repeats in each catch block below.
			if (HttpStatus.UNAUTHORIZED.equals(e.getStatusCode())) {
				redirectToOauthLogin();
			}
			Log.e(tag, e.getMessage(), e);
			return new RequestResult<List<Article>>(RequestResultCodeEnum.OtherError);
		} catch (HttpServerErrorException e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<List<Article>>(RequestResultCodeEnum.OtherError);
		} catch (Throwable e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<List<Article>>(RequestResultCodeEnum.OtherError);
		}
	}

	/**
	 * Resets the token-refreshed flag in AppCache and clears both the stored access token (CAT)
	 * and the refresh token before starting ChatterWebOAuthActivity, so nothing that runs after
	 * the new login finds the refused token still in settings.
	 */
	private void redirectToOauthLogin() {
		AppCache.getInstance().setChatterTokenRefreshed(false);

		AppSettings.setCAT(null);
		AppSettings.setChatterRefreshToken(null);
		// The intent is built with the application context but started from the stored context,
		// which the constructor required to be an activity.
		Intent i = new Intent(this.context.getApplicationContext(), ChatterWebOAuthActivity.class);
		this.context.startActivity(i);
	}

	/**
	 * Fetches one feed item and converts it, with its attachment image when it has one, into
	 * ArticleContent.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public RequestResult<ArticleContent> getArticle(GetArticleRequestParam getArticleRequestParam) {
		String baseUrl = AppSettings.getChatterBaseUrl();
		// A single feed item is addressed by its id: base +
		// /services/data/v30.0/chatter/feed-items/<articleId>.
		URI targetUrl = URIBuilder.fromUri(baseUrl + "/services/data/v30.0/chatter/feed-items/" + getArticleRequestParam.getArticleId()).build();
		try {
			// make an HTTP GET request with the required OAuth authentication
			// header
			// add authentication header to request

			ResponseEntity<FeedItem> response = getRestTemplate().getForEntity(targetUrl, FeedItem.class);

			FeedItem item = response.getBody();

			// When the attachment has a rendition URL, its 720 by 480 rendition is downloaded as
			// raw bytes and stored on the attachment before conversion, so the ArticleContent can
			// carry the picture; a failed download sends the whole call to the catch blocks.
			if (item.getAttachment() != null && item.getAttachment().getRenditionUrl() != null) {
				byte[] result = (getRestTemplate().getForObject(
						URIBuilder.fromUri(baseUrl + item.getAttachment().getRenditionUrl720By480()).build(), byte[].class));

				item.getAttachment().setRendition720By480Image(result);
			}

			// The status is checked only after the rendition download has run.
			if (HttpStatus.OK.equals(response.getStatusCode())) { // if request
																	// was
																	// success
				return new RequestResult<ArticleContent>(item.toCommonModelArticleContent(), RequestResultCodeEnum.Ok);
			}

			return new RequestResult<ArticleContent>(RequestResultCodeEnum.OtherError);
		} catch (ResourceAccessException e1) {
			Log.e(tag, "internet connection error");
			return new RequestResult<ArticleContent>(RequestResultCodeEnum.NoNetworkConnection);
		} catch (HttpClientErrorException e) {
			if (HttpStatus.UNAUTHORIZED.equals(e.getStatusCode())) {
				redirectToOauthLogin();
			}
			Log.e(tag, e.getMessage(), e);
			return new RequestResult<ArticleContent>(RequestResultCodeEnum.OtherError);
		} catch (HttpServerErrorException e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<ArticleContent>(RequestResultCodeEnum.OtherError);
		} catch (Throwable e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<ArticleContent>(RequestResultCodeEnum.OtherError);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addSentimentArticle(String articleId, float sentiment, ReturnBlock returnBlock) {
		String baseUrl = AppSettings.getChatterBaseUrl();
		// The item is fetched first because its liked state and both like URLs come from it.
		URI targetUrl = URIBuilder.fromUri(baseUrl + "/services/data/v30.0/chatter/feed-items/" + articleId).build();
		try {
			ResponseEntity<FeedItem> response = getRestTemplate().getForEntity(targetUrl, FeedItem.class);

			// if non-negative sentiment, then like the post
			if (sentiment >= 0f && HttpStatus.OK.equals(response.getStatusCode())) { // like
																						// the
																						// post
				FeedItem item = response.getBody();
				if (item != null) {
					// An item the user already likes skips the POST and falls through to the
					// failure call at the end, as does a null body.
					if (!item.getIsLikedByCurrentUser()) {
						// A like is created by POSTing with no body to the likes collection's
						// current page URL, which the server gives relative to the base URL.
						URI likeUrl = URIBuilder.fromUri(baseUrl + item.getLikes().getCurrentPageUrl()).build();
						ResponseEntity<Object> likeResponse = getRestTemplate().postForEntity(likeUrl, null, Object.class);
						Log.d(tag, likeResponse.toString());
						Log.d(tag, likeResponse.getBody().toString());
						// Only 201 Created counts as success, and success receives the whole
						// response entity.
						if (HttpStatus.CREATED.equals(likeResponse.getStatusCode())) {
							returnBlock.success(likeResponse);
							return;
						} else {
							returnBlock.failure(new Error());
							return;
						}
					}
				}
			} else if (HttpStatus.OK.equals(response.getStatusCode())) { // remove
																			// liked
				FeedItem item = response.getBody();
				if (item != null) {
					// Unliking needs the user's own like and its URL; the DELETE on that URL
					// returns nothing, so success receives null.
					if (item.getIsLikedByCurrentUser() && item.getMyLike() != null && item.getMyLike().getUrl() != null) {
						URI likeUrl = URIBuilder.fromUri(baseUrl + item.getMyLike().getUrl()).build();
						getRestTemplate().delete(likeUrl);
						returnBlock.success(null);
						return;
					}
				}
			}

			// Reached when neither branch returned: a non-200 fetch, a null item, a like on an
			// item already liked, or an unlike on one not liked.
			returnBlock.failure(new Error());
		} catch (ResourceAccessException e1) {
			Log.e(tag, "internet connection error");
			returnBlock.failure(new Error());
		} catch (HttpClientErrorException e) {
			if (HttpStatus.UNAUTHORIZED.equals(e.getStatusCode())) {
				redirectToOauthLogin();
			}
			Log.e(tag, e.getMessage(), e);
			returnBlock.failure(new Error());
		} catch (HttpServerErrorException e1) {
			Log.e(tag, e1.getMessage(), e1);
			returnBlock.failure(new Error());
		} catch (Throwable e1) {
			Log.e(tag, e1.getMessage(), e1);
			returnBlock.failure(new Error());
		}
	}

	/**
	 * Builds the login from the signed-in user and turns the user's groups into categories.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public RequestResult<LoginData> login(LoginRequestParam loginRequestParam) {

		try {
			// users/me returns the signed-in user's details, which give both the login data and
			// the address-book user.
			URI targetUrl = URIBuilder.fromUri(AppSettings.getChatterBaseUrl() + "/services/data/v30.0/chatter/users/me").build();

			ResponseEntity<UserDetails> response = getRestTemplate().getForEntity(targetUrl, UserDetails.class);

			if (HttpStatus.OK.equals(response.getStatusCode())) {
				// store user to memory

				UserDetails userDetails = response.getBody();

				LoginData loginData = userDetails.toLoginData();
				// LoginTask merges this login only when its company id is the company's chatter network.
				loginData.setCompany_id(userDetails.getCompanyName());

				// Stored on the instance for getUser.
				user = userDetails.toAddressBookUser();

				// get categories
				targetUrl = URIBuilder.fromUri(AppSettings.getChatterBaseUrl() + "/services/data/v30.0/chatter/users/me/groups").build();

				// A second GET lists the user's groups; a null body here ends in the Throwable
				// catch with OtherError.
				GroupsPage groupsPage = getRestTemplate().getForEntity(targetUrl, GroupsPage.class).getBody();

				GroupDetails[] groups = groupsPage.getGroups();

				// Category order is the followed-news feed, then the company feed, then one per
				// group as the server lists them; e.g. three groups give five categories.
				List<Category> categories = new ArrayList<Category>();

				// add default categories
				Category category = new Category();
				category.setCategory_name(context.getString(R.string.chatter_cat_follow));
				// These two ids are feed paths rather than record ids; getArticles and
				// addCommunityArticle recognise them by their "/chatter/feeds/" part.
				category.setCategory_id("/chatter/feeds/news/me/feed-items");
				category.setExternalSystem(ExternalSystem.Chatter);
				category.setCategoryType(CategoryType.ChatterCommons);
				categories.add(category);

				category = new Category();
				category.setCategory_name(context.getString(R.string.chatter_cat_all));
				category.setCategory_id("/chatter/feeds/company/feed-items");
				category.setExternalSystem(ExternalSystem.Chatter);
				category.setCategoryType(CategoryType.ChatterCommons);
				categories.add(category);

				// add chatter groups as our categories
				for (GroupDetails group : groups) {
					category = group.toCommonModelCategory();
					category.setExternalSystem(ExternalSystem.Chatter);
					// Group categories get the ChatterGroups type, which keeps them apart from the
					// two ChatterCommons feeds above.
					category.setCategoryType(CategoryType.ChatterGroups);
					categories.add(category);
				}

				loginData.setCategories_array(categories.toArray(new Category[0]));

				return new RequestResult<LoginData>(loginData,
						HttpStatus.OK.equals(response.getStatusCode()) ? RequestResultCodeEnum.Ok : RequestResultCodeEnum.OtherError);
			}
			// Only a 200 from users/me builds a result; any other status that did not throw
			// returns null, so callers must handle a null RequestResult.
			return null;
		} catch (ResourceAccessException e1) {
			Log.e(tag, "internet connection error");
			return new RequestResult<LoginData>(null, RequestResultCodeEnum.NoNetworkConnection);
		} catch (HttpClientErrorException e) {
			if (HttpStatus.UNAUTHORIZED.equals(e.getStatusCode())) {
				redirectToOauthLogin();
			}

			Log.e(tag, e.getMessage(), e);
			return new RequestResult<LoginData>(null, RequestResultCodeEnum.OtherError);
		} catch (Throwable e) {
			Log.e(tag, e.getMessage(), e);
			return new RequestResult<LoginData>(null, RequestResultCodeEnum.OtherError);
		}

	}

	@Override
	public User getUser() {
		return this.user;
	}

	@Override
	public RequestResult<Boolean> addSocialNetwork(AddSocialNetworkRequestParam addSocialNetworkRequestParam) {

		// Passed straight to the BeemServerApi; nothing is sent to Chatter here.
		return beemServerApi.addSocialNetwork(addSocialNetworkRequestParam);
	}

	@SuppressWarnings("unchecked")
	@Override
	public RequestResult<Void> addCommunityArticle(AddCommunityArticleRequestParam addCommunityArticleRequestParam) {
		// Posts a text item, optionally with one picture, to the feed of the request's category or
		// to the user's news feed.
		URI targetUrl = null;

		targetUrl = URIBuilder
				.fromUri(
						AppSettings.getChatterBaseUrl() + "/services/data/v30.0/chatter/feeds/record/" + addCommunityArticleRequestParam.getCategory().getCategory_id()
								+ "/feed-items").build();

		Category category = AppCache.getInstance().getCurrentCategory();

		// With a feed-path current category, the post goes to the user's news feed whichever of
		// the two fixed feeds is current.
		if (category != null && category.getCategory_id() != null && category.getCategory_id().contains("/chatter/feeds/")) {
			targetUrl = URIBuilder.fromUri(AppSettings.getChatterBaseUrl() + "/services/data/v30.0/chatter/feeds/news/me/feed-items")
					.build();
		}

		// The text is sent as one message segment of type Text, the same shape addComment uses.
		FeedItem feedItem = new FeedItem();
		Body body = new Body();
		MessageSegment ms = new MessageSegment();
		ms.setText(addCommunityArticleRequestParam.getBody());
		ms.setType("Text");
		MessageSegment[] msa = new MessageSegment[1];
		msa[0] = ms;
		body.setMessageSegments(msa);
		feedItem.setBody(body);

		try {
				Log.d(tag, String.format("About to add comunity article, request url: %1$s", targetUrl));
				HttpHeaders requestHeaders = new HttpHeaders();
				requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
				MultiValueMap<String, HttpEntity<?>> parts = new LinkedMultiValueMap<String, HttpEntity<?>>();
				HttpHeaders jsonHeaders = new HttpHeaders();
				jsonHeaders.setContentType(MediaType.APPLICATION_JSON);
				// The JSON part is named "json" and carries no file name.
				jsonHeaders.setContentDispositionFormData("json", null);
				HttpEntity<?> jsonPart = new HttpEntity<Object>(feedItem, jsonHeaders);
				parts.add("json", jsonPart);

				ResponseEntity<String> responseEntity;
				// Without an image only the JSON entity is sent, so the request goes out as plain
				// application/json rather than multipart.
				if (addCommunityArticleRequestParam.getCapturedImageUri() != null) {
					HttpHeaders filePartHeaders = new HttpHeaders();
					filePartHeaders.setContentType(MediaType.APPLICATION_OCTET_STREAM);
					filePartHeaders.setContentDispositionFormData("feedItemFileUpload", "beempic.png");
					// The image behind the content URI is read fully into memory with getBytes and
					// sent as octet-stream under the part name feedItemFileUpload, always named
					// beempic.png.
					byte[] rawData = getBytes(this.context.getContentResolver().openInputStream(addCommunityArticleRequestParam.getCapturedImageUri()));
					HttpEntity<byte[]> filePart = new HttpEntity<byte[]>(rawData, filePartHeaders);
					parts.add("feedItemFileUpload", filePart);
					HttpEntity<?> formEntity = new HttpEntity<Object>(parts, requestHeaders);
					Attachment attachment = new Attachment();
					attachment.setAttachmentType("NewFile");
					attachment.setDescription("File uploaded from beem");
					attachment.setTitle("beempic.png");

					// The attachment goes on the same feedItem object the JSON part already holds;
					// it has to be set before the exchange below, which is where the parts are
					// written.
					feedItem.setAttachment(attachment);
					responseEntity = getRestTemplate().exchange(targetUrl, HttpMethod.POST, formEntity, String.class);
				} else {
					responseEntity = getRestTemplate().exchange(targetUrl, HttpMethod.POST, jsonPart, String.class);
				}

				Log.d(tag, responseEntity.getBody());
				// Any response the RestTemplate did not turn into an exception counts as Ok; the
				// body is only logged.
				return new RequestResult<Void>(RequestResultCodeEnum.Ok);
		} catch (ResourceAccessException e1) {
			Log.e(tag, "internet connection error");
			return new RequestResult<Void>(RequestResultCodeEnum.NoNetworkConnection);
		} catch (HttpClientErrorException e) {
			if (HttpStatus.UNAUTHORIZED.equals(e.getStatusCode())) {
				redirectToOauthLogin();
			}
			Log.e(tag, e.getMessage(), e);
			return new RequestResult<Void>(RequestResultCodeEnum.OtherError);
		} catch (HttpServerErrorException e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<Void>(RequestResultCodeEnum.OtherError);
		} catch (Throwable e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<Void>(RequestResultCodeEnum.OtherError);
		}
	}

	/**
	 * Copies the stream into memory until read returns -1; a read may fill only part of the
	 * buffer, so each write takes just len bytes. E.g. 2500 bytes may arrive as reads of 1024,
	 * 1024 and 452, giving one 2500-byte array.
	 */
	public byte[] getBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}

		return byteBuffer.toByteArray();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addComment(String comment, String articleId, String editedCommentId, ReturnBlock returnBlock) {
		URI targetUrl = null;
		// Comments are POSTed to the item's comments collection: base +
		// /services/data/v30.0/chatter/feed-items/<articleId>/comments.
		targetUrl = URIBuilder.fromUri(AppSettings.getChatterBaseUrl() + "/services/data/v30.0/chatter/feed-items/" + articleId + "/comments").build();

		CommentInput commentInput = new CommentInput();

		Body body = new Body();
		MessageSegment ms = new MessageSegment();
		try {
			// The text arrives URL-encoded and is decoded first: "good%20job%21" becomes "good
			// job!" and a "+" becomes a space. A malformed escape such as "%zz" throws
			// IllegalArgumentException out of this method before any request is made.
			ms.setText(URLDecoder.decode(comment, UTF_8));
		} catch (UnsupportedEncodingException e) {
		}
		ms.setType("Text");
		MessageSegment[] msa = new MessageSegment[1];
		msa[0] = ms;
		body.setMessageSegments(msa);
		commentInput.setBody(body);

		try {
			// make an HTTP POST request with the required OAuth authentication
			// header
			ResponseEntity<Object> response = getRestTemplate().postForEntity(targetUrl, commentInput, Object.class);
			Log.d(tag, response.toString());
			// Only 201 Created is success; any other status that did not throw goes to failure.
			if (HttpStatus.CREATED.equals(response.getStatusCode())) { // if
																		// request
																		// was
																		// success
				returnBlock.success(response);
			} else {
				returnBlock.failure(new Error());
			}

		} catch (ResourceAccessException e1) {
			Log.e(tag, "internet connection error");
			returnBlock.failure(new Error());
		} catch (HttpClientErrorException e) {
			if (HttpStatus.UNAUTHORIZED.equals(e.getStatusCode())) {
				redirectToOauthLogin();
			}
			Log.e(tag, e.getMessage(), e);
			returnBlock.failure(new Error());
		} catch (HttpServerErrorException e1) {
			Log.e(tag, e1.getMessage(), e1);
			returnBlock.failure(new Error());
		} catch (Throwable e1) {
			Log.e(tag, e1.getMessage(), e1);
			returnBlock.failure(new Error());
		}

	}

	@Override
	public void flagComment(String commentId, String reason, ReturnBlock returnBlock) {
		returnBlock.failure(new Error("Not implemented"));
	}

	@Override
	public void deleteComment(String commentId, ReturnBlock returnBlock) {

		returnBlock.failure(new Error("Not implemented"));
	}

	@SuppressWarnings("unchecked")
	@Override
	public RequestResult<UpdatedUserProfileData> updateUserProfile(UpdateUserProfileRequestParam updateUserProfileRequestParam) {

		URI targetUrl = null;
		// Changing the photo takes two steps: upload the picture to the user's files here, then
		// point users/me/photo at the new file id.
		targetUrl = URIBuilder.fromUri(AppSettings.getChatterBaseUrl() + "/services/data/v30.0/chatter/users/me/files").build();

		FileField fileField = new FileField();
		fileField.setDesc("Profile Photo");
		fileField.setTitle("Profile Photo");

		try {
			Log.d(tag, String.format("About to update user profile, request url: %1$s", targetUrl));
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
			MultiValueMap<String, HttpEntity<?>> parts = new LinkedMultiValueMap<String, HttpEntity<?>>();
			HttpHeaders jsonHeaders = new HttpHeaders();
			jsonHeaders.setContentType(MediaType.APPLICATION_JSON);
			jsonHeaders.setContentDispositionFormData("json", null);
			// The file fields go as the "json" part and the picture as "fileData"; the form
			// converter writes the JSON part with the JSON converter added in
			// getFormMessageConverter.
			HttpEntity<?> jsonPart = new HttpEntity<Object>(fileField, jsonHeaders);
			parts.add("json", jsonPart);

			ResponseEntity<FileSummary> fileUploadResponseEntity = null;
			if (updateUserProfileRequestParam.getPicUrl() != null) {
				HttpHeaders filePartHeaders = new HttpHeaders();
				filePartHeaders.setContentType(MediaType.APPLICATION_OCTET_STREAM);
				filePartHeaders.setContentDispositionFormData("fileData", "profile.png");
				// The picture is read fully into memory from its content URI before the upload.
				byte[] rawData = getBytes(this.context.getContentResolver().openInputStream(updateUserProfileRequestParam.getPicUrl()));
				HttpEntity<byte[]> filePart = new HttpEntity<byte[]>(rawData, filePartHeaders);
				parts.add("fileData", filePart);
				HttpEntity<?> formEntity = new HttpEntity<Object>(parts, requestHeaders);
				fileUploadResponseEntity = getRestTemplate().exchange(targetUrl, HttpMethod.POST, formEntity, FileSummary.class);
			} else {
				// no new picture: nothing to upload, and the photo stays as it is
				return new RequestResult<UpdatedUserProfileData>(RequestResultCodeEnum.Ok);
			}

			// verify if upload was successful
			FileSummaryPage fileSummaryPage = null;
			// Polls the user's file list, a second apart and ten times at most, until the id returned
			// by the upload appears, so the photo update below refers to a file the server already
			// lists. A file that never appears is reported as OtherError.
			boolean fileExists = false;
			int polls = 0;
			do {
				// polls++ > 0 is false only on the first pass, so the first listing runs at once
				// and each later one waits 1000 ms; without a match the loop makes 10 GETs and 9
				// waits, about 9 seconds. An interrupt during the sleep ends in the Throwable
				// catch with OtherError.
				if (polls++ > 0) {
					Thread.sleep(1000);
				}
				fileSummaryPage = getRestTemplate().getForObject(targetUrl, FileSummaryPage.class);
				Log.d(tag, String.format("get user files, response: %1$s", fileUploadResponseEntity.getBody().toString()));
				for (FileSummary fileSummary : fileSummaryPage.getFiles()) {
					// Files are matched by id against the id the upload response returned.
					if (fileSummary.getId().equals(fileUploadResponseEntity.getBody().getId())) {
						fileExists = true;
						break;
					}
				}

			} while (fileExists == false && polls < 10);
			Log.d(tag, String.format("update user profile, response: %1$s", fileUploadResponseEntity.getBody().toString()));

			if (fileExists) {
				// update user profile picture
				UpdatedUserProfileData updatedUserProfileData = new UpdatedUserProfileData();
				Map<String, Thumbnail> thumbnails = new HashMap<String, Thumbnail>();
				Thumbnail thumbnail = new Thumbnail();
				// The thumbnail URL is the base URL joined to the upload's relative download URL.
				thumbnail.setUrl(AppSettings.getChatterBaseUrl() + fileUploadResponseEntity.getBody().getDownloadUrl());
				thumbnails.put("original", thumbnail);
				updatedUserProfileData.setThumbnails(thumbnails);

				targetUrl = URIBuilder.fromUri(AppSettings.getChatterBaseUrl() + "/services/data/v30.0/chatter/users/me/photo").build();
				UpdatePhoto updatePhoto = new UpdatePhoto();
				// The photo update names the uploaded file only by its id.
				updatePhoto.setFileId(fileUploadResponseEntity.getBody().getId());
				HttpHeaders updatePhotoHeaders = new HttpHeaders();
				updatePhotoHeaders.setContentType(MediaType.APPLICATION_JSON);
				HttpEntity<UpdatePhoto> updatePhotoEntity = new HttpEntity<UpdatePhoto>(updatePhoto, updatePhotoHeaders);
				String updatePhotoResponse = getRestTemplate().postForObject(targetUrl, updatePhotoEntity, String.class);
				Log.d(tag, String.format("update photo, response url: %1$s", updatePhotoResponse));
			}

			// Ok only when the uploaded file showed up in the listing; the photo POST's reply is
			// only logged.
			return new RequestResult<UpdatedUserProfileData>(fileExists ? RequestResultCodeEnum.Ok : RequestResultCodeEnum.OtherError);
		} catch (ResourceAccessException e1) {
			Log.e(tag, "internet connection error");
			return new RequestResult<UpdatedUserProfileData>(RequestResultCodeEnum.NoNetworkConnection);
		} catch (HttpClientErrorException e) {
			if (HttpStatus.UNAUTHORIZED.equals(e.getStatusCode())) {
				redirectToOauthLogin();
			}
			Log.e(tag, e.getMessage(), e);
			return new RequestResult<UpdatedUserProfileData>(RequestResultCodeEnum.OtherError);
		} catch (HttpServerErrorException e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<UpdatedUserProfileData>(RequestResultCodeEnum.OtherError);
		} catch (Throwable e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<UpdatedUserProfileData>(RequestResultCodeEnum.OtherError);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public RequestResult<ResultSetMessageRead> setMessageRead(SetMessageReadRequestParam setMessageReadRequestParam) {

		// delegated to the beem server api
		return beemServerApi.setMessageRead(setMessageReadRequestParam);
	}

	/**
	 * Returns one slice of an item's comments, counted from the end of a single fetched page.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public RequestResult<List<Comment>> getComments(GetCommentsRequestParam getCommentsRequestParam, String language) {

		String baseUrl = AppSettings.getChatterBaseUrl();

		Log.e(tag, "offset:" + getCommentsRequestParam.getOffset() + " count: " + getCommentsRequestParam.getCount());
		int start = getCommentsRequestParam.getOffset();
		// Worked example: offset 2 and count 3 give start 2 and limit 5, where limit is an
		// exclusive index.
		int limit = start + getCommentsRequestParam.getCount();

		URI targetUrl = URIBuilder
				.fromUri(baseUrl + "/services/data/v30.0/chatter/feed-items/" + getCommentsRequestParam.getArticleId() + "/comments?pageSize=100")
				.build();
		try {

			ResponseEntity<CommentsPage> commentsPageResponseEntity = getRestTemplate().getForEntity(targetUrl, CommentsPage.class);

			CommentsPage commentsPage = commentsPageResponseEntity.getBody();
			com.daldanix.chatter.model.darkside.Comment[] comments = commentsPage.getComments();
			Log.e(tag, "offset:" + start + " limit: " + limit + "comments: " + comments.length + " / " + commentsPage.getTotal());
			List<Comment> commentsList = new ArrayList<Comment>();

			// limit is cut to the page length, and a negative limit, such as offset plus count
			// overflowing int, also means the whole page; e.g. 4 comments with offset 2 and count
			// 5 turn limit 7 into 4.
			if (limit > comments.length || limit < 0) {
				limit = comments.length;
			}

			// A start past the end or below zero returns an empty list with Ok, before any
			// rendition is downloaded.
			if (start >= comments.length || start < 0) {
				return new RequestResult<List<Comment>>(commentsList, RequestResultCodeEnum.Ok);
			}
			int count = comments.length;
			// comments are read from the end of the page backwards
			for (int i = start; i < limit; i++) {
				// i counts from the end: with 4 comments, i = 0 reads comments[3] and i = 2 reads
				// comments[1], so start and limit are offsets from the page's last comment.
				com.daldanix.chatter.model.darkside.Comment comment = comments[count - i - 1];

				// As in getArticle, a comment with a rendition URL has its 720 by 480 image
				// downloaded first, one GET for each such comment in the range.
				if (comment.getAttachment() != null && comment.getAttachment().getRenditionUrl() != null) {
					byte[] result = (getRestTemplate().getForObject(
							URIBuilder.fromUri(baseUrl + comment.getAttachment().getRenditionUrl720By480()).build(), byte[].class));

					comment.getAttachment().setRendition720By480Image(result);
				}
				commentsList.add(comment.toCommonModelComment());
			}

			// The status is checked only after the loop, so the rendition downloads have already
			// run.
			if (HttpStatus.OK.equals(commentsPageResponseEntity.getStatusCode())) { // if request was success
				return new RequestResult<List<Comment>>(commentsList, RequestResultCodeEnum.Ok);
			}

			return new RequestResult<List<Comment>>(RequestResultCodeEnum.OtherError);
		} catch (ResourceAccessException e1) {
			Log.e(tag, "internet connection error");
			return new RequestResult<List<Comment>>(RequestResultCodeEnum.NoNetworkConnection);
		} catch (HttpClientErrorException e) {
			if (HttpStatus.UNAUTHORIZED.equals(e.getStatusCode())) {
				redirectToOauthLogin();
			}
			Log.e(tag, e.getMessage(), e);
			return new RequestResult<List<Comment>>(RequestResultCodeEnum.OtherError);
		} catch (HttpServerErrorException e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<List<Comment>>(RequestResultCodeEnum.OtherError);
		} catch (Throwable e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<List<Comment>>(RequestResultCodeEnum.OtherError);
		}
	}

	@Override
	public RequestResult<AddressBook[]> getAddressbook() {

		// Passed straight to the BeemServerApi.
		return beemServerApi.getAddressbook();
	}

	@Override
	public void fetchUsers(CharSequence constraint, ReturnBlock returnBlock) {

	}

	@Override
	public void getArticle(final String articleId, String notificationId, String language, int commentsLoaded, final ReturnBlock returnBlock) {
		// the feed item in the background; the handler gets its ArticleContent, or null (PostActivity closes then)
		new AsyncTask<Void, Void, ArticleContent>() {
			@Override
			protected ArticleContent doInBackground(Void... voids) {
				// Runs the blocking getArticle above and passes on only its result, so the error
				// code is dropped here.
				return getArticle(new GetArticleRequestParam(articleId, null)).getResult();
			}

			@Override
			protected void onPostExecute(ArticleContent content) {
				super.onPostExecute(content);
				// success is called even when content is null; this path never calls failure.
				returnBlock.success(content);
			}
		}.execute();
	}

	@Override
	public void saveAccessToken() {
		// Writes the constructor's token into the same setting that redirectToOauthLogin clears;
		// it is null for an instance built without a token.
		AppSettings.setCAT(this.accessToken);
	}

	@SuppressWarnings("unchecked")
	@Override
	public RequestResult<Void> deleteArticle(String articleId) {

		URI targetUrl = URIBuilder.fromUri(AppSettings.getChatterBaseUrl() + "/services/data/v30.0/chatter/feed-items/" + articleId).build();

		try {
			// delete returns nothing, so any status that does not raise an exception is reported
			// as Ok.
			getRestTemplate().delete(targetUrl);
			return new RequestResult<Void>(RequestResultCodeEnum.Ok);
		} catch (ResourceAccessException e1) {
			Log.e(tag, "internet connection error");
			return new RequestResult<Void>(RequestResultCodeEnum.NoNetworkConnection);
		} catch (HttpClientErrorException e) {
			if (HttpStatus.UNAUTHORIZED.equals(e.getStatusCode())) {
				redirectToOauthLogin();
			}
			Log.e(tag, e.getMessage(), e);
			return new RequestResult<Void>(RequestResultCodeEnum.OtherError);
		} catch (HttpServerErrorException e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<Void>(RequestResultCodeEnum.OtherError);
		} catch (Throwable e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<Void>(RequestResultCodeEnum.OtherError);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public RequestResult<Void> deleteComment(DeleteCommentRequestParam deleteCommentRequestParam) {

		// A comment is deleted through its own id, not through its feed item.
		URI targetUrl = URIBuilder.fromUri(AppSettings.getChatterBaseUrl() + "/services/data/v30.0/chatter/comments/" + deleteCommentRequestParam.getCommentId()).build();

		try {
			getRestTemplate().delete(targetUrl);
			return new RequestResult<Void>(RequestResultCodeEnum.Ok);
		} catch (ResourceAccessException e1) {
			Log.e(tag, "internet connection error");
			return new RequestResult<Void>(RequestResultCodeEnum.NoNetworkConnection);
		} catch (HttpClientErrorException e) {
			if (HttpStatus.UNAUTHORIZED.equals(e.getStatusCode())) {
				redirectToOauthLogin();
			}
			Log.e(tag, e.getMessage(), e);
			return new RequestResult<Void>(RequestResultCodeEnum.OtherError);
		} catch (HttpServerErrorException e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<Void>(RequestResultCodeEnum.OtherError);
		} catch (Throwable e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<Void>(RequestResultCodeEnum.OtherError);
		}

	}

	/**
	 * Downloads an attachment and saves it under the attachments folder on external storage,
	 * returning the saved path.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public RequestResult<DownloadAttachmentContentRequestResult> downloadAttachmentContent(DownloadAttachmentContentRequestParam downloadAttachmentContentRequestParam) {

		// The URL is used as given, not joined to the base URL.
		URI targetUrl = URIBuilder.fromUri(downloadAttachmentContentRequestParam.getUrl()).build();

		try {
			byte[] result = (getRestTemplate().getForObject(targetUrl, byte[].class));

			// mkdir makes only one level, so the parent folder is created before its Attachments
			// subfolder.
			File beemFolder = new File(Environment.getExternalStorageDirectory() + "/Beem");
			if (!beemFolder.exists()) {
				beemFolder.mkdir();
			}

			File attachmentsFolder = new File(Environment.getExternalStorageDirectory() + "/Beem/Attachments");
			if (!attachmentsFolder.exists()) {
				attachmentsFolder.mkdir();
			}

			// The name is title, ".", then extension from the request; e.g. title "report" and
			// extension "pdf" give report.pdf.
			File targetFile = new File(attachmentsFolder, downloadAttachmentContentRequestParam.getTitle() + "." + downloadAttachmentContentRequestParam.getFileExtension());

			// Checked before anything in the folder is deleted or written.
			if (!isInsideFolder(attachmentsFolder, targetFile)) {
				Log.e(tag, "Attachment file path is outside the attachments folder");
				return new RequestResult<DownloadAttachmentContentRequestResult>(RequestResultCodeEnum.OtherError);
			}

			if (targetFile.exists()) {
				// A file already there under the same name is replaced.
				targetFile.delete();
			}

			// A failed write reports OtherError, so no caller is handed a missing or partial file.
			try {
				FileOutputStream ostream = new FileOutputStream(targetFile.getPath());
				ostream.write(result);
				ostream.close();
			} catch (IOException e2) {
				Log.e(tag, "Exception while saving file", e2);
				return new RequestResult<DownloadAttachmentContentRequestResult>(RequestResultCodeEnum.OtherError);
			}

			DownloadAttachmentContentRequestResult downloadAttachmentContentRequestResult = new DownloadAttachmentContentRequestResult();
			// The caller gets the absolute path of the written file together with the request's
			// MIME type and extension.
			downloadAttachmentContentRequestResult.setFilePath(targetFile.getAbsolutePath());
			downloadAttachmentContentRequestResult.setMimeType(downloadAttachmentContentRequestParam.getMimeType());
			downloadAttachmentContentRequestResult.setFileExtension(downloadAttachmentContentRequestParam.getFileExtension());

			return new RequestResult<DownloadAttachmentContentRequestResult>(downloadAttachmentContentRequestResult, RequestResultCodeEnum.Ok);

		} catch (ResourceAccessException e1) {
			Log.e(tag, "internet connection error");
			return new RequestResult<DownloadAttachmentContentRequestResult>(RequestResultCodeEnum.NoNetworkConnection);
		} catch (HttpClientErrorException e) {
			if (HttpStatus.UNAUTHORIZED.equals(e.getStatusCode())) {
				redirectToOauthLogin();
			}
			Log.e(tag, e.getMessage(), e);
			return new RequestResult<DownloadAttachmentContentRequestResult>(RequestResultCodeEnum.OtherError);
		} catch (HttpServerErrorException e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<DownloadAttachmentContentRequestResult>(RequestResultCodeEnum.OtherError);
		} catch (Throwable e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<DownloadAttachmentContentRequestResult>(RequestResultCodeEnum.OtherError);
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. With S as the storage root,
	 * title "a" and extension "pdf" give S/Beem/Attachments/a.pdf and pass, while title "../x"
	 * resolves to S/Beem/x.pdf and fails. The added separator keeps a sibling such as
	 * S/Beem/AttachmentsOld from matching by prefix.
	 */
	private boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(folderPath);
	}

	@SuppressWarnings("unchecked")
	@Override
	public RequestResult<Void> sendPrivateMessage(SendPrivateMessageRequestParam sendPrivateMessageRequestParam) {

		URI targetUrl = URIBuilder.fromUri(AppSettings.getChatterBaseUrl() + "/services/data/v30.0/chatter/users/me/messages/").build();

		Message message = new Message();
		try {
			// The message text is URL-decoded as a comment is, and there is exactly one recipient,
			// the request's recipient id.
			message.setBody(URLDecoder.decode(sendPrivateMessageRequestParam.getMessage(), UTF_8));
			String[] recipients = new String[1];
			recipients[0] = sendPrivateMessageRequestParam.getRecipientId();
			message.setRecipients(recipients);
		} catch (UnsupportedEncodingException e3) {
		}

		try {
			// make an HTTP POST request with the required OAuth authentication
			// header
			ResponseEntity<Object> response = getRestTemplate().postForEntity(targetUrl, message, Object.class);
			Log.d(tag, response.toString());
			// Only 201 Created is Ok; any other status that did not throw is OtherError.
			if (HttpStatus.CREATED.equals(response.getStatusCode())) { // if
																		// request
																		// was
																		// success

				return new RequestResult<Void>(RequestResultCodeEnum.Ok);
			} else {
				return new RequestResult<Void>(RequestResultCodeEnum.OtherError);
			}

		} catch (ResourceAccessException e1) {
			Log.e(tag, "internet connection error");
			return new RequestResult<Void>(RequestResultCodeEnum.NoNetworkConnection);
		} catch (HttpClientErrorException e) {
			if (HttpStatus.UNAUTHORIZED.equals(e.getStatusCode())) {
				redirectToOauthLogin();
			}
			Log.e(tag, e.getMessage(), e);
			return new RequestResult<Void>(RequestResultCodeEnum.OtherError);
		} catch (HttpServerErrorException e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<Void>(RequestResultCodeEnum.OtherError);
		} catch (Throwable e1) {
			Log.e(tag, e1.getMessage(), e1);
			return new RequestResult<Void>(RequestResultCodeEnum.OtherError);
		}
	}

	@Override
	public void switchNetwork(String companyId, ReturnBlock returnBlock) {

		// Passed to the BeemServerApi together with the same handler.
		beemServerApi.switchNetwork(companyId, returnBlock);

	}

	@Override
	public void fetchImage(final String url, final ImageView imageView, final ImageFetcher imageFetcher, final ProgressBar spinner) {

		// The old image is cleared and the spinner shown right away on the calling thread, before
		// the download starts.
		imageView.setImageBitmap(null);
		spinner.setVisibility(View.VISIBLE);
		
		new AsyncTask<Void, Void, Void>() {
			// Field of the anonymous task, written in doInBackground and read in onPostExecute.
			Bitmap bitmap = null;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The url is used as given, not joined to the base URL; the body is taken as a
					// Resource and decoded straight from its stream.
					ResponseEntity<Resource> response = ChatterTemplate.this.getRestTemplate().getForEntity(url, Resource.class);
					// If the download fails or the data cannot be decoded, bitmap stays null. The
					// view is then left empty while the spinner is still hidden.
					bitmap = BitmapFactory.decodeStream(response.getBody().getInputStream());
				} catch (IOException | RuntimeException e) {
					// Only IOException and runtime exceptions are caught, and they are printed
					// rather than passed on.
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Shows whatever bitmap was decoded, possibly null, and hides the spinner either
				// way.
				imageView.setImageBitmap(bitmap);
				spinner.setVisibility(View.GONE);
			}
		}.execute();
	}

}
