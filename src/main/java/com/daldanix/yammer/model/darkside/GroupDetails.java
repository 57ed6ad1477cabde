/*
 * Holds one group's identifiers, names, privacy setting and links as Jackson reads them. It
 * converts the group into the app's Category so that group feeds can be listed and fetched like
 * other categories. Only toCommonModelCategory carries logic: it reads the id, both names and the
 * mugshot URL, and builds the group's message-list URL from AppSettings.
 */
package com.daldanix.yammer.model.darkside;

import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.settings.AppSettings;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A Yammer group the user is a member of, as users/current.json lists it under
 * group_memberships.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupDetails {

    private String id;

    private String name;

    /**
     * full_name is preferred over name when the group becomes a Category. The underscored field
     * names match the JSON keys through their getters and setters.
     */
    private String full_name;

    private String description;

    /**
     * Kept as the raw string from the reply. No conversion here reads it.
     */
    private String privacy;

    private String url;

    private String web_url;

    /**
     * Becomes the Category's image URL. A null leaves the category without one.
     */
    private String mugshot_url;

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
     * @return the full_name
     */
    public String getFull_name() {
        return this.full_name;
    }

    /**
     * @param full_name the full_name to set
     */
    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the privacy
     */
    public String getPrivacy() {
        return this.privacy;
    }

    /**
     * @param privacy the privacy to set
     */
    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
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
     * @return the mugshot_url
     */
    public String getMugshot_url() {
        return this.mugshot_url;
    }

    /**
     * @param mugshot_url the mugshot_url to set
     */
    public void setMugshot_url(String mugshot_url) {
        this.mugshot_url = mugshot_url;
    }

    /**
     * The group as one of the app's categories. Its id is the group_id new posts go to, its name
     * the group's display name (its short name when there is none), and its posts are fetched
     * from the group's message list under the Yammer base URL.
     */
    public Category toCommonModelCategory() {
        Category category = new Category();
        category.setCategory_id(this.id);
        // For example, full_name "Sales Team" and name "salesteam" give "Sales Team". A missing
        // full_name falls back to "salesteam", and if both are missing the name is null.
        category.setCategory_name(this.full_name != null ? this.full_name : this.name);
        category.setImage_url(this.mugshot_url);
        category.setExternalSystem(ExternalSystem.Yammer);
        // The path is appended to the base URL with no separator, so the base has to end in a
        // slash. Group id 42 ends the URL in "api/v1/messages/in_group/42.json", and a null id
        // would put "null" there.
        category.setFetchPostsUrl(AppSettings.getYammerBaseUrl() + "api/v1/messages/in_group/" + this.id + ".json");
        return category;
    }

    @Override
    public String toString() {
        return "GroupDetails [id=" + this.id + ", name=" + this.name + ", full_name=" + this.full_name
                + ", description=" + this.description + ", privacy=" + this.privacy + ", url=" + this.url
                + ", web_url=" + this.web_url + ", mugshot_url=" + this.mugshot_url + "]";
    }

}
