/*
 * Carries app colour settings that Jackson fills through the bean setters: three colour strings
 * named pos, mid and neg, and a logo map from string keys to string values.
 */
package com.daldanix.beem.model.darkside;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of failing the read, so extra fields in the input do
 * not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppCustomisation {

	private String colour_pos;
	private String colour_mid;
	private String colour_neg;
	private Map<String, String> logo;

	public String getColour_pos() {
		return colour_pos;
	}

	public void setColour_pos(String colour_pos) {
		this.colour_pos = colour_pos;
	}

	public String getColour_mid() {
		return colour_mid;
	}

	public void setColour_mid(String colour_mid) {
		this.colour_mid = colour_mid;
	}

	public String getColour_neg() {
		return colour_neg;
	}

	public void setColour_neg(String colour_neg) {
		this.colour_neg = colour_neg;
	}

	public Map<String, String> getLogo() {
		return logo;
	}

	public void setLogo(Map<String, String> logo) {
		this.logo = logo;
	}

	@Override
	public String toString() {
		return "AppCustomisation [colour_pos=" + colour_pos + ", colour_mid="
				+ colour_mid + ", colour_neg=" + colour_neg + ", logo=" + logo
				+ "]";
	}

}
