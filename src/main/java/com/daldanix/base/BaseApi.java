package com.daldanix.base;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daldanix.beem.utils.ImageFetcher;

/**
 * Results come back through the ReturnBlock handler, not as return values. fetchImage is the only
 * call here that takes no handler.
 */
public interface BaseApi {

    void fetchImage(String url, ImageView imageView, ImageFetcher imageFetcher, ProgressBar progressBar);
    void getArticle(String authorId, String sortOrder, String filters, int page, ReturnBlock<BaseArticle> handler);
    void addComment(String articleId, String content, String parentCommentId, final ReturnBlock<BaseComment> handler);
    void deleteComment(String commentId, final ReturnBlock<BaseComment> handler);
    void flagComment(String commentId, String comment, final ReturnBlock<BaseComment> handler);
    void addSentimentArticle(String articleId, float sentimentFloat, final ReturnBlock<BaseSentiment> handler);

}
