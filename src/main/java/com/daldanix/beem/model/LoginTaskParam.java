/*
 * Bundles the screen width and the three server API clients (Beem, Chatter and Yammer) into one
 * object for the login task. Every value is set in the constructor and can be replaced through its
 * setter.
 */
package com.daldanix.beem.model;

import com.daldanix.beem.connection.BeemServerApi;
import com.daldanix.chatter.connection.ChatterServerApi;
import com.daldanix.yammer.connection.YammerServerApi;

public class LoginTaskParam {

	private int screenWidth;
	private BeemServerApi beemServerApi;
	private YammerServerApi yammerServerApi;
	private ChatterServerApi chatterServerApi;

	/**
	 * Parameter order is Chatter before Yammer, unlike the field order. Both types are distinct,
	 * so a swapped call does not compile, but callers must follow this order.
	 */
	public LoginTaskParam(int screenWidth, BeemServerApi beemServerApi,
			ChatterServerApi chatterServerApi, YammerServerApi yammerServerApi) {

		this.screenWidth = screenWidth;
		this.beemServerApi = beemServerApi;
		this.yammerServerApi = yammerServerApi;
		this.chatterServerApi = chatterServerApi;
	}

	public int getScreenWidth() {

		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {

		this.screenWidth = screenWidth;
	}

	public BeemServerApi getBeemServerApi() {

		return beemServerApi;
	}

	public void setBeemServerApi(BeemServerApi beemServerApi) {

		this.beemServerApi = beemServerApi;
	}

	public ChatterServerApi getChatterServerApi() {

		return chatterServerApi;
	}

	public void setChatterServerApi(ChatterServerApi chatterServerApi) {

		this.chatterServerApi = chatterServerApi;
	}

	public YammerServerApi getYammerServerApi() {

		return yammerServerApi;
	}

	public void setYammerServerApi(YammerServerApi yammerServerApi) {

		this.yammerServerApi = yammerServerApi;
	}

}
