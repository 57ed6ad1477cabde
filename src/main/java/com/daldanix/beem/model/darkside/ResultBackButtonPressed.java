/*
 * Holds the reply sent when the back button is pressed. The mapper sets the one array field
 * through its setter and skips unknown keys.
 */
package com.daldanix.beem.model.darkside;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
 Example 1: {"result_back_button_pressed": "true"}
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultBackButtonPressed {
	/**
	 * Stays null until it is set.
	 */
	private Object[] result_back_button_pressed;

	/** @return the result_back_button_pressed */
	public Object[] getResult_back_button_pressed() {
		return result_back_button_pressed;
	}

	/**
	 * @param result_back_button_pressed
	 *            the result_back_button_pressed to set
	 */
	public void setResult_back_button_pressed(
			Object[] result_back_button_pressed) {
		this.result_back_button_pressed = result_back_button_pressed;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The label repeats the word "Result", so log searches must match
		// ResultResultBackButtonPressed.
		return "ResultResultBackButtonPressed [result_back_button_pressed="
				+ Arrays.toString(result_back_button_pressed) + "]";
	}

}
