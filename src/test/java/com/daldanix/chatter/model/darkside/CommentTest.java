/*
 * Parses a two-comment page with a Jackson ObjectMapper into CommentsPage, then turns each element
 * into the shared Comment model through toCommonModelComment. The first element covers message
 * segments, author fields, the photo URL and the creation time. The second covers a body that
 * carries its own text, an attachment and an author without a photo.
 */
package com.daldanix.chatter.model.darkside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Chatter comments page, read as the REST template's Jackson converter reads it, into the app's comments. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Test
    public void commentsPageBecomesComments() throws Exception {
        String json = "{\"total\":2,\"currentPageUrl\":\"/services/data/v30.0/chatter/feed-items/0D5/comments\",\"comments\":["
                + "{\"id\":\"0D7A\",\"createdDate\":\"2014-05-01T10:00:00.000Z\",\"type\":\"TextComment\","
                + "\"body\":{\"messageSegments\":[{\"type\":\"Text\",\"text\":\"Hello \"},{\"type\":\"Mention\",\"text\":\"@Bo Kim\"}]},"
                + "\"user\":{\"id\":\"005A\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"photo\":{\"fullEmailPhotoUrl\":\"https://c/ann\"}}},"
                + "{\"id\":\"0D7B\",\"createdDate\":\"2014-05-01T11:00:00.000Z\",\"body\":{\"text\":\"See file\",\"messageSegments\":[]},"
                + "\"attachment\":{\"title\":\"q2\",\"fileExtension\":\"pdf\",\"renditionUrl\":\"/r\"},"
                + "\"user\":{\"id\":\"005B\",\"firstName\":\"Bo\",\"lastName\":\"Kim\"}}]}";

        // A plain ObjectMapper with default settings has to accept every field in this JSON,
        // including ones CommentsPage may not map, such as currentPageUrl.
        CommentsPage page = new ObjectMapper().readValue(json, CommentsPage.class);
        assertEquals(2, page.getTotal().intValue());

        com.daldanix.beem.model.darkside.Comment first = page.getComments()[0].toCommonModelComment();
        assertEquals("0D7A", first.getComment_id());
        // The first body has no text field, so the expected comment is the segment texts joined in
        // order with nothing added between them: the Text segment's trailing space and then the
        // Mention text.
        assertEquals("Hello @Bo Kim", first.getComment());
        assertEquals("Ann", first.getFirstname());
        assertEquals("Lee", first.getLastname());
        assertEquals("005A", first.getChatter_user_id());
        assertEquals("https://c/ann", first.getPic_url());
        // The expected value is the first createdDate as whole seconds since the epoch, not
        // milliseconds: the trailing Z is read as UTC and the .000 fraction is dropped.
        assertEquals(1398938400L, first.getTimestamp());
        // The first comment has no attachment object, so the mapped attachment stays null.
        assertNull(first.getAttachment());

        com.daldanix.beem.model.darkside.Comment second = page.getComments()[1].toCommonModelComment();
        // The second body has a text field and an empty segment array, so the comment comes from
        // the text field.
        assertEquals("See file", second.getComment());
        assertEquals("pdf", second.getAttachment().getFileExtension());
        // The second user has no photo object, so the photo URL maps to null instead of failing
        // the conversion.
        assertNull(second.getPic_url());
    }
}
