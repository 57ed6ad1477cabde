/*
 * Models a feed article summary, filled either by Jackson through its setters or by fromDict from
 * a raw map. fromDict reads each entry by key, turns numeric has_read and has_voted values into
 * booleans, and builds one Thumbnail for each entry of the thumbnails map. setUpvoted sends a
 * sentiment through the server API chosen for the current category in AppCache and then updates
 * the local vote flag. getUpvoted and getHas_voted report that flag as false until it is set.
 */
package com.daldanix.beem.model.darkside;

import com.daldanix.base.BaseDataObject;
import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.connection.BeemServerApi;
import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.utils.Utils;
import com.daldanix.chatter.model.darkside.Attachment;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Article extends BaseDataObject {
    private String pic_url;
    private String article_id;
    private String image_url;
    private Number feed_source_id;
    private String author;
    private Integer article_type;
    private String heading;
    private Number sentiment_rating;
    private Integer positive_sentiment;
    private Integer negative_sentiment;
    private Number current_reading;
    private Number popularity;
    private Number comment_count;
    private Number publish_timestamp;
    private Boolean has_read;
    private Boolean has_voted;
    private Attachment attachment;
    private Map<String, Thumbnail> thumbnails;
    /**
     * Defaults to Beem, and neither fromDict nor setUpvoted changes it.
     */
    private ExternalSystem system = ExternalSystem.Beem;

    public Object source;
	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public Number getFeed_source_id() {
        return feed_source_id;
    }

    public void setFeed_source_id(Number feed_source_id) {
        this.feed_source_id = feed_source_id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Integer getArticle_type() {
        return article_type;
    }

    public void setArticle_type(Integer article_type) {
        this.article_type = article_type;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        // Modifier removal runs first, and its result is then cut to at most 80 characters: a
        // 100-character heading keeps its first 80 and a 30-character one stays whole. If the
        // result is null, null is stored.
        heading = Utils.RemoveFitzpatrickModifiers(heading);
        this.heading = heading == null ? null : heading.substring(0, Math.min(80, heading.length()));
    }

    public Number getSentiment_rating() {
        return sentiment_rating;
    }

    public void setSentiment_rating(Number sentiment_rating) {
        this.sentiment_rating = sentiment_rating;
    }

    public Integer getPositive_sentiment() {
        return positive_sentiment;
    }

    public void setPositive_sentiment(Integer positive_sentiment) {
        this.positive_sentiment = positive_sentiment;
    }

    public Integer getNegative_sentiment() {
        return negative_sentiment;
    }

    public void setNegative_sentiment(Integer negative_sentiment) {
        this.negative_sentiment = negative_sentiment;
    }

    public Number getCurrent_reading() {
        return current_reading;
    }

    public void setCurrent_reading(Number current_reading) {
        this.current_reading = current_reading;
    }

    public Number getPopularity() {
        return popularity;
    }

    public void setPopularity(Number popularity) {
        this.popularity = popularity;
    }

    public Number getComment_count() {
        return comment_count;
    }

    public void setComment_count(Number comment_count) {
        this.comment_count = comment_count;
    }

    public Number getPublish_timestamp() {
        return publish_timestamp;
    }

    public void setPublish_timestamp(Number publish_timestamp) {
        this.publish_timestamp = publish_timestamp;
    }

    public Boolean getHas_read() {
        return has_read;
    }

    public void setHas_read(Boolean has_read) {
        this.has_read = has_read;
    }

    public Boolean getHas_voted() {
        // An unset flag reads as false, so callers never get null here even though fromDict can
        // store null.
        return this.has_voted == null ? false : this.has_voted;
    }

    public void setHas_voted(Boolean has_voted) {
        this.has_voted = has_voted;
    }

    public Map<String, Thumbnail> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(Map<String, Thumbnail> thumbnails) {
        this.thumbnails = thumbnails;
    }

    @Override
    public String toString() {
        return "Article [" +
                "article_id=" + article_id +
                ", image_url=" + image_url +
                ", feed_source_id=" + feed_source_id +
                ", author=" + author +
                ", article_type=" + article_type +
                ", heading=" + heading +
                ", sentiment_rating=" + sentiment_rating +
                ", positive_sentiment=" + positive_sentiment +
                ", negative_sentiment=" + negative_sentiment +
                ", current_reading=" + current_reading +
                ", popularity=" + popularity +
                ", comment_count=" + comment_count +
                ", publish_timestamp=" + publish_timestamp +
                ", has_read=" + has_read +
                ", has_voted=" + has_voted +
                ", attachment=" + attachment +
                ", thumbnails=" + thumbnails +
                "]";
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public ExternalSystem getSystem() {
        return system;
    }

    public void setSystem(ExternalSystem system) {
        this.system = system;
    }

    /**
     * Reports the same value as getHas_voted, which is false when no vote flag is stored.
     */
    public boolean getUpvoted()
    {
        return this.getHas_voted();
    }
    /**
     * Sends +1 for an upvote and -1 otherwise, then sets the local flag right away. It looks at no
     * result from the call, but hands a handler that ignores it, as the Chatter and Yammer
     * templates call theirs. The API is picked from the current category's external system in
     * AppCache, not from this article's system field. Returns the value it was given.
     */
    public boolean setUpvoted(boolean value, AbstractActivity context)
    {
        BeemServerApi serverApi = context.getServerApi(AppCache
                .getInstance().getCurrentCategory()
                .getExternalSystem());
        ReturnBlock ignored = new ReturnBlock() {
            @Override
            public void success(Object returnObject) {
            }
        };

        if (value) {
            serverApi.addSentimentArticle(this.getArticle_id(), 1.0f, ignored);
            this.setHas_voted(true);
        } else {
            serverApi.addSentimentArticle(this.getArticle_id(), -1.0f, ignored);
            this.setHas_voted(false);
        }
        return value;
    }

    public void fromDict(Map it)
    {
        // article_id must be present, because calling toString on a missing entry throws
        // NullPointerException. A numeric id is stored in its string form, so 42 becomes "42".
        this.article_id = it.get("article_id").toString();
        // These plain casts need the exact types: image_url, author and pic_url must be Strings,
        // and article_type, positive_sentiment and negative_sentiment must be Integer objects, or
        // a ClassCastException is thrown. A missing key gives null.
        this.image_url = (String) it.get("image_url");
        this.feed_source_id = (Number) it.get("feed_source_id");
        this.author = (String) it.get("author");
        this.article_type = (Integer)it.get("article_type");
        // heading is assigned directly, so unlike setHeading it is neither cut to 80 characters
        // nor passed through modifier removal.
        this.heading = this.RequiredString(it,"heading");
        this.sentiment_rating = this.RequiredNumber(it, "sentiment_rating");
        this.positive_sentiment = (Integer) it.get("positive_sentiment");
        this.negative_sentiment = (Integer) it.get("negative_sentiment");
        this.current_reading = this.RequiredNumber(it, "current_reading");
        this.popularity = (Number) it.get("popularity");
        this.comment_count = this.RequiredNumber(it, "comment_count");
        this.publish_timestamp = (Number) it.get("publish_timestamp");
        // Any nonzero number counts as true: 2 gives true and 0 gives false. A missing entry leaves
        // null.
        this.has_read = it.get("has_read") == null ? null : ((Number) it.get("has_read")).intValue()!=0;
        // Follows the same nonzero rule as has_read. getHas_voted later reads a null stored here
        // as false.
        this.has_voted = it.get("has_voted") == null ? null : ((Number)it.get("has_voted")).intValue()!=0;
        this.pic_url = (String) it.get("pic_url");

        {
            // When thumbnails is absent the field keeps its previous value, and when present a new
            // map replaces it. Each key is stored by its toString, and each value must itself be a
            // map, which Thumbnail.fromDict reads.
            Map thumbs = (Map)it.get("thumbnails");
            if (thumbs != null)
            {
                this.thumbnails = new HashMap<String, Thumbnail>();
                for (Object key : thumbs.keySet()) {
                    Map dict = (Map) thumbs.get(key);
                    Thumbnail t = new Thumbnail();
                    t.fromDict(dict);
                    this.thumbnails.put(key.toString(), t);

                }

            }
        }
        return;
    }
}
