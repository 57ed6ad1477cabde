/*
 * Checks the reading helpers that turn a server reply map into model fields, and that models cope
 * with replies missing keys. Required readers convert between strings, numbers and booleans, and
 * errors stays null while every read succeeds. Optional readers return the given default when a
 * key is absent or its value is not usable. The last part also serialises a nested channel with
 * Jackson.
 */
package com.daldanix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daldanix.beem.model.darkside.Article;
import com.daldanix.beem.model.darkside.ArticleContent;
import com.daldanix.beem.model.darkside.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The readers every server reply goes through on its way into the models. */
@RunWith(RobolectricTestRunner.class)
public class BaseDataObjectTest {

    @Test
    public void readersConvertServerValuesAndRecordWhatIsMissing() {
        Map<String, Object> reply = new HashMap<>();
        reply.put("count", "42");
        reply.put("id", 7);
        reply.put("flag", 2);
        reply.put("off", "FALSE");
        reply.put("heading", "Team \uD83D\uDC4D\uD83C\uDFFD");
        BaseDataObject o = new BaseDataObject();

        // The string "42" reads as the number 42, the integer 7 as the string "7", the number 2 as
        // true, and the string "FALSE" as false even though the default is true.
        assertEquals(42L, o.RequiredNumber(reply, "count").longValue());
        assertEquals("7", o.RequiredString(reply, "id"));
        assertTrue(o.RequiredBool(reply, "flag"));
        assertFalse(o.OptionalBool(reply, "off", true));
        // The heading keeps its first surrogate pair but loses the trailing pair after it.
        assertEquals("Team \uD83D\uDC4D", o.RequiredString(reply, "heading"));
        assertNull(o.errors);

        // Three reads fail from here: a missing key gives null or the default 5, and a text value
        // read as a boolean gives the default true; together they leave two entries in errors.
        assertNull(o.RequiredNumber(reply, "missing"));
        assertEquals(5, o.OptionalNumber(reply, "missing", 5));
        assertTrue(o.OptionalBool(reply, "heading", true));
        assertEquals(2, o.errors.size());
    }

    @Test
    public void modelsKeepWhatAReplyHoldsAndDoWithoutWhatItLeavesOut() throws Exception {
        Map<String, Object> reply = new HashMap<>();
        reply.put("article_id", 1001);
        reply.put("article_type", 1);
        reply.put("publish_timestamp", 1400000000);
        reply.put("link", "http://example.com/story");
        reply.put("top_comment", new ArrayList<>());
        reply.put("sentiment_values", new HashMap<>());
        ArticleContent content = new ArticleContent();
        // The reply lacks share_urls and most other keys; an empty map for sentiment values still
        // gives a non-null getter.
        content.initWithDict(reply);
        assertNotNull(content.getSentiment_values());
        // no share_urls: the link is shared
        assertEquals("http://example.com/story", content.getShareLink("twitter"));

        // no has_read nor has_voted
        Article article = new Article();
        article.fromDict(reply);
        // An absent has_read stays null, while an absent has_voted reads as false.
        assertNull(article.getHas_read());
        assertFalse(article.getHas_voted());

        // a channel with a subchannel is written as JSON
        Category regions = new Category();
        Category kilkenny = new Category();
        kilkenny.setCategory_name("Kilkenny");
        regions.setSubcategories(new Category[] {kilkenny});
        // The subcategory array is serialised along with its parent, so the child's name appears
        // in the parent's JSON.
        assertTrue(new ObjectMapper().writeValueAsString(regions).contains("Kilkenny"));
    }
}
