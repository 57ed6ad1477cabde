/*
 * Models the full content of one article. initWithDict reads a raw map through the inherited
 * Required and Optional helpers. It holds the comment count, the comments and the paragraph list
 * in locals, and only after the error check turns them into comment_count and into arrays of
 * Comment and ParagraphArray, each built by its own initWithDict. getShareLink picks a share URL
 * for a service from share_urls, with fallbacks. The other members are accessors, and setHeading
 * cuts headings to 80 characters.
 */
package com.daldanix.beem.model.darkside;

import com.daldanix.base.BaseDataObject;
import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.chatter.model.darkside.Attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticleContent extends BaseDataObject {
    private String article_id;
    private String link;
    private String image_url;
    /**
     * article_type, publish_timestamp and comment_count are primitives, so they read 0 until
     * initWithDict or a setter assigns them.
     */
    private int article_type;
    private String heading;
    private Number sentiment_rating;
    private SentimentValues sentiment_values;
    private Long feed_source_id;
    private Number positive_sentiment;
    private Number negative_sentiment;
    private String author;
    /**
     * authorFirstName and authorLastName are not filled by initWithDict; only their setters assign
     * them.
     */
    private String authorFirstName;
    private String authorLastName;
    private Number current_reading;
    private long publish_timestamp;
    private int comment_count;
    private boolean can_share_to_public;
    public Number comments_enabled;
    private boolean has_voted;
    private boolean can_delete;
    private String pic_url;
    private ParagraphArray[] paragraph_array;

	private String[] top_comment;
    private Comment[] comments;
    /**
     * Starts null. addAttachment creates the list on first use, and initWithDict never fills it.
     */
    private ArrayList<Attachment> attachments;
    private String userId;
    /**
     * Raw map taken from the input; getShareLink casts its values to String when it reads them.
     */
    private Map share_urls;

    public String language;
    public String sourceLanguage;

    /**
     * Public and defaulting to Beem; initWithDict leaves it unchanged.
     */
    public ExternalSystem system = ExternalSystem.Beem;

    /**
     * Reads every field before checking for errors, so scalar fields are already assigned even
     * when the method returns early. Optional fields fall back as follows: feed_source_id to 0,
     * comments_enabled to 1, and link, language, source_language, sentiment_values and share_urls
     * to null.
     */
    public void initWithDict(Map it)
    {
        this.article_id = this.RequiredString(it, "article_id");
        this.article_type = this.RequiredNumber(it, "article_type").intValue();
        this.author = this.RequiredString(it, "author");

        // Held in a local and copied to comment_count only after the error check, where a null
        // count becomes 0.
        Number comment_count = this.RequiredNumber(it,"comment_count");
        this.current_reading = this.RequiredNumber(it, "current_reading");
        this.feed_source_id = this.OptionalNumber(it,"feed_source_id",0).longValue();
        this.heading = this.RequiredString(it, "heading");
        this.negative_sentiment = this.RequiredNumber(it, "negative_sentiment");
        // Kept as a raw list here and turned into ParagraphArray objects only if the error check
        // passes.
        ArrayList paragraph_array = this.RequiredArray(it, "paragraph_array");
        this.positive_sentiment = this.RequiredNumber(it, "positive_sentiment");
        this.publish_timestamp = this.RequiredNumber(it, "publish_timestamp").longValue();
        this.sentiment_rating = this.RequiredNumber(it, "sentiment_rating");

        ArrayList topComment = this.RequiredArray(it,"top_comment");
        // The list is copied into a String array, so an element that is not a String makes toArray
        // throw ArrayStoreException.
        this.top_comment = topComment == null ? null : (String[]) topComment.toArray(new String[topComment.size()]);

        this.link = this.OptionalString(it,"link",null);
        Map sentiment_values = this.OptionalDictionary(it,"sentiment_values",null);
        // Only the presence of sentiment_values is kept: a new SentimentValues is created without
        // reading the map's entries, and an absent entry gives null.
        this.sentiment_values = sentiment_values == null ? null : new SentimentValues();
        this.can_share_to_public = this.RequiredBool(it, "can_share_to_public");
        this.has_voted = this.RequiredBool(it, "has_voted");
        this.can_delete = this.RequiredBool(it, "can_delete");
        this.share_urls = this.OptionalDictionary(it,"share_urls", null);
        this.image_url = this.RequiredString(it, "image_url");
        ArrayList comments = this.RequiredArray(it,"comments");

        this.language = this.OptionalString(it, "language",null);
        this.sourceLanguage = this.OptionalString(it,"source_language",null);
        this.comments_enabled = this.OptionalNumber(it,"comments_enabled",1);

        // If this check reports errors the method returns here, leaving comment_count, comments
        // and paragraph_array as they were before the call, while the fields above are already
        // assigned.
        if (this.ReturnSelfOnError(this.errors)) {
            return;
        }

        if (comment_count != null)
        {
            this.comment_count = comment_count.intValue();
        } else {
            this.comment_count = 0;
        }
        // An absent or empty list leaves comments untouched. Otherwise the array has one slot per
        // entry and j moves on for every entry, so a non-map entry leaves a null slot at its own
        // index: entries [map, "x", map] give [comment, null, comment].
        if (comments != null && comments.size() > 0)
        {
            this.comments = new Comment[comments.size()];
            int j = 0;
            for (Object entry : comments)
            {

                if ((entry instanceof Map))
                {
                    Comment c = new Comment();
                    c.initWithDict((Map)entry);

                    this.comments[j] = c;
                }
                j++;

            }
        }
        // Built by the same rule as comments, so non-map entries leave null slots in
        // paragraph_array and an empty list leaves it untouched.
        if (paragraph_array!=null && paragraph_array.size()>0)
        {
            this.paragraph_array = new ParagraphArray[paragraph_array.size()];
            int j = 0;
            for (Object entry : paragraph_array)
            {
                if (entry instanceof Map)
                {
                    ParagraphArray c = new ParagraphArray();
                    c.initWithDict((Map)entry);
                    this.paragraph_array[j] = c;
                }
                j++;
            }
        }

        return;
    }

    public boolean canDelete()
    {
        return this.can_delete;
    }

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public String getLink() {
        return link;
    }
    /**
     * The service names twitter, facebook and linkedin are matched in any case and mapped to tw,
     * fb and li. Any other type is looked up exactly as passed. The lookup falls back first to the
     * "source" entry and then to link, which is also the answer when there are no share_urls.
     */
    public String getShareLink(String shareType) {
        // A null shareType throws NullPointerException here.
        if(shareType.equalsIgnoreCase("twitter")){
            shareType = "tw";
        }
        if(shareType.equalsIgnoreCase("facebook")){
            shareType = "fb";
        }
        if(shareType.equalsIgnoreCase("linkedin")){
            shareType = "li";
        }
        // With share_urls {tw: a, source: b}, "Twitter" gives a and "email" gives b. With
        // share_urls null, link is returned.
        String shareLink = this.share_urls == null ? null : (String) this.share_urls.get(shareType);
        if (shareLink != null )  return shareLink;

        shareLink = this.share_urls == null ? null : (String)this.share_urls.get("source");
        if (shareLink != null) return shareLink;

        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getArticle_type() {
        return article_type;
    }

    public void setArticle_type(int article_type) {
        this.article_type = article_type;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        // Keeps at most 80 characters, so 120 characters become the first 80. Unlike
        // Article.setHeading no modifiers are removed, and initWithDict assigns heading without
        // calling this setter.
        this.heading=heading == null ? null: heading.substring(0, Math.min(80, heading.length()));
    }

    public Number getSentiment_rating() {
        // A missing rating reads as the Integer 0, so callers can call intValue or doubleValue
        // without a null check.
        return sentiment_rating == null ? 0 : sentiment_rating;
    }

    public void setSentiment_rating(Number sentiment_rating) {
        this.sentiment_rating = sentiment_rating;
    }

    public Number getPositive_sentiment() {
        return positive_sentiment;
    }

    public void setPositive_sentiment(Number positive_sentiment) {
        this.positive_sentiment = positive_sentiment;
    }

    public Number getNegative_sentiment() {
        return negative_sentiment;
    }

    public void setNegative_sentiment(Number negative_sentiment) {
        this.negative_sentiment = negative_sentiment;
    }

    public Number getCurrent_reading() {
        return current_reading;
    }

    public void setCurrent_reading(Number current_reading) {
        this.current_reading = current_reading;
    }
    public SentimentValues getSentiment_values() {
        return sentiment_values;
    }

    public void setSentiment_values(SentimentValues sentiment_values) {
        this.sentiment_values = sentiment_values;
    }

    public long getPublish_timestamp() {
        return publish_timestamp;
    }

    public void setPublish_timestamp(long publish_timestamp) {
        this.publish_timestamp = publish_timestamp;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public ParagraphArray[] getParagraph_array() {
        return paragraph_array;
    }

    public void setParagraph_array(ParagraphArray[] paragraph_array) {
        this.paragraph_array = paragraph_array;
    }

    public String[] getTop_comment() {
        return top_comment;
    }
    public void setTop_comment(String[] top_comment) {
        this.top_comment = top_comment;
    }
    public Long getFeed_source_id() {
        return feed_source_id;
    }

    public void setFeed_source_id(Long feed_source_id) {
        this.feed_source_id = feed_source_id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public String toString() {
        // Lists most fields, with arrays expanded by Arrays.toString. pic_url, share_urls,
        // language, sourceLanguage, comments_enabled, can_delete and system are left out.
        return "ArticleContent ["
                + "article_id="
                + article_id
                + ", link="
                + link
                + ", image_url="
                + image_url
                + ", article_type="
                + article_type
                + ", heading="
                + heading
                + ", sentiment_rating="
                + sentiment_rating
                + ", sentiment_values="
                + sentiment_values
                + ", feed_source_id="
                + feed_source_id
                + ", positive_sentiment="
                + positive_sentiment
                + ", negative_sentiment="
                + negative_sentiment
                + ", author="
                + author
                + ", authorFirstName="
                + authorFirstName
                + ", authorLastName="
                + authorLastName
                + ", current_reading="
                + current_reading
                + ", publish_timestamp="
                + publish_timestamp
                + ", "
                + "comment_count="
                + comment_count
                + ", can_share_to_public="
                + can_share_to_public
                + ", paragraph_array="
                + Arrays.toString(paragraph_array)
                + ", top_comment="
                + Arrays.toString(top_comment)
                + ", has_voted="
                + has_voted
                + ", comments="
                + Arrays.toString(comments)
                + ", attachments="
                + attachments
                + ", userId=" + userId
                +  "]";
    }

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public boolean getCan_share_to_public() {
		return can_share_to_public;
	}

	public void setCan_share_to_public(boolean can_share_to_public) {
		this.can_share_to_public = can_share_to_public;
	}

	public boolean getHas_voted() {
		return has_voted;
	}

	public void setHas_voted(boolean has_voted) {
		this.has_voted = has_voted;
	}


	public Comment[] getComments() {
		return comments;
	}

	public void setComments(Comment[] comments) {
		this.comments = comments;
	}

	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}

	/**
	 * Creates the list on the first add.
	 */
	public void addAttachment(Attachment a) {
		if (this.attachments==null)
		{
			this.attachments = new ArrayList<>();
		}
		this.attachments.add(a);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAuthorFirstName() {
		return authorFirstName;
	}

	public void setAuthorFirstName(String authorFirstName) {
		this.authorFirstName = authorFirstName;
	}

	public String getAuthorLastName() {
		return authorLastName;
	}

	public void setAuthorLastName(String authorLastName) {
		this.authorLastName = authorLastName;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

    /**
     * Returns the stored map itself, typed as Map<String,String> without checking its entries.
     */
    public Map<String,String> getShare_urls() { return share_urls ;}

    public void setShare_urls(Map<String,String> share_urls)
    {
        this.share_urls = share_urls;
    }
}
