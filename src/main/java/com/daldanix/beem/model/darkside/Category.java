/*
 * Models a feed category that sorts by name, gives its name as the Chip text, and can form a tree
 * through subcategories and parent links. setSubcategories wires each child's parent to this
 * category before storing the array. By default a category is Beem in both external system and
 * category type, not hidden, and has feedback and isMine false.
 */
package com.daldanix.beem.model.darkside;

import com.plumillonforge.android.chipview.Chip;
import com.daldanix.base.BaseDataObject;
import com.daldanix.beem.model.CategoryType;
import com.daldanix.beem.model.ExternalSystem;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Category extends BaseDataObject  implements Comparable<Category>, Chip {
    protected String category_id;
    protected String category_name;
    protected String fetchPostsUrl;
    private String image_url;
    public Integer core;
    public boolean feedback = false;
    public boolean isMine = false;
    private Category parent = null;
    /**
     * Children point back to this category through parent, which setSubcategories sets. JSON
     * leaves parent out, so a category and its children are written once.
     */
    private Category[] subcategories = null;
    public boolean beem_it_enabled;
    public boolean search_enabled;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }
    private boolean hidden = false;


    public boolean getHidden()
    {
        return hidden;
    }
    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public Category[] getSubcategories()
    {
        return subcategories;
    }

    /**
     * Each child's parent is set before the array is stored. A null array clears subcategories
     * without touching former children, whose parent still points here, and a null element throws
     * NullPointerException.
     */
    public void setSubcategories(Category[] subcategories)
    {
        if (subcategories != null) {
            for (Category c : subcategories) {
                c.setParent(this);
            }
        }
        this.subcategories = subcategories;
    }

    @JsonIgnore
    public Category getParent() { return parent; }

    public void setParent(Category value) { parent = value; }

    /**
     * Defaults to Beem. When this category is the current one in AppCache, Article.setUpvoted uses
     * this value to choose the server API.
     */
    protected ExternalSystem externalSystem = ExternalSystem.Beem;

    private CategoryType categoryType = CategoryType.Beem;

    private String webUrl;


    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
    @Override
    public String toString() {
        return "Category [category_id=" + category_id + ", category_name="
                + category_name + ", image_url=" + image_url
                + ", externalSystem=" + externalSystem + "]";
    }

    public ExternalSystem getExternalSystem() {
        return externalSystem;
    }

    public void setExternalSystem(ExternalSystem externalSystem) {
        this.externalSystem = externalSystem;
    }
    public CategoryType getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(CategoryType categoryType) {
        this.categoryType = categoryType;
    }

    public String getFetchPostsUrl() {
        return fetchPostsUrl;
    }

    public void setFetchPostsUrl(String fetchPostsUrl) {
        this.fetchPostsUrl = fetchPostsUrl;
    }



    /**
     * Compares names ignoring case, so "apple" sorts before "Banana" and "abc" against "ABC" gives
     * 0. A null name on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Category another) {
        return this.category_name.compareToIgnoreCase(another.category_name);
    }

    public Integer getCore() {
        return core;
    }

    public void setCore(Integer core) {
        this.core = core;
    }

    public void setFeedback(boolean feedback) {
        this.feedback = feedback;
    }
    public boolean isFeedback() {
        return this.feedback;
    }

    @Override
    public String getText(){
        return this.getCategory_name();
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

}
