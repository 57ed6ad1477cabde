/*
 * Parses hand-written Yammer message replies with a plain Jackson ObjectMapper and checks how
 * Messages and its Message entries turn them into the app's Article, ArticleContent and Comment
 * models. Both tests build their JSON from the shared USERS references and STARTER message. The
 * starter carries only ids, so the names and pictures the tests expect can only come from the
 * references list. The first test reads threaded_extended replies as a message's comments. The
 * second flattens every message's comments the same way the app's template does.
 */
package com.daldanix.yammer.model.darkside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.model.darkside.Article;
import com.daldanix.beem.model.darkside.ArticleContent;
import com.daldanix.beem.model.darkside.Comment;
import com.daldanix.beem.model.darkside.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Yammer message replies, read as YammerTemplate reads them, into the app's articles and comments. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Two users, found by sender_id and by the user_id in liked_by, and the thread entry for id
     * 100, whose stats.updates is the count the article's comment count is checked against.
     */
    private static final String USERS = "{\"type\":\"user\",\"id\":7,\"full_name\":\"Ann Lee\",\"mugshot_url\":\"https://m/ann.png\"},"
            + "{\"type\":\"user\",\"id\":8,\"full_name\":\"Bo Kim\",\"mugshot_url\":\"https://m/bo.png\"},"
            + "{\"type\":\"thread\",\"id\":100,\"stats\":{\"updates\":6}}";

    /**
     * liked_by.count is 2 but its names list holds one user, and the tests expect the count to
     * win. unknown_key has no matching property, and this mapper keeps Jackson's default of
     * failing on unknown fields, so the read succeeds only if Messages.Message ignores them.
     */
    private static final String STARTER = "{\"id\":100,\"thread_id\":100,\"sender_id\":7,\"created_at\":\"2014/05/01 10:00:00 +0000\","
            + "\"body\":{\"plain\":\"Quarterly numbers are in\",\"rich\":\"<b>Quarterly</b>\"},"
            + "\"liked_by\":{\"count\":2,\"names\":[{\"user_id\":8,\"full_name\":\"Bo Kim\"}]},"
            + "\"attachments\":[{\"type\":\"image\",\"name\":\"chart.png\",\"preview_url\":\"https://f/p\",\"large_preview_url\":\"https://f/lp\"}],"
            + "\"unknown_key\":true}";

    /**
     * Any reply that does not fit the model throws here, which fails the test rather than
     * returning a partial Messages.
     */
    private static Messages read(String json) throws Exception {
        // as YammerTemplate.getArticles/getArticle/getComments read the reply
        ObjectMapper mapper = new ObjectMapper();
        // Z takes the numeric +0000 offset, so every created_at is read as UTC; the epoch-second
        // values asserted below depend on that.
        mapper.setDateFormat(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z"));
        return mapper.readValue(json, Messages.class);
    }

    /**
     * Only the id is set, so likedBy and toCommonModelContent are expected to need nothing else
     * from the user.
     */
    private static User user(String id) {
        User user = new User();
        user.setUser_id(id);
        return user;
    }

    @Test
    public void feedReplyBecomesArticlesWithTheirLatestReplies() throws Exception {
        Messages messages = read("{\"messages\":[" + STARTER + "],"
                + "\"threaded_extended\":{\"100\":[{\"id\":105,\"thread_id\":100,\"replied_to_id\":100,\"sender_id\":8,"
                + "\"created_at\":\"2014/05/01 11:00:00 +0000\",\"body\":{\"plain\":\"Great\"}}]},"
                + "\"references\":[" + USERS + "],\"meta\":{}}");

        // The reply under threaded_extended is not a top-level message: only the starter lands in
        // messages.
        assertEquals(1, messages.messages.size());
        Messages.Message message = messages.messages.get(0);
        Article article = message.toCommonModel();
        assertEquals(ExternalSystem.Yammer, article.getSystem());
        assertEquals("100", article.getArticle_id());
        assertEquals("Ann Lee", article.getAuthor());
        assertEquals("https://m/ann.png", article.getPic_url());
        assertEquals("Quarterly numbers are in", article.getHeading());
        // The starter's 10:00 +0000 gives 1398938400, a count of epoch seconds rather than
        // milliseconds.
        assertEquals(1398938400L, article.getPublish_timestamp().longValue());
        // six messages in the thread: the starter and five replies, of which the feed holds one
        assertEquals(5, article.getComment_count().intValue());
        // This is liked_by.count (2), not the single name listed.
        assertEquals(2, article.getSentiment_rating().intValue());
        // The 640x256 thumbnail is expected to take large_preview_url, not preview_url.
        assertEquals("https://f/lp", article.getThumbnails().get("640x256").getUrl());
        assertEquals("png", article.getAttachment().getFileExtension());
        // User 8 is in liked_by.names, while user 7 is the sender and is not; a null user is
        // expected to give false rather than throw.
        assertTrue(message.likedBy(user("8")));
        assertFalse(message.likedBy(user("7")));
        assertFalse(message.likedBy(null));
        // The one reply listed under threaded_extended key 100 becomes this message's first
        // comment.
        assertEquals("Great", message.comments.get(0).toCommonModelComment().getComment());
    }

    @Test
    public void threadReplyBecomesTheArticleScreenAndItsComments() throws Exception {
        // messages/in_thread lists the thread newest first, its starter last
        Messages messages = read("{\"messages\":["
                + "{\"id\":102,\"thread_id\":100,\"replied_to_id\":100,\"sender_id\":8,\"created_at\":\"2014/05/01 12:00:00 +0000\","
                + "\"body\":{\"plain\":\"Second\"}},"
                + "{\"id\":101,\"thread_id\":100,\"replied_to_id\":100,\"sender_id\":7,\"created_at\":\"2014/05/01 11:00:00 +0000\","
                + "\"body\":{\"plain\":\"First\"},\"attachments\":[{\"type\":\"file\",\"name\":\"q2.pdf\",\"download_url\":\"https://f/d\"}]},"
                + STARTER + "],\"references\":[" + USERS + "]}");

        // as YammerTemplate.getArticle takes the first message as the article
        ArticleContent content = messages.messages.get(0).toCommonModelContent(user("8"));
        // The first message is reply 102, yet the content carries the thread id and the starter's
        // author and body, so the content is expected to come from the thread's starter.
        assertEquals("100", content.getArticle_id());
        assertEquals("Ann Lee", content.getAuthor());
        assertEquals("Quarterly numbers are in", content.getParagraph_array()[0].getContent());
        // True because the given user 8 is among the starter's liked_by names.
        assertTrue(content.getHas_voted());
        assertEquals(2, content.getSentiment_rating().intValue());
        assertEquals(0, content.getCurrent_reading().intValue());
        // Two comments: replies 101 and 102, not the starter.
        assertEquals(2, content.getComments().length);

        // as YammerTemplate.getComments flattens every message's comments
        List<Comment> comments = new ArrayList<Comment>();
        // Three messages yield only two comments in all, so each reply is expected to appear once
        // across all the comments lists.
        for (Messages.Message message : messages.messages) {
            for (Messages.Message com : message.comments) {
                comments.add(com.toCommonModelComment());
            }
        }
        assertEquals(2, comments.size());
        // Newest first, as the reply lists them: 102 at 12:00 comes before 101 at 11:00.
        Comment second = comments.get(0);
        assertEquals("102", second.getComment_id());
        assertEquals("Second", second.getComment());
        assertEquals(8L, second.getUser_id().longValue());
        assertEquals("https://m/bo.png", second.getPic_url());
        // 12:00 +0000 is 7200 seconds after the starter's 10:00, so 1398938400 + 7200 =
        // 1398945600.
        assertEquals(1398945600L, second.getTimestamp());
        Comment first = comments.get(1);
        assertEquals("Ann Lee", first.getFirstname());
        // A file attachment is expected to keep its download_url.
        assertEquals("https://f/d", first.getAttachment().getDownloadUrl());
        // These are public fields. Neither reply sets a language, so the test only expects the two
        // to match.
        assertEquals(first.sourceLanguage, first.language);
    }
}
