/*
 * Jackson builds one of these per element of the venues array, binding id, name and the nested
 * location object; the same object then serves as a chip, with getText handing the chip its label.
 */
package com.daldanix.beem.model.foursquare;

import com.plumillonforge.android.chipview.Chip;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
 "id": [string]
 "name": [string]
 "location": [object] - address, city and distance in metres from the searched point
 */

/**
 * A Foursquare venue. It is shown as a chip in the compose screen, with its name as the text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Venue implements Chip {

	private String id;
	private String name;
	/**
	 * Null when the venue entry has no location.
	 */
	private VenueLocation location;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public VenueLocation getLocation() {
		return location;
	}

	public void setLocation(VenueLocation location) {
		this.location = location;
	}

	@Override
	public String getText() {
		// A nameless venue gives a null label.
		return name;
	}

	@Override
	public String toString() {
		return "Venue [id=" + id + ", name=" + name + ", location=" + location
				+ "]";
	}

}
