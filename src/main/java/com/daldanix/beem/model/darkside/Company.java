package com.daldanix.beem.model.darkside;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
 "company_id": [string]: unique identifier for this company
 "company_name": [string]: human readable company name
 "yammer_network_id": [string] - The yammer network ID for this company
 "yammer_name": [string]: name of the yammer network this company refers to
 "yammer_client_id": [string]: Yammer web client id
 "yammer_client_secret": [string]: Yammer web client secret
 "default_company": [boolean]: If this company is the 'default' company
 "chatter_network_id": [string] - an ID used to distinguish companies using
 Chatter
 
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Company {
	/**
	 * Fields are bound by name from the JSON keys listed above. Keys not listed here are dropped
	 * because of ignoreUnknown.
	 */
	private String company_id;
	private String company_name;
	private String yammer_client_id;
	private String yammer_client_secret;
	private String yammer_name;
	/**
	 * This is a Boolean object, so it is null when the key is absent. Unboxing it without a check
	 * throws.
	 */
	private Boolean default_company;
	private String yammer_network_id;
	private String chatter_network_id;
	/**
	 * This is a raw, public list and stays null until it is set. It is read only through
	 * hasLanguage, which guards against null.
	 */
	public  ArrayList languages;

	
	/** @return the company_id */
	public String getCompany_id() {
		return company_id;
	}

	/**
	 * @param company_id
	 *            the company_id to set
	 */
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	/**
	 * @param company_name
	 *            the company_name to set
	 */
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	/** @return the company_name */
	public String getCompany_name() {
		return company_name;
	}

	/**
	 * @param yammer_network_id
	 *            the yammer_network_id to set
	 */
	public void setYammer_network_id(String yammer_network_id) {
		this.yammer_network_id = yammer_network_id;
	}

	/** @return the yammer_network_id */
	public String getYammer_network_id() {
		return yammer_network_id;
	}

	/**
	 * @param yammer_name
	 *            the yammer_name to set
	 */
	public void setYammer_name(String yammer_name) {
		this.yammer_name = yammer_name;
	}

	/** @return the yammer_name */
	public String getYammer_name() {
		return yammer_name;
	}

	/**
	 * @param yammer_client_id
	 *            the yammer_client_id to set
	 */
	public void setYammer_client_id(String yammer_client_id) {
		this.yammer_client_id = yammer_client_id;
	}

	/** @return the yammer_client_id */
	public String getYammer_client_id() {
		return yammer_client_id;
	}

	/**
	 * @param yammer_client_secret
	 *            the yammer_client_secret to set
	 */
	public void setYammer_client_secret(String yammer_client_secret) {
		this.yammer_client_secret = yammer_client_secret;
	}

	/** @return the yammer_client_secret */
	public String getYammer_client_secret() {
		return yammer_client_secret;
	}

	/**
	 * @param default_company
	 *            the default_company to set
	 */
	public void setDefault_company(Boolean default_company) {
		this.default_company = default_company;
	}

	/** @return the default_company */
	public Boolean getDefault_company() {
		return default_company;
	}

	/**
	 * @param chatter_network_id
	 *            the chatter_network_id to set
	 */
	public void setChatter_network_id(String chatter_network_id) {
		this.chatter_network_id = chatter_network_id;
	}

	/** @return the chatter_network_id */
	public String getChatter_network_id() {
		return chatter_network_id;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up here.
	 */
	public void setLanguages(ArrayList languages) {
		this.languages = languages;
	}

	/**
	 * Returns false when languages was never set. contains matches with equals, so case counts:
	 * with ["en","fr"], "fr" is found but "FR" is not.
	 */
	public boolean hasLanguage(String language) {
		return this.languages != null && this.languages.contains(language);
	}

}
