/*
 * Jackson fills this from the inner response object of a venue search, keeping only the venues
 * array.
 */
package com.daldanix.beem.model.foursquare;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
 "venues": [array] - Array of venue objects
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Response {

	/**
	 * Null when the reply lacks venues.
	 */
	private Venue[] venues;

	public Venue[] getVenues() {
		return venues;
	}

	public void setVenues(Venue[] venues) {
		this.venues = venues;
	}

	@Override
	public String toString() {
		return "Response [venues=" + Arrays.toString(venues) + "]";
	}

}
