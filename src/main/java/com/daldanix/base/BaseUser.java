/*
 * Holds a user's id, name, job title and avatar URL in protected fields that subclasses fill in.
 * This class only exposes getters for them.
 */
package com.daldanix.base;

public class BaseUser {

    protected String base_id;
    protected String base_name;
    protected String base_job_title;
    protected String base_avatar_url;

    public String getBaseName() {
        return base_name;
    }

    public String getBaseJobTitle() {
        return base_job_title;
    }

    public String getBaseAvatarUrl() {
        return base_avatar_url;
    }

    public String getBaseId() {
        return base_id;
    }

}
