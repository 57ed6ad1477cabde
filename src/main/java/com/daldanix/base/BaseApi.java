/*
 * Declares the backend operations the app relies on: loading an image into a view with an optional
 * progress bar, fetching an article, adding, deleting or flagging comments, and rating an article.
 * Every call returns void, and each one except fetchImage hands its result to a ReturnBlock
 * handler instead of returning it.
 */
package com.daldanix.base;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daldanix.beem.utils.ImageFetcher;

public interface BaseApi {

    void fetchImage(String url, ImageView imageView, ImageFetcher imageFetcher, ProgressBar progressBar);
    void getArticle(String articleId, String notificationId, String language, int commentsLoaded, ReturnBlock<BaseArticle> handler);
    void addComment(String text, String articleId, String editedCommentId, final ReturnBlock<BaseComment> handler);
    void deleteComment(String commentId, final ReturnBlock<BaseComment> handler);
    void flagComment(String commentId, String reason, final ReturnBlock<BaseComment> handler);
    void addSentimentArticle(String articleId, float sentiment, final ReturnBlock<BaseSentiment> handler);

}
