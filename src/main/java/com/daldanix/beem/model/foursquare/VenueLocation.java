/*
 * Jackson binds the nested location object of a venue here, field by field through the setters,
 * and unknown location keys are dropped.
 */
package com.daldanix.beem.model.foursquare;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
 "address": [string]
 "city": [string]
 "distance": [integer] - metres from the searched point
 */

/**
 * Where a venue is. Any of the values may be missing, and then stays null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VenueLocation {

	private String address;
	private String city;
	/**
	 * A boxed Integer so that an absent distance is null rather than 0 metres; unboxing it into an
	 * int without a check throws.
	 */
	private Integer distance;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Integer getDistance() {
		return distance;
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
	}

	@Override
	public String toString() {
		return "VenueLocation [address=" + address + ", city=" + city
				+ ", distance=" + distance + "]";
	}

}
