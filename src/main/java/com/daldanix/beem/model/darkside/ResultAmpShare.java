/*
 * Holds the result_amp_share array from a JSON reply; any unknown keys are skipped.
 */
package com.daldanix.beem.model.darkside;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultAmpShare {

	/**
	 * Stays null until the mapper or a caller sets it.
	 */
	private Object[] result_amp_share;
	
	public Object[] getResult_amp_share() {
		return result_amp_share;
	}

	public void setResult_amp_share(Object[] result_amp_share) {
		this.result_amp_share = result_amp_share;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ResultAmpShare [result_amp_share="
				+ Arrays.toString(result_amp_share) + "]";
	}	
	
}
