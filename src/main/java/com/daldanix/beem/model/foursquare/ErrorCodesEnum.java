/*
 * Enumerates error codes; BAD_REQUEST is the only constant defined.
 */
package com.daldanix.beem.model.foursquare;

public enum ErrorCodesEnum {
    BAD_REQUEST
}
