package com.daldanix.chatter.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are ignored. There is no NON_NULL rule here, so null counts are written
 * out as null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatterActivity {
    /**
     * Long wrappers keep a missing count as null. Callers converting with intValue check for null
     * first, as UserDetails does for commentCount.
     */
    private Long commentCount;

    private Long commentReceivedCount;

    private Long likeReceivedCount;

    private Long postCount;

    /**
     * @return the commentCount
     */
    public Long getCommentCount() {
        return this.commentCount;
    }

    /**
     * @param commentCount the commentCount to set
     */
    public void setCommentCount(Long commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * @return the commentReceivedCount
     */
    public Long getCommentReceivedCount() {
        return this.commentReceivedCount;
    }

    /**
     * @param commentReceivedCount the commentReceivedCount to set
     */
    public void setCommentReceivedCount(Long commentReceivedCount) {
        this.commentReceivedCount = commentReceivedCount;
    }

    /**
     * @return the likeReceivedCount
     */
    public Long getLikeReceivedCount() {
        return this.likeReceivedCount;
    }

    /**
     * @param likeReceivedCount the likeReceivedCount to set
     */
    public void setLikeReceivedCount(Long likeReceivedCount) {
        this.likeReceivedCount = likeReceivedCount;
    }

    /**
     * @return the postCount
     */
    public Long getPostCount() {
        return this.postCount;
    }

    /**
     * @param postCount the postCount to set
     */
    public void setPostCount(Long postCount) {
        this.postCount = postCount;
    }

    @Override
    public String toString() {
        return "ChatterActivity [commentCount=" + commentCount + ", commentReceivedCount=" + commentReceivedCount
                + ", likeReceivedCount=" + likeReceivedCount + ", postCount=" + postCount + "]";
    }

}
