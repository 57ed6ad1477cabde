/*
 * Jackson bean for one poll choice as the JSON gives it; nothing here computes or updates its
 * numbers.
 */
package com.daldanix.chatter.model.darkside;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One choice of a poll attachment and its votes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedPollChoice {

    private String id;

    /**
     * Boxed, so a missing position stays null instead of 0.
     */
    private Integer position;

    private String text;

    /**
     * Boxed like position: a missing count reads as null, and unboxing it to int would throw.
     */
    private Integer voteCount;

    /**
     * Kept as sent. It is never derived from voteCount here, so the two agree only as far as the
     * JSON made them.
     */
    private Double voteCountRatio;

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
     * @return the position
     */
    public Integer getPosition() {
        return this.position;
    }

    /**
     * @param position the position to set
     */
    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * @return the text
     */
    public String getText() {
        return this.text;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return the voteCount
     */
    public Integer getVoteCount() {
        return this.voteCount;
    }

    /**
     * @param voteCount the voteCount to set
     */
    public void setVoteCount(Integer voteCount) {
        this.voteCount = voteCount;
    }

    /**
     * @return the voteCountRatio
     */
    public Double getVoteCountRatio() {
        return this.voteCountRatio;
    }

    /**
     * @param voteCountRatio the voteCountRatio to set
     */
    public void setVoteCountRatio(Double voteCountRatio) {
        this.voteCountRatio = voteCountRatio;
    }

    @Override
    public String toString() {
        // Null boxed values print as the text null.
        return "FeedPollChoice [id=" + this.id + ", position=" + this.position + ", text=" + this.text
                + ", voteCount=" + this.voteCount + ", voteCountRatio=" + this.voteCountRatio + "]";
    }

}
