/*
 * Static helpers with no shared state: an SDK level check, a string-to-id mapping, skin-tone
 * stripping and the flattening of a Chatter message body into text.
 */
package com.daldanix.beem.utils;

import android.os.Build;

import com.daldanix.chatter.model.darkside.Body;
import com.daldanix.chatter.model.darkside.MessageSegment;

public class Utils {

    /**
     * Honeycomb is API level 11.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * A stable, positive View id for a string such as an article id: the same string always
     * gives the same id, and none gives 0 (View.NO_ID is -1, ids must be positive).
     */
    public static int normalizeStringToInt(String value) {
        // Clearing the sign bit keeps the id non-negative: "a" hashes to 97 and stays 97, a hash
        // of -5 becomes 2147483643, and null starts from 0.
        int id = (value == null ? 0 : value.hashCode()) & 0x7fffffff;
        // Only a hash of 0 or Integer.MIN_VALUE lands on 0, and it is moved to 1.
        return id == 0 ? 1 : id;
    }

    /** Removes the emoji skin-tone modifiers U+1F3FB..U+1F3FF; null stays null. */
    public static String RemoveFitzpatrickModifiers(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("[\\x{1F3FB}-\\x{1F3FF}]", "");
    }

    /**
     * The text of a Chatter body: its text when the reply gives one, otherwise its segments'
     * texts joined in order. A null body, or one with neither, gives "".
     */
    public static String bodyToString(Body body) {
        if (body == null) {
            return "";
        }
        if (body.getText() != null) {
            return body.getText();
        }
        StringBuilder text = new StringBuilder();
        if (body.getMessageSegments() != null) {
            for (MessageSegment segment : body.getMessageSegments()) {
                if (segment != null && segment.getText() != null) {
                    text.append(segment.getText());
                }
            }
        }
        return text.toString();
    }
}
