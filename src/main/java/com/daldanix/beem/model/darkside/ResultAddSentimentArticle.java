/*
 * Holds the reply to an add-sentiment-article request. Jackson fills the one array field through
 * its setter and drops unknown keys, so a reply with extra properties still maps.
 */
package com.daldanix.beem.model.darkside;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
 {"result_add_sentiment_article":"true"}
 Response returned from add_sentiment_article call
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultAddSentimentArticle {

	/**
	 * Stays null until the mapper or a caller sets it.
	 */
	private Object[] result_add_sentiment_article;

	/**
	 * @return the result_add_sentiment_article
	 */
	public Object[] getResult_add_sentiment_article() {
		return result_add_sentiment_article;
	}

	/**
	 * @param result_add_sentiment_article
	 *            the result_add_sentiment_article to set
	 */
	public void setResult_add_sentiment_article(
			Object[] result_add_sentiment_article) {
		this.result_add_sentiment_article = result_add_sentiment_article;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The printed label is AddSentimentArticleResult rather than the class name, so search
		// logs for that text.
		return "AddSentimentArticleResult [result_add_sentiment_article="
				+ Arrays.toString(result_add_sentiment_article) + "]";
	}

}
