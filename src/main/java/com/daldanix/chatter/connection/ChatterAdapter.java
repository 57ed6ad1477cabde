/*
 * ChatterConnectionFactory hands this adapter to Spring Social, which calls it on a
 * ChatterServerApi to test a connection, set connection values and fetch a profile; every answer
 * here is given without calling the API.
 */
package com.daldanix.chatter.connection;

import org.springframework.social.connect.ApiAdapter;
import org.springframework.social.connect.ConnectionValues;
import org.springframework.social.connect.UserProfile;

/**
 * Chatter ApiAdapter implementation.
 */
public class ChatterAdapter implements ApiAdapter<ChatterServerApi> {

	/**
	 * Always reports the API as working, so connection tests never fail here.
	 */
	@Override
	public boolean test(ChatterServerApi api) {
		return true;
	}

	/**
     * {@inheritDoc}
     */
    @Override
    public void setConnectionValues(ChatterServerApi api, ConnectionValues values) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserProfile fetchUserProfile(ChatterServerApi api) {
        // Callers get null instead of a profile and have to allow for it.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateStatus(ChatterServerApi api, String message) {

    }

}
