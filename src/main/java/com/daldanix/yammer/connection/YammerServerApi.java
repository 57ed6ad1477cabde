package com.daldanix.yammer.connection;

import com.daldanix.beem.connection.BeemServerApi;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.model.darkside.User;
import com.daldanix.yammer.model.darkside.Company;

/**
 * Interface specifying a subset of Yammer's REST API operations.
 * Implemented by YammerTemplate.
 */

public interface YammerServerApi extends BeemServerApi {

    void saveAccessToken();

	/**
	 * Unlike login(String), this returns its outcome wrapped in a RequestResult.
	 */
	RequestResult<LoginData> fetchLoginData();

    User getUser();

    void login(String email);

	boolean hasNetwork(String networkName);

	Company getCurrentNetwork();

}
