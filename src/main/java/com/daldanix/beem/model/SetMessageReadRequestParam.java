/*
 * Holds the id of one message, fixed at construction.
 */
package com.daldanix.beem.model;

/**
 * Marks one private (in-app) message as read.
 */
public class SetMessageReadRequestParam extends BaseRequestParam {

	/**
	 * A Long object, so a null id can be passed in; toString then prints null.
	 */
	private Long privateMessageId;

	public SetMessageReadRequestParam(Long privateMessageId) {

		super();
		this.privateMessageId = privateMessageId;
	}

	public Long getPrivateMessageId() {
		return privateMessageId;
	}

	@Override
	public String toString() {

		return "SetMessageReadRequestParam [privateMessageId="
				+ privateMessageId + "]";
	}

}
