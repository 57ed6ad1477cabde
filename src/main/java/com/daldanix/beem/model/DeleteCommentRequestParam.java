/*
 * Names the one comment to delete; its id is set once in the constructor and is only read back
 * afterwards.
 */
package com.daldanix.beem.model;

public class DeleteCommentRequestParam extends BaseRequestParam {

	private String commentId;

	public DeleteCommentRequestParam(String commentId) {

		super();
		this.commentId = commentId;
	}

	public String getCommentId() {
		return commentId;
	}

	@Override
	public String toString() {

		return "DeleteCommentRequestParam [commentId=" + commentId + "]";
	}

}
