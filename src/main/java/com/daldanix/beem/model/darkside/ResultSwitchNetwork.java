/*
 * Keeps the value under result_set_company_override as a plain Object, so Jackson stores whatever
 * JSON arrives as maps, lists or scalar values.
 */
package com.daldanix.beem.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultSwitchNetwork {

	private Object result_set_company_override;

	public Object getResult_set_company_override() {
		return result_set_company_override;
	}

	public void setResult_set_company_override(Object result_set_company_override) {
		this.result_set_company_override = result_set_company_override;
	}

	
	
	
}
