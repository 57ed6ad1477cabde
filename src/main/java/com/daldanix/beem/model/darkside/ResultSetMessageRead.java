/*
 * Wraps the flag under result_set_message_read in a JSON reply, with unknown top-level keys
 * skipped.
 */
package com.daldanix.beem.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultSetMessageRead {

	/**
	 * This is a boxed Boolean, so it stays null when the key is absent or null, which is distinct
	 * from false.
	 */
	private Boolean result_set_message_read;

	@Override
	public String toString() {
		return "ResultSetMessageRead [result_set_message_read="
				+ result_set_message_read + "]";
	}

	public Boolean getResult_set_message_read() {
		return result_set_message_read;
	}

	public void setResult_set_message_read(Boolean result_set_message_read) {
		this.result_set_message_read = result_set_message_read;
	}
	
	
	
	
}
