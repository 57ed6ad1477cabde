/*
 * Holds one position fixed at construction; both arguments are plain doubles, so swapping them
 * compiles but searches somewhere else.
 */
package com.daldanix.beem.model;

/**
 * A position to find venues near. Longitude comes first, as in BeemFoursquareClientApi.getVenues.
 */
public class GetFoursquareVenuesTaskParam {

	private double lon;
	private double lat;

	public GetFoursquareVenuesTaskParam(double lon, double lat) {

		this.lon = lon;
		this.lat = lat;
	}

	public double getLon() {

		return lon;
	}

	public double getLat() {

		return lat;
	}

}
