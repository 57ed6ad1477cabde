/*
 * A mutable holder for one venue list; setVenues keeps the list it is given, not a copy.
 */
package com.daldanix.beem.model;

import com.daldanix.beem.model.foursquare.Venue;

import java.util.List;

/**
 * Holds the venues found, null until setVenues is called.
 */
public class GetFoursquareVenuesTaskResult {

	private List<Venue> venues;

	public List<Venue> getVenues() {

		return venues;
	}

	public void setVenues(List<Venue> venues) {

		this.venues = venues;
	}

}
