package com.daldanix.beem.model;

/**
 * Passed through to the Beem server unchanged; only the base fields are sent.
 */
public class AddSocialNetworkRequestParam extends BaseRequestParam {

}
