/*
 * Adapts a YammerServerApi to Spring Social's ApiAdapter contract for connections. Its test treats
 * every API instance as usable, and its fetchUserProfile yields no profile.
 */
package com.daldanix.yammer.connection;

import org.springframework.social.connect.ApiAdapter;
import org.springframework.social.connect.ConnectionValues;
import org.springframework.social.connect.UserProfile;

/**
 * Yammer ApiAdapter implementation.
 */
public class YammerAdapter implements ApiAdapter<YammerServerApi> {
	
	@Override
	public boolean test(YammerServerApi api) {
		// Reports the binding as working without any request to Yammer, so connection tests never
		// fail here.
		return true;
	}
	
	/**
     * {@inheritDoc}
     */
    @Override
    public void setConnectionValues(YammerServerApi api, ConnectionValues values) {
    
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserProfile fetchUserProfile(YammerServerApi api) {
        // Callers receive no UserProfile, so code that uses the result must handle null.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateStatus(YammerServerApi api, String message) {
       
    }

}
