/*
 * Holds one DeleteCommentRequestParam as a single object to hand to the delete-comment task. It is
 * set in the constructor and can be replaced through the setter.
 */
package com.daldanix.beem.model;

public class DeleteCommentAsyncTaskParam {

	private DeleteCommentRequestParam deleteCommentRequestParam;

	public DeleteCommentAsyncTaskParam(
			DeleteCommentRequestParam deleteCommentRequestParam) {

		this.deleteCommentRequestParam = deleteCommentRequestParam;
	}

	public DeleteCommentRequestParam getDeleteCommentRequestParam() {

		return deleteCommentRequestParam;
	}

	public void setDeleteCommentRequestParam(
			DeleteCommentRequestParam deleteCommentRequestParam) {

		this.deleteCommentRequestParam = deleteCommentRequestParam;
	}

}
