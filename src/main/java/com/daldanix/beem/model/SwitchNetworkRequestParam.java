/*
 * Request to switch to another company. It carries the target company id and the BeemServerApi to
 * use, beside the inherited current companyId. With no constructor of its own, both fields are
 * null until set.
 */
package com.daldanix.beem.model;

import com.daldanix.beem.connection.BeemServerApi;

public class SwitchNetworkRequestParam extends BaseRequestParam {

	private BeemServerApi beemServerApi;
	private String newCompanyId;

	public BeemServerApi getBeemServerApi() {
		return beemServerApi;
	}

	public void setBeemServerApi(BeemServerApi beemServerApi) {
		this.beemServerApi = beemServerApi;
	}

	public void setNewCompanyId(String newCompanyId) {
		this.newCompanyId = newCompanyId;
	}

	public String getNewCompanyId() {
		return newCompanyId;
	}

}
