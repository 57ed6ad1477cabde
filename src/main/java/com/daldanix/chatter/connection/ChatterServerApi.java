/*
 * Extends the shared BeemServerApi contract with a call to save the access token and one returning
 * a User.
 */
package com.daldanix.chatter.connection;

import com.daldanix.beem.connection.BeemServerApi;
import com.daldanix.beem.model.darkside.User;

/**
 * Interface specifying a subset of the Chatter REST API operations.
 * Implemented by ChatterTemplate.
 */
public interface ChatterServerApi extends BeemServerApi {

    void saveAccessToken();

    User getUser();

}
