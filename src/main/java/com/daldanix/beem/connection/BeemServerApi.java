/*
 * Declares the operations a Beem server client must offer on top of BaseApi. Most calls take one
 * request-param object and return a RequestResult typed by its payload, with Void where only the
 * outcome matters. switchNetwork and fetchUsers instead return nothing and report through a
 * ReturnBlock callback. fetchImage is carried over from BaseApi, as its @Override shows.
 */
package com.daldanix.beem.connection;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daldanix.base.BaseApi;
import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.model.AddSocialNetworkRequestParam;
import com.daldanix.beem.model.DeleteCommentRequestParam;
import com.daldanix.beem.model.DownloadAttachmentContentRequestParam;
import com.daldanix.beem.model.DownloadAttachmentContentRequestResult;
import com.daldanix.beem.model.GetArticleRequestParam;
import com.daldanix.beem.model.GetArticlesRequestParam;
import com.daldanix.beem.model.GetCommentsRequestParam;
import com.daldanix.beem.model.LoginRequestParam;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.SendPrivateMessageRequestParam;
import com.daldanix.beem.model.SetMessageReadRequestParam;
import com.daldanix.beem.model.UpdateUserProfileRequestParam;
import com.daldanix.beem.model.beemit.AddCommunityArticleRequestParam;
import com.daldanix.beem.model.darkside.AddressBook;
import com.daldanix.beem.model.darkside.Article;
import com.daldanix.beem.model.darkside.ArticleContent;
import com.daldanix.beem.model.darkside.Comment;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.model.darkside.ResultSetMessageRead;
import com.daldanix.beem.model.darkside.UpdatedUserProfileData;
import com.daldanix.beem.utils.ImageFetcher;

import java.util.List;

/**
 * The API used to access user data on the Beem server.
 * Also see the base interface {@link BaseApi}.
 */

public interface BeemServerApi extends BaseApi {

	RequestResult<LoginData> login(LoginRequestParam data);
	
	RequestResult<UpdatedUserProfileData> updateUserProfile(UpdateUserProfileRequestParam data);

	/**
	 * Returns an array, while the article and comment lookups return a List.
	 */
	RequestResult<AddressBook[]> getAddressbook();

	RequestResult<Boolean> addSocialNetwork(AddSocialNetworkRequestParam data);

	RequestResult<List<Article>> getArticles(GetArticlesRequestParam data);
	
	RequestResult<Void> addCommunityArticle(AddCommunityArticleRequestParam data);
	
	/**
	 * Takes the article id as a plain string rather than a param object.
	 */
	RequestResult<Void> deleteArticle(String id);

	RequestResult<ArticleContent> getArticle(GetArticleRequestParam data);

	/**
	 * Needs the language in addition to the request params.
	 */
	RequestResult<List<Comment>> getComments(GetCommentsRequestParam data, String language);

	/**
	 * Returns only an outcome; no data about the removed comment comes back.
	 */
	RequestResult<Void> deleteComment(DeleteCommentRequestParam data);

	RequestResult<ResultSetMessageRead> setMessageRead(SetMessageReadRequestParam data);

	RequestResult<Void> sendPrivateMessage(SendPrivateMessageRequestParam data);
	
	RequestResult<DownloadAttachmentContentRequestResult> downloadAttachmentContent(DownloadAttachmentContentRequestParam data);
	
	/**
	 * The outcome is delivered to returnBlock rather than returned, so callers must handle it in
	 * the callback.
	 */
	void switchNetwork(String name, ReturnBlock returnBlock);

	/**
	 * Like switchNetwork, results arrive through returnBlock; constraint is the text the user
	 * lookup is filtered by.
	 */
	void fetchUsers(CharSequence constraint, ReturnBlock returnBlock);
	
	/**
	 * Redeclares BaseApi's fetchImage so it is also part of this interface; the image goes into
	 * imageView, and a progress bar is also passed.
	 */
	@Override
	void fetchImage(String url, ImageView imageView, ImageFetcher imageFetcher, ProgressBar progress);
	
}
