/*
 * Holds one DeleteArticleRequestParam as a single object to hand to the delete-article task. It is
 * set in the constructor and can be replaced through the setter.
 */
package com.daldanix.beem.model;

public class DeleteArticleAsyncTaskParam {

	private DeleteArticleRequestParam deleteArticleRequestParam;

	public DeleteArticleAsyncTaskParam(
			DeleteArticleRequestParam deleteArticleRequestParam) {

		this.deleteArticleRequestParam = deleteArticleRequestParam;
	}

	public DeleteArticleRequestParam getDeleteArticleRequestParam() {

		return deleteArticleRequestParam;
	}

	public void setDeleteArticleRequestParam(
			DeleteArticleRequestParam deleteArticleRequestParam) {

		this.deleteArticleRequestParam = deleteArticleRequestParam;
	}

}
