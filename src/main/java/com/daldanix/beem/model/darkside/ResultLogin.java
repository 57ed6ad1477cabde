/*
 * Wraps the LoginData object found under result_login in a JSON reply. Jackson fills it through
 * the setter and skips unknown keys.
 */
package com.daldanix.beem.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultLogin {

	private LoginData result_login;

	public LoginData getResult_login() {
		return result_login;
	}

	public void setResult_login(LoginData result_login) {
		this.result_login = result_login;
	}

	@Override
	public String toString() {
		return "ResultLogin [result_login=" + result_login + "]";
	}
	
}
