/*
 * Jackson binds each snake_case key through the setter of the same name and skips unknown keys.
 * The ids are Long objects, so an absent key leaves null, distinct from the article id 0 that
 * opens no article.
 */
package com.daldanix.beem.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
 "message_id": [integer]
 "article_id": [integer] - 0 when the message opens no article
 "message": [string]
 */

/**
 * An in-app message, from the login data's "messages" array or from a push notification.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message {

	private Long message_id;
	private Long article_id;
	private String message;

	public Long getMessage_id() {
		return message_id;
	}

	public void setMessage_id(Long message_id) {
		this.message_id = message_id;
	}

	public Long getArticle_id() {
		return article_id;
	}

	public void setArticle_id(Long article_id) {
		this.article_id = article_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "Message [message_id=" + message_id + ", article_id="
				+ article_id + ", message=" + message + "]";
	}

}
