/*
 * Holds the reply to an add-community-article request. A JSON mapper fills its single field
 * through the setter, and any other keys in the reply are ignored because of the class annotation.
 */
package com.daldanix.beem.model.darkside;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
 "result_add_community_article": "false",

 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultAddCommunityArticle {

	/**
	 * @return the result_add_community_article
	 */
	public Object[] getResult_add_community_article() {
		return result_add_community_article;
	}

	/**
	 * @param result_add_community_article
	 *            the result_add_community_article to set
	 */
	public void setResult_add_community_article(
			Object[] result_add_community_article) {
		this.result_add_community_article = result_add_community_article;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Arrays.toString lists each element, or prints "null" when no value has been set.
		return "ResultAddCommunityArticle [result_add_community_article="
				+ Arrays.toString(result_add_community_article) + "]";
	}

	/**
	 * Although it is declared last, the mapper binds it by the setter and getter names, so its
	 * place in the class does not matter.
	 */
	private Object[] result_add_community_article;
	


}
