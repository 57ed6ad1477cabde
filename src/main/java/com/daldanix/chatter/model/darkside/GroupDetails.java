/*
 * Jackson bean for one Chatter group, plus a converter into the app's Category, so groups can be
 * listed like the app's own categories. Only the id, the name and the small photo carry over.
 * Description, member count, visibility and url stay on this object.
 */
package com.daldanix.chatter.model.darkside;

import com.daldanix.beem.model.darkside.Category;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A Chatter group the user belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupDetails {

    private String id;

    private String name;

    private String description;

    /**
     * Boxed Long: null when the JSON leaves it out.
     */
    private Long memberCount;

    /**
     * Kept as the raw string from the JSON; no values are checked or mapped here.
     */
    private String visibility;

    /**
     * Null when the group has no photo; toCommonModelCategory then leaves image_url unset.
     */
    private Photo photo;

    private String url;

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
     * @return the memberCount
     */
    public Long getMemberCount() {
        return this.memberCount;
    }

    /**
     * @param memberCount the memberCount to set
     */
    public void setMemberCount(Long memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * @return the visibility
     */
    public String getVisibility() {
        return this.visibility;
    }

    /**
     * @param visibility the visibility to set
     */
    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    /**
     * @return the photo
     */
    public Photo getPhoto() {
        return this.photo;
    }

    /**
     * @param photo the photo to set
     */
    public void setPhoto(Photo photo) {
        this.photo = photo;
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
     * The group as one of the app's categories: its id is the record id the group's feed is
     * fetched and posted under, and its name is the group's name. The caller sets the external
     * system and category type.
     */
    public Category toCommonModelCategory() {
        // A new Category on each call. Fields not set below stay at their defaults until the
        // caller fills them.
        Category category = new Category();
        category.setCategory_id(this.id);
        category.setCategory_name(this.name);
        if (this.photo != null) {
            // The small photo URL is the one used for the category image.
            category.setImage_url(this.photo.getSmallPhotoUrl());
        }
        return category;
    }

    @Override
    public String toString() {
        // The nested photo prints through Photo's toString.
        return "GroupDetails [id=" + this.id + ", name=" + this.name + ", description=" + this.description
                + ", memberCount=" + this.memberCount + ", visibility=" + this.visibility
                + ", photo=" + this.photo + ", url=" + this.url + "]";
    }

}
