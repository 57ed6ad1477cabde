/*
 * Immutable login values set once in the constructor and read through getters; toString prints all
 * three in full.
 */
package com.daldanix.beem.model;

/**
 * Login request: the user's email, this device's id and the push registration id.
 */
public class LoginRequestParam extends BaseRequestParam {

	private String email;
	private String deviceId;
	/**
	 * Kept apart from deviceId: one names the device, the other where push messages go.
	 */
	private String regId;

	public LoginRequestParam(String email, String deviceId, String regId) {

		super();
		this.email = email;
		this.deviceId = deviceId;
		this.regId = regId;
	}

	public String getEmail() {
		return email;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getRegId() {
		return regId;
	}

	@Override
	public String toString() {

		return "LoginRequestParam [email=" + email + ", deviceId=" + deviceId
				+ ", regId=" + regId + "]";
	}

}
