/*
 * Setter-only contract for the common request fields, implemented by BaseRequestParam.
 */
package com.daldanix.beem.model;

public interface IBaseRequestParam {

	public void setAccessToken(String accessToken);

	public void setSessionId(Long sessionId);

	public void setCompanyId(String companyId);

	public void setTimestamp(Long timestamp);

	public void setUserId(Long userId);

}
