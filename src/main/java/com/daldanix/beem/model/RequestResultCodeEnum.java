/*
 * Outcome of a request: success, no network connection, timeout, or any other error.
 */
package com.daldanix.beem.model;

public enum RequestResultCodeEnum {
	Ok, NoNetworkConnection, Timeout, OtherError
}
