/*
 * Contract for the app's Twitter operations, each returning a RequestResult code. Call login
 * before doLogin, then pass doLogin's token to getUser.
 */
package com.daldanix.beem.twitter;

import com.daldanix.beem.model.RequestResult;

import twitter4j.Status;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public interface BeemTwitterClientApi {


	RequestResult<RequestToken> login();

	RequestResult<Status> getStatus(Long statusId);
	
	RequestResult<Status> retweetStatus(Long statusId);

	RequestResult<AccessToken> doLogin(RequestToken requestToken);

	RequestResult<User> getUser(AccessToken accessToken);



}
