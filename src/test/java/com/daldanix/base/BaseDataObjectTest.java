package com.daldanix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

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

        assertEquals(42L, o.RequiredNumber(reply, "count").longValue());
        assertEquals("7", o.RequiredString(reply, "id"));
        assertTrue(o.RequiredBool(reply, "flag"));
        assertFalse(o.OptionalBool(reply, "off", true));
        assertEquals("Team \uD83D\uDC4D", o.RequiredString(reply, "heading"));
        assertNull(o.errors);

        assertNull(o.RequiredNumber(reply, "missing"));
        assertEquals(5, o.OptionalNumber(reply, "missing", 5));
        assertTrue(o.OptionalBool(reply, "heading", true));
        assertEquals(2, o.errors.size());
    }
}
