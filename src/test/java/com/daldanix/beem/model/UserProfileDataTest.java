/*
 * Round-trips a since-date through UserProfileData under the en-US locale. A date stored in the
 * picker's day, month, year format reads back as "March 5, 2014". That readable text, stored again
 * with spaces around it, reads back unchanged. The literal text "null" reads back as empty.
 */
package com.daldanix.beem.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.daldanix.beem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The profile's since-date: what the date picker stores, and what the server gives back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class UserProfileDataTest {

    @Test
    public void pickedDateShowsReadableAndTheServersCopyShowsTheSame() {
        Context context = RuntimeEnvironment.getApplication();
        UserProfileData edits = new UserProfileData();
        // as ProfileActivity's date picker stores it: day, 1-based month, year
        edits.setJobTitleSinceDate(context.getString(R.string.job_since_date, 5, 3, 2014));
        String shown = edits.getJobTitleSinceDateReadable(context);
        assertEquals("March 5, 2014", shown);

        // the shown text is what is sent; the server returns it, and reloading shows it unchanged
        UserProfileData reloaded = new UserProfileData();
        // The added spaces check that surrounding whitespace from the server does not change what
        // is shown.
        reloaded.setJobTitleSinceDate(" " + shown + " ");
        assertEquals(shown, reloaded.getJobTitleSinceDateReadable(context));

        // A server's "null" string counts as no date at all, so the readable form is an empty
        // string.
        reloaded.setJobTitleSinceDate("null");
        assertEquals("", reloaded.getJobTitleSinceDateReadable(context));
    }
}
