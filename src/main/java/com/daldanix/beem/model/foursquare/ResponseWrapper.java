/*
 * The reply body binds here first, and its response object is bound in turn to a Response.
 */
package com.daldanix.beem.model.foursquare;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
 "meta": [object] - status code of the call, skipped
 "response": [object] - the venues found
 */

/**
 * Top level of a Foursquare venues/search reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseWrapper {

	/**
	 * Null when the reply has no response object.
	 */
	private Response response;

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	@Override
	public String toString() {
		return "ResponseWrapper [response=" + response + "]";
	}

}
