/*
 * Immutable message and recipient, both fixed at construction.
 */
package com.daldanix.beem.model;

/**
 * A private message to one recipient. The message is URL-encoded (UTF-8) by the sender; the
 * clients decode it before sending.
 */
public class SendPrivateMessageRequestParam extends BaseRequestParam {

	/**
	 * Held still encoded, so getMessage and toString both give the encoded form, not the text the
	 * user typed.
	 */
	private String message;
	private String recipientId;

	public SendPrivateMessageRequestParam(String message, String recipientId) {

		super();
		this.message = message;
		this.recipientId = recipientId;
	}

	public String getMessage() {
		return message;
	}

	public String getRecipientId() {
		return recipientId;
	}

	@Override
	public String toString() {

		return "SendPrivateMessageRequestParam [message=" + message
				+ ", recipientId=" + recipientId + "]";
	}

}
