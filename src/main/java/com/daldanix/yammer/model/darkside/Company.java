/*
 * Holds one network's id, names and links as Jackson reads them, plus two values that other code
 * sets: a raw map of the network's token entry and the list of group details. getAuthToken reads
 * the token out of that map.
 */
package com.daldanix.yammer.model.darkside;

import java.util.ArrayList;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A Yammer network from networks/current.json. After login its token entry from
 * oauth/tokens.json is attached as authInfo (left out of toString, as it holds the token), and
 * fetchLoginData attaches the user's groups.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Company {

    private String id;

    private String name;

    private String permalink;

    /**
     * The underscore in web_url stays because the bean property name has to equal the JSON key for
     * Jackson to fill it.
     */
    private String web_url;

    /**
     * This is a raw Map, so its values come back as Object. getAuthToken relies on the "token"
     * value being a String.
     */
    private Map authInfo;

    /**
     * Stays null until setGroups is called. toString prints it through each GroupDetails' own
     * toString.
     */
    private ArrayList<GroupDetails> groups;

    /**
     * @return the id
     */
    public String getId() {
        return this.id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the permalink
     */
    public String getPermalink() {
        return this.permalink;
    }

    /**
     * @param permalink the permalink to set
     */
    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    /**
     * @return the web_url
     */
    public String getWeb_url() {
        return this.web_url;
    }

    /**
     * @param web_url the web_url to set
     */
    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    /**
     * @return the authInfo
     */
    public Map getAuthInfo() {
        return this.authInfo;
    }

    /**
     * @param authInfo the authInfo to set
     */
    public void setAuthInfo(Map authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * @return the groups
     */
    public ArrayList<GroupDetails> getGroups() {
        return this.groups;
    }

    /**
     * @param groups the groups to set
     */
    public void setGroups(ArrayList<GroupDetails> groups) {
        this.groups = groups;
    }

    /**
     * @return the network's access token from its oauth/tokens.json entry, or null before one
     *         is attached
     */
    public String getAuthToken() {
        // A map with no "token" key also gives null, because get returns null for a missing key.
        return this.authInfo == null ? null : (String) this.authInfo.get("token");
    }

    @Override
    public String toString() {
        return "Company [id=" + this.id + ", name=" + this.name + ", permalink=" + this.permalink
                + ", web_url=" + this.web_url + ", groups=" + this.groups + "]";
    }

}
