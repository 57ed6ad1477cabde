/*
 * Holds a Yammer user's identity, names, job title, picture and group memberships as Jackson reads
 * them, and copies four of these into BaseUser's shared fields as each setter runs. Those base
 * fields are what code working with any BaseUser sees, and they change only through these setters.
 * Two sources feed the one avatar field.
 */
package com.daldanix.yammer.model.darkside;

import com.daldanix.base.BaseUser;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A Yammer user, from users/current.json or the autocomplete reply. As a BaseUser it gives
 * its id, display name, job title and picture (mugshot_url, or photo in autocomplete replies) to
 * the mention list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetails extends BaseUser {

    private String id;

    private String name;

    private String full_name;

    private String first_name;

    private String last_name;

    private String job_title;

    private String mugshot_url;

    private String photo;

    private String web_url;

    private ArrayList<GroupDetails> group_memberships;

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
        // Mirrors the id into base_id so that code holding a BaseUser sees the same id.
        this.base_id = id;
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
        // name is not mirrored. Only setFull_name sets base_name, so a user with no full_name
        // never sets it.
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
        // Mirrors full_name into base_name, the display name that BaseUser exposes.
        this.base_name = full_name;
    }

    /**
     * @return the first_name
     */
    public String getFirst_name() {
        return this.first_name;
    }

    /**
     * @param first_name the first_name to set
     */
    public void setFirst_name(String first_name) {
        // first_name and last_name are kept only here and in toString; no base field copies them.
        this.first_name = first_name;
    }

    /**
     * @return the last_name
     */
    public String getLast_name() {
        return this.last_name;
    }

    /**
     * @param last_name the last_name to set
     */
    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    /**
     * @return the job_title
     */
    public String getJob_title() {
        return this.job_title;
    }

    /**
     * @param job_title the job_title to set
     */
    public void setJob_title(String job_title) {
        this.job_title = job_title;
        // Mirrors the job title into base_job_title.
        this.base_job_title = job_title;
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
        // Both this setter and setPhoto write base_avatar_url. When a reply carries both keys, the
        // one Jackson reads last wins, which follows their order in the JSON. An explicit null in
        // either key also clears it.
        this.base_avatar_url = mugshot_url;
    }

    /**
     * @return the photo
     */
    public String getPhoto() {
        return this.photo;
    }

    /**
     * @param photo the photo to set
     */
    public void setPhoto(String photo) {
        this.photo = photo;
        this.base_avatar_url = photo;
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
     * @return the group_memberships
     */
    public ArrayList<GroupDetails> getGroup_memberships() {
        return this.group_memberships;
    }

    /**
     * @param group_memberships the group_memberships to set
     */
    public void setGroup_memberships(ArrayList<GroupDetails> group_memberships) {
        // Stored as given, so a null from the reply stays null.
        this.group_memberships = group_memberships;
    }

    @Override
    public String toString() {
        // Prints group_memberships through GroupDetails.toString, so the output grows with the
        // number of groups.
        return "UserDetails [id=" + this.id + ", name=" + this.name + ", full_name=" + this.full_name
                + ", first_name=" + this.first_name + ", last_name=" + this.last_name
                + ", job_title=" + this.job_title + ", mugshot_url=" + this.mugshot_url
                + ", photo=" + this.photo + ", web_url=" + this.web_url
                + ", group_memberships=" + this.group_memberships + "]";
    }

}
