/*
 * Collects the three parts of a message-list reply, which Jackson hands over through separate
 * setters, and relinks after each one so the public messages list matches whatever parts have
 * arrived. Linking indexes the references by type and id, marks which messages start threads, and
 * splits the rest between their starter's comments and the top-level list. Each Message then
 * converts itself into the app's Article, ArticleContent or Comment. It uses its linked sender
 * reference for name and picture, and its thread reference for the reply count. The nested classes
 * mirror the reply's body, likes, attachment and reference objects.
 */
package com.daldanix.yammer.model.darkside;

import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.model.darkside.Article;
import com.daldanix.beem.model.darkside.ArticleContent;
import com.daldanix.beem.model.darkside.Comment;
import com.daldanix.beem.model.darkside.ParagraphArray;
import com.daldanix.beem.model.darkside.Thumbnail;
import com.daldanix.beem.model.darkside.User;
import com.daldanix.chatter.model.darkside.Attachment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A Yammer message list (a feed read with threaded=extended, or messages/in_thread), read with
 * Jackson. Replies are folded under the message that starts their thread: a message whose thread
 * starter is in the same reply goes into that starter's comments instead of messages, and the
 * latest replies a threaded=extended feed lists per thread are added to the starter's comments
 * too. Each message also learns its sender and its thread from the reply's references.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Messages {

    /**
     * The messages that start a thread, or whose thread starter is not in this reply, in reply
     * order.
     */
    public List<Message> messages;

    /**
     * The messages exactly as read. They are kept apart from messages so that link can rebuild the
     * folded list from scratch on every call.
     */
    private List<Message> allMessages;

    private List<Reference> references;

    /**
     * Keyed by the thread starter's id as a string. A key with no matching starter in allMessages
     * is ignored.
     */
    private Map<String, List<Message>> threadedExtended;

    /**
     * Jackson routes the "messages" key to this setter rather than to the public field. The raw
     * list therefore lands in allMessages, and the public field only ever holds the folded result.
     */
    public void setMessages(List<Message> messages) {
        this.allMessages = messages;
        link();
    }

    public void setReferences(List<Reference> references) {
        this.references = references;
        link();
    }

    /**
     * The setter name maps the "threaded_extended" key, which Jackson would not match to a field
     * called threadedExtended.
     */
    public void setThreaded_extended(Map<String, List<Message>> threadedExtended) {
        this.threadedExtended = threadedExtended;
        link();
    }

    /**
     * Runs after each part is read, as the parts can come in any order, and rebuilds messages and
     * every message's comments, sender and thread from the parts read so far.
     */
    private void link() {
        // Until the messages part arrives there is nothing to fold, so messages stays null rather
        // than empty, even if references were read.
        if (this.allMessages == null) {
            this.messages = null;
            return;
        }
        // References of other types are dropped. If two share a type and id, the later one wins.
        Map<String, Reference> users = new HashMap<String, Reference>();
        Map<String, Reference> threads = new HashMap<String, Reference>();
        if (this.references != null) {
            for (Reference reference : this.references) {
                if ("user".equals(reference.type)) {
                    users.put(reference.id, reference);
                } else if ("thread".equals(reference.type)) {
                    threads.put(reference.id, reference);
                }
            }
        }
        Map<String, Message> starters = new HashMap<String, Message>();
        for (Message message : this.allMessages) {
            // Comments are reset because link runs once per part. Without this, a second run would
            // add every reply to its starter again.
            message.comments = new ArrayList<Message>();
            if (message.isThreadStarter()) {
                starters.put(message.id, message);
            }
        }
        this.messages = new ArrayList<Message>();
        for (Message message : this.allMessages) {
            message.link(users, threads);
            // For example, message 7 with thread_id 3 goes into message 3's comments when message
            // 3 is in this reply, and stays top-level when it is not. A message whose thread_id is
            // null or equal to its id is always top-level.
            Message starter = message.isThreadStarter() ? null : starters.get(message.thread_id);
            if (starter != null) {
                starter.comments.add(message);
            } else {
                this.messages.add(message);
            }
        }
        // These replies are added after the replies from messages, in the order the reply lists
        // them. The reset at the top keeps reruns from doubling them.
        if (this.threadedExtended != null) {
            for (Map.Entry<String, List<Message>> entry : this.threadedExtended.entrySet()) {
                Message starter = starters.get(entry.getKey());
                if (starter == null || entry.getValue() == null) {
                    continue;
                }
                for (Message reply : entry.getValue()) {
                    // These replies are not in allMessages, so their own comments and links are
                    // reset here instead.
                    reply.comments = new ArrayList<Message>();
                    reply.link(users, threads);
                    starter.comments.add(reply);
                }
            }
        }
    }

    /**
     * One message: a post when it starts a thread, a comment when it replies in one.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Message {
        public String id;
        /**
         * Held as a Long but looked up by its decimal string among the user references.
         */
        public Long sender_id;
        public String sender_type;
        public String replied_to_id;
        public String thread_id;
        public String group_id;
        public String network_id;
        public String message_type;
        public String url;
        public String web_url;
        public Date created_at;
        public Body body;
        public LikedBy liked_by;
        public List<YammerAttachment> attachments;

        /**
         * The replies to this message found in the same reply; never null once read.
         */
        public List<Message> comments = new ArrayList<Message>();

        /**
         * Set only by link. It is null when no user reference with the sender's id was read, which
         * makes the name and picture null.
         */
        private Reference sender;

        /**
         * Supplies the stats behind commentCount. A null leaves the count at the replies at hand.
         */
        private Reference thread;

        boolean isThreadStarter() {
            // A message with no thread_id counts as starting its own thread.
            return this.thread_id == null || this.thread_id.equals(this.id);
        }

        void link(Map<String, Reference> users, Map<String, Reference> threads) {
            this.sender = this.sender_id == null ? null : users.get(String.valueOf(this.sender_id));
            // A starter without a thread_id is looked up by its own id.
            this.thread = threads.get(this.thread_id != null ? this.thread_id : this.id);
        }

        /**
         * The message as an article of the feed. The heading is the plain body text, the author
         * and logo are the sender's, the rating is the number of likes, the time is in whole
         * seconds, and the first image attachment gives the picture. A Yammer reply has no view
         * count, so current_reading is 0. The caller sets has_voted.
         */
        public Article toCommonModel() {
            Article article = new Article();
            article.setSystem(ExternalSystem.Yammer);
            article.setArticle_id(this.id);
            article.setAuthor(senderName());
            article.setPic_url(senderPicture());
            article.setHeading(plainText());
            article.setPublish_timestamp(timestamp());
            article.setComment_count(commentCount());
            article.setSentiment_rating(likeCount());
            article.setCurrent_reading(0);
            Map<String, Thumbnail> thumbnails = new HashMap<String, Thumbnail>();
            if (this.attachments != null) {
                for (YammerAttachment attachment : this.attachments) {
                    // large_preview_url is preferred, and preview_url is used only when it is
                    // null.
                    String preview = attachment.large_preview_url != null ? attachment.large_preview_url : attachment.preview_url;
                    // Only the first image attachment that has a preview fills the single
                    // "640x256" slot. The containsKey test skips later ones.
                    if ("image".equals(attachment.type) && preview != null && !thumbnails.containsKey("640x256")) {
                        Thumbnail thumbnail = new Thumbnail();
                        thumbnail.setUrl(preview);
                        thumbnails.put("640x256", thumbnail);
                    }
                }
                if (!this.attachments.isEmpty()) {
                    // The article's attachment is the first one whatever its type, so it can
                    // differ from the image chosen for the thumbnail.
                    article.setAttachment(this.attachments.get(0).toCommonModel());
                }
            }
            // An article with no image attachment gets an empty thumbnail map, not null.
            article.setThumbnails(thumbnails);
            return article;
        }

        /**
         * The message as the article screen shows it: its plain text as the one paragraph, its
         * replies in this reply as comments, its likes, and whether the given user likes it.
         */
        public ArticleContent toCommonModelContent(User user) {
            ArticleContent content = new ArticleContent();
            content.system = ExternalSystem.Yammer;
            content.setArticle_id(this.id);
            content.setAuthor(senderName());
            content.setImage_url(senderPicture());
            // The Long sender id becomes a string here, and stays null when the message has none.
            content.setUserId(this.sender_id == null ? null : String.valueOf(this.sender_id));
            content.setCan_share_to_public(false);
            List<Comment> converted = new ArrayList<Comment>();
            // Only replies that link folded into comments appear here, so the comment count below
            // can be larger.
            for (Message comment : this.comments) {
                converted.add(comment.toCommonModelComment());
            }
            content.setComments(converted.toArray(new Comment[0]));
            content.setComment_count(commentCount());
            content.setHas_voted(likedBy(user));
            content.setPublish_timestamp(timestamp());
            content.setSentiment_rating(likeCount());
            content.setCurrent_reading(0);
            ParagraphArray paragraph = new ParagraphArray();
            paragraph.setContent(plainText());
            // The whole plain text goes into one paragraph; it is not split.
            content.setParagraph_array(new ParagraphArray[] { paragraph });
            if (this.attachments != null) {
                for (YammerAttachment attachment : this.attachments) {
                    content.addAttachment(attachment.toCommonModel());
                }
            }
            return content;
        }

        /**
         * The message as a comment: the sender's full name is the first name, the sender id the
         * user id, and the first attachment is kept.
         */
        public Comment toCommonModelComment() {
            Comment comment = new Comment();
            comment.setComment_id(this.id);
            // Unlike the article content, the comment keeps the sender id as a Long.
            comment.setUser_id(this.sender_id);
            comment.setFirstname(senderName());
            comment.setPic_url(senderPicture());
            comment.setTimestamp(timestamp());
            comment.setComment(plainText());
            if (this.attachments != null && !this.attachments.isEmpty()) {
                comment.setAttachment(this.attachments.get(0).toCommonModel());
            }
            // Comments from Yammer are never translated.
            comment.language = comment.sourceLanguage;
            return comment;
        }

        /**
         * @return whether the user is among the people who like this message; false without a
         *         user
         */
        public boolean likedBy(User user) {
            if (user == null || user.getUser_id() == null || this.liked_by == null || this.liked_by.names == null) {
                return false;
            }
            for (LikedBy.Name name : this.liked_by.names) {
                // Compares the user's id with each listed liker's user_id. A liker missing from
                // the names list is not found, so the answer can be false even when count is above
                // zero.
                if (user.getUser_id().equals(name.user_id)) {
                    return true;
                }
            }
            return false;
        }

        private String senderName() {
            if (this.sender == null) {
                return null;
            }
            // full_name wins over name.
            return this.sender.full_name != null ? this.sender.full_name : this.sender.name;
        }

        private String senderPicture() {
            return this.sender == null ? null : this.sender.mugshot_url;
        }

        private String plainText() {
            // Never null: a missing body or plain text gives an empty string.
            return this.body == null ? "" : (this.body.plain != null ? this.body.plain : "");
        }

        private long timestamp() {
            // Milliseconds are cut to whole seconds. For example, 1,500,000,000,999 ms gives
            // 1,500,000,000, and a missing date gives 0.
            return this.created_at == null ? 0 : this.created_at.getTime() / 1000;
        }

        private int likeCount() {
            // A null count reads as 0 likes, even when names are listed.
            return this.liked_by == null || this.liked_by.count == null ? 0 : this.liked_by.count;
        }

        /**
         * The replies in the thread: the thread's message count less the starter when the reply
         * references the thread, and never fewer than the replies at hand.
         */
        private int commentCount() {
            int count = this.comments.size();
            if (this.thread != null && this.thread.stats != null && this.thread.stats.get("updates") instanceof Number) {
                // For example, updates 5 gives 4 replies, and with 2 replies at hand max(2, 4)
                // returns 4. A stats value that is not a Number is ignored.
                count = Math.max(count, ((Number) this.thread.stats.get("updates")).intValue() - 1);
            }
            return count;
        }

        @Override
        public String toString() {
            // Prints only the comment count, so nested replies are not expanded.
            return "Message [id=" + this.id + ", sender_id=" + this.sender_id + ", thread_id=" + this.thread_id
                    + ", created_at=" + this.created_at + ", comments=" + this.comments.size() + "]";
        }
    }

    /**
     * A message body in its three forms.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Body {
        public String plain;
        public String parsed;
        public String rich;
    }

    /**
     * How many like a message, and (some of) who.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LikedBy {
        /**
         * Boxed, so a missing count stays null until likeCount reads it as 0.
         */
        public Integer count;
        public List<Name> names;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Name {
            public String user_id;
            public String full_name;
            public String permalink;
        }
    }

    /**
     * A file or image attached to a message.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class YammerAttachment {
        public String id;
        public String type;
        public String name;
        public String content_type;
        public Long size;
        public String url;
        public String web_url;
        public String download_url;
        public String preview_url;
        public String large_preview_url;
        public String thumbnail_url;

        /**
         * The attachment in the app's (Chatter-shaped) attachment model; the extension is the
         * part of the name after its last dot.
         */
        public Attachment toCommonModel() {
            Attachment attachment = new Attachment();
            attachment.setTitle(this.name);
            attachment.setType(this.type);
            attachment.setAttachmentType(this.type);
            attachment.setMimeType(this.content_type);
            // The size is passed on as a decimal string, or as null when the reply has none.
            attachment.setFileSize(this.size == null ? null : String.valueOf(this.size));
            attachment.setUrl(this.web_url);
            attachment.setDownloadUrl(this.download_url);
            attachment.setRenditionUrl(this.preview_url);
            attachment.setRenditionUrl720By480(this.large_preview_url);
            attachment.setRenditionUrl240By180(this.thumbnail_url);
            // For example, "report.final.pdf" gives "pdf". A name without a dot leaves the
            // extension unset, and a trailing dot gives an empty one.
            if (this.name != null && this.name.lastIndexOf('.') >= 0) {
                attachment.setFileExtension(this.name.substring(this.name.lastIndexOf('.') + 1));
            }
            return attachment;
        }
    }

    /**
     * An entry of the reply's references: a user (names, picture) or a thread (stats), told
     * apart by type.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Reference {
        public String type;
        public String id;
        public String name;
        public String full_name;
        public String mugshot_url;
        public String job_title;
        /**
         * Only the "updates" value is read, and only from thread references.
         */
        public Map<String, Object> stats;
    }
}
