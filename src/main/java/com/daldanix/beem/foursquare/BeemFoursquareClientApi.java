/*
 * Declares the single Foursquare venue lookup, taking longitude before latitude.
 */
package com.daldanix.beem.foursquare;

import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.foursquare.Venue;

import java.util.List;

public interface BeemFoursquareClientApi {
	
	RequestResult<List<Venue>> getVenues(double longitude, double latitude);
}
