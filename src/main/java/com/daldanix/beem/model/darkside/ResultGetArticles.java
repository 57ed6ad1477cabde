/*
 * Wraps the ArticleArray object under result_get_articles in a JSON reply, so that key maps to a
 * class rather than to a Java array. Other top-level keys are ignored.
 */
package com.daldanix.beem.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultGetArticles {

	private ArticleArray result_get_articles;

	public ArticleArray getResult_get_articles() {
		return result_get_articles;
	}

	public void setResult_get_articles(ArticleArray result_get_articles) {
		this.result_get_articles = result_get_articles;
	}

	@Override
	public String toString() {
		return "ResultGetArticles [result_get_articles=" + result_get_articles
				+ "]";
	}
	
	
	
}
