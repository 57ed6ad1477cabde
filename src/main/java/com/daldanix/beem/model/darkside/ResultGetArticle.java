/*
 * Wraps the single ArticleContent object found under result_get_article in a JSON reply. Jackson
 * fills it via the setter and ignores other top-level keys.
 */
package com.daldanix.beem.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultGetArticle {
	
	private ArticleContent result_get_article;

	public ArticleContent getResult_get_article() {
		return result_get_article;
	}

	public void setResult_get_article(ArticleContent result_get_article) {
		this.result_get_article = result_get_article;
	}

	@Override
	public String toString() {
		return "ResultGetArticle [result_get_article=" + result_get_article
				+ "]";
	}

	
	
	
}
