/*
 * Common holder that the request parameter classes extend. It keeps the user, company, session,
 * access token and timestamp values, written through the IBaseRequestParam setters. It also has
 * public fields for the target external system and base URL.
 */
package com.daldanix.beem.model;

public class BaseRequestParam implements IBaseRequestParam {
	/**
	 * These two are public fields set and read directly, with no accessors.
	 */
	public ExternalSystem baseSystem;
	public String baseUrl;

	private Long userId;
	private String companyId;
	private Long sessionId;
	private String accessToken;
	private Long timestamp;

	public Long getUserId() {
		return userId;
	}

	@Override
	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getCompanyId() {
		return companyId;
	}

	@Override
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public Long getSessionId() {
		return sessionId;
	}

	@Override
	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	@Override
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Leaves out the access token and both public fields.
	 */
	@Override
	public String toString() {
		return "BaseRequestParam [userId=" + userId + ", companyId="
				+ companyId + ", sessionId=" + sessionId + ", timestamp="
				+ timestamp + "]";
	}

	public Long getTimestamp() {
		return timestamp;
	}

	@Override
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
}
