/*
 * The back-end systems a request can target, stored in BaseRequestParam.baseSystem.
 */
package com.daldanix.beem.model;

public enum ExternalSystem {
	Beem, Chatter, Yammer
}
