/*
 * Holds one SendPrivateMessageRequestParam as a single object to hand to the send-private-message
 * task. It is set in the constructor and can be replaced through the setter.
 */
package com.daldanix.beem.model;

public class SendPrivateMessageAsynchTaskParam {

	private SendPrivateMessageRequestParam sendPrivateMessageRequestParam;

	public SendPrivateMessageAsynchTaskParam(
			SendPrivateMessageRequestParam sendPrivateMessageRequestParam) {

		this.sendPrivateMessageRequestParam = sendPrivateMessageRequestParam;
	}

	public SendPrivateMessageRequestParam getSendPrivateMessageRequestParam() {

		return sendPrivateMessageRequestParam;
	}

	public void setSendPrivateMessageRequestParam(
			SendPrivateMessageRequestParam sendPrivateMessageRequestParam) {

		this.sendPrivateMessageRequestParam = sendPrivateMessageRequestParam;
	}

}
