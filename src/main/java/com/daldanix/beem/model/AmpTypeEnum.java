/*
 * Tells whether a shared item is a message or an article, for AmpShareRequestParam.
 */
package com.daldanix.beem.model;

public enum AmpTypeEnum {
	message, article
}
