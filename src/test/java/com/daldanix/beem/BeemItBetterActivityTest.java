/*
 * Drives the feedback composer opened from the side menu, with text, a gallery picture or a camera
 * shot, and a place picked on the location screen. The post is then sent, and the result is
 * checked against what the replacement server lists in channel 15. The location screen gets its
 * fixes from the shadow location manager through nextFix and loads venues once a fix comes, so
 * tests await its venues adapter before touching rows. A second screen is handled by hand: its
 * starting intent is built into an activity and its result intent is fed back with receiveResult.
 * Meanwhile the composer's controller is stopped and restarted as a device would do. The dialog
 * helpers read the latest alert or progress dialog from Robolectric's shadow lists.
 */
package com.daldanix.beem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanix.StubServerRule;
import com.daldanix.beem.adapter.FoursquareVenuesAdapter;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.GetArticleRequestParam;
import com.daldanix.beem.model.GetArticlesRequestParam;
import com.daldanix.beem.model.darkside.Article;
import com.daldanix.beem.model.darkside.ParagraphArray;
import com.daldanix.beem.view.BeemItLocationActionStatus;
import com.daldanix.beem.view.BeemItPosition;
import com.daldanix.beem.view.OverScrollListView;
import com.daldanix.compose.ComposeTest;
import com.google.android.gms.common.ConnectionResult;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The feedback composer the side menu opens, with its gallery and its place screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeemItBetterActivityTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /** A new fix at the same place, five seconds after the last, as the location screen's provider gives it. */
    static void nextFix(Activity screen, Location here) {
        // Copying keeps the position and provider; adding 5000 ms makes it a later fix, so a fix
        // at time 1000 gives one at 6000.
        Location fix = new Location(here);
        fix.setTime(here.getTime() + 5000);
        shadowOf((LocationManager) screen.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    @Test
    public void feedbackWithPictureAndPlaceGoesToTheFeedbackChannel() throws Exception {
        // Granted before any screen starts, since the gallery reads storage and the location
        // screen asks for the fine location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = ComposeTest.setLocation();
        SliderWrapperActivity main = ComposeTest.signIn();
        // One 800 by 600 picture is put in the gallery, so it is the first cell of the first row
        // below.
        ComposeTest.picture("canteen.jpg", 800, 600, Color.GREEN, 1000);

        main.findViewById(R.id.slideMenuFeedback).performClick();
        // The menu click only records the intent; the composer is built from it and its controller
        // is kept to drive its lifecycle later.
        ActivityController<BeemItBetterActivity> controller = Robolectric.buildActivity(BeemItBetterActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        BeemItBetterActivity better = controller.get();
        assertEquals("Feedback", ((TextView) better.findViewById(R.id.label_title)).getText().toString());
        ((EditText) better.findViewById(R.id.input_post)).setText("The canteen could open earlier");

        // the gallery's newest picture
        better.findViewById(R.id.button_gallery).performClick();
        ListView gallery = better.findViewById(R.id.list_gallery);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) gallery.getChildAt(0)).getChildAt(0).performClick();
        // The first row's first cell is the newest picture; the half-second idle lets the
        // attachment load before the image view becomes visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, better.findViewById(R.id.image_attached).getVisibility());

        // a place from the venues near the next location fix
        better.findViewById(R.id.button_location).performClick();
        IntentForResult pick = shadowOf(better).getNextStartedActivityForResult();
        // The composer is paused and stopped while the location screen is on top, then restarted
        // after the result is delivered.
        controller.pause().stop();
        BeemItLocationActivity location = Robolectric.buildActivity(BeemItLocationActivity.class, pick.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        nextFix(location, here);
        ListView venues = location.findViewById(R.id.foursquareVenuesListView);
        // Venues arrive from a background request after the fix, so the adapter type changes only
        // when the reply is in; the next idle lays out the rows.
        StubServerRule.await(() -> venues.getAdapter() instanceof FoursquareVenuesAdapter);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kilkenny Castle", ((TextView) venues.getChildAt(0).findViewById(R.id.venueName)).getText().toString());
        venues.getChildAt(0).performClick();
        // Picking a venue sets a result and finishes the screen; that result intent is handed back
        // to the composer by hand, paired with the original request intent.
        assertTrue(location.isFinishing());
        shadowOf(better).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(location).getResultIntent());
        controller.restart().start().resume();
        // The label joins the venue's name and address after " - at ".
        assertEquals(" - at Kilkenny Castle The Parade Kilkenny", ((TextView) better.findViewById(R.id.label_location)).getText().toString());

        better.findViewById(R.id.button_beemit).performClick();
        // Sending runs in the background; the test waits for any alert mentioning sent, then
        // checks its exact text.
        StubServerRule.await(() -> dialog().contains("sent"));
        assertEquals("Your message was sent to Feedback.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the server lists it in the feedback channel, with the picture and the place
        List<Article> feedback = main.getBeemServerApi().getArticles(new GetArticlesRequestParam("15", 10L, 0L, 0L)).getResult();
        // The same API client the app uses lists channel 15, and the new post is expected at index
        // 0.
        Article article = feedback.get(0);
        assertEquals("The canteen could open earlier", article.getHeading());
        // The URL itself is the failure message, so a failed check shows what came back; an
        // uploaded picture's path contains /upload/.
        assertTrue(article.getImage_url(), article.getImage_url().contains("/upload/"));
        StringBuilder body = new StringBuilder();
        // The place text is looked for in the article's paragraphs, joined with newlines, not in
        // its heading.
        for (ParagraphArray paragraph : main.getBeemServerApi().getArticle(new GetArticleRequestParam(article.getArticle_id(), null)).getResult().getParagraph_array()) {
            body.append(paragraph.getContent()).append('\n');
        }
        assertTrue(body.toString(), body.toString().contains("- at Kilkenny Castle The Parade Kilkenny"));
    }

    /** The latest dialog's message, or "" before any. */
    private static String dialog() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog is null before any alert; returning "" keeps the awaited equals and
        // contains checks from throwing.
        return latest == null ? "" : String.valueOf(shadowOf(latest).getMessage());
    }

    @Test
    public void aPlaceholderPicksNoPictureAndAPostNotSentIsNotConfirmed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SliderWrapperActivity main = ComposeTest.signIn();
        for (int i = 0; i < 5; i++) {
            ComposeTest.picture("picture" + i + ".jpg", 40, 30, Color.GREEN, 1000 + i);
        }
        // Clearing the cached capture URI first makes any non-null value afterwards mean a picture
        // was picked.
        AppCache.getInstance().setBeemItImageCaptureUri(null);
        main.findViewById(R.id.slideMenuFeedback).performClick();
        BeemItBetterActivity better = Robolectric.buildActivity(BeemItBetterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // five pictures fill two rows: the first row's view, recycled for the second, ends in placeholders
        better.findViewById(R.id.button_gallery).performClick();
        ListView gallery = better.findViewById(R.id.list_gallery);
        shadowOf(Looper.getMainLooper()).idle();
        // Five pictures filling two rows, with four cells to a row, leave one picture in the
        // second row. Asking the adapter for row 1 with row 0's view as convertView reuses that
        // view, so cell 3 must now be a placeholder.
        ViewGroup row = (ViewGroup) gallery.getAdapter().getView(1, gallery.getChildAt(0), gallery);
        row.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Clicking a placeholder leaves the capture URI null.
        assertNull(AppCache.getInstance().getBeemItImageCaptureUri());

        // with the server gone the post gets the network error, not the confirmation
        ((EditText) better.findViewById(R.id.input_post)).setText("The canteen could open earlier");
        // Stopping the server makes the send fail; the await accepts either dialog, so a wrong
        // confirmation fails the assert below instead of timing out.
        stub.server.stop();
        better.findViewById(R.id.button_beemit).performClick();
        String error = better.getString(R.string.error_no_internet_body);
        StubServerRule.await(() -> dialog().equals(error) || dialog().contains("sent"));
        assertEquals(error, dialog());
    }

    private static void touch(View view, int action, int y) {
        // Down time and event time are both now, x stays at 300 so only y varies, and the last
        // argument is the meta state 0.
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, 300, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, int... ys) {
        // One gesture is a DOWN at the first point, a MOVE through each later point and an UP at
        // the last; the half-second idle lets the slide animation end.
        touch(view, MotionEvent.ACTION_DOWN, ys[0]);
        for (int i = 1; i < ys.length; i++) {
            touch(view, MotionEvent.ACTION_MOVE, ys[i]);
        }
        touch(view, MotionEvent.ACTION_UP, ys[ys.length - 1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The location screen's venues list moves with the finger only. */
    @Test
    public void venuesListMovesWithTheFingerOnly() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = ComposeTest.setLocation();
        BeemItLocationActivity location = Robolectric.buildActivity(BeemItLocationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        nextFix(location, here);
        OverScrollListView venues = location.findViewById(R.id.foursquareVenuesListView);
        StubServerRule.await(() -> venues.getAdapter() instanceof FoursquareVenuesAdapter);
        View wrapper = location.findViewById(R.id.foursquareVenuesListViewLinearLayout);

        // dragged down from the centre it slides back; a tap below the venues after that slides nothing
        drag(venues, 700, 720, 740, 760);
        // After a 60 px drag down from 700 the list slides back to the centre; this tap at 800
        // lies below the venues and must start no animation on the wrapper.
        touch(venues, MotionEvent.ACTION_DOWN, 800);
        touch(venues, MotionEvent.ACTION_UP, 800);
        assertNull(wrapper.getAnimation());

        // dragged up it goes to the top, where a pull moves it down from its resting top
        drag(venues, 700, 680, 660, 640, 620, 600);
        // A 100 px drag up from 700 to 600 leaves the list at its top position.
        assertEquals(BeemItPosition.TOP, location.getBeemItPosition());
        float[] releasedAt = {0};
        // Records the raw y of the release the list reports; returning false leaves the event to
        // the other listeners.
        venues.addOnTouchActionUpListener((v, e) -> {
            releasedAt[0] = e.getRawY();
            return false;
        });
        touch(venues, MotionEvent.ACTION_DOWN, 300);
        for (int y = 310; y <= 400; y += 10) {
            touch(venues, MotionEvent.ACTION_MOVE, y);
        }
        // A pull down at the top gives a negative deflection, and the wrapper's top margin is the
        // resting top minus it; a resting top of 100 with deflection -90 gives a margin of 190.
        assertTrue(venues.getOverScrollDeflection() < 0);
        assertEquals(location.getFoursquareVenuesListTopPosition() - venues.getOverScrollDeflection(), ((ViewGroup.MarginLayoutParams) wrapper.getLayoutParams()).topMargin);
        // a little up and down again, 10 px a step, asks for no slide to the centre
        for (int y : new int[] {390, 380, 370, 380, 390, 400, 410}) {
            // Ending at 410 after dipping to 370 still leaves the action status at NONE.
            touch(venues, MotionEvent.ACTION_MOVE, y);
        }
        assertEquals(BeemItLocationActionStatus.NONE, location.getBeemItLocationActionStatus());
        // the up listeners hear of the release when the list is back, after the next touch began
        touch(venues, MotionEvent.ACTION_UP, 410);
        // The release is reported only once the list is back, so a new touch on the top bar comes
        // first; the one-second idle finishes the return and the reported y must still be 410.
        touch(location.findViewById(R.id.topBar), MotionEvent.ACTION_DOWN, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(410f, releasedAt[0], 0);
        // Still at the top afterwards: the pull did not send the list to the centre.
        assertEquals(BeemItPosition.TOP, location.getBeemItPosition());
    }

    @Test
    public void aCancelledPhotoLeavesATextOnlyPost() throws Exception {
        // With camera permission the camera button starts its capture intent for a result, which
        // the test then cancels.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SliderWrapperActivity main = ComposeTest.signIn();
        main.findViewById(R.id.slideMenuFeedback).performClick();
        BeemItBetterActivity better = Robolectric.buildActivity(BeemItBetterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) better.findViewById(R.id.input_post)).setText("Could the car park get lights?");
        better.findViewById(R.id.button_camera).performClick();
        IntentForResult camera = shadowOf(better).getNextStartedActivityForResult();
        // A cancelled result with no data intent must leave no attachment, so the post goes out as
        // text only.
        shadowOf(better).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);

        better.findViewById(R.id.button_beemit).performClick();
        StubServerRule.await(() -> dialog().contains("sent"));
        // The newest article in channel 15 is the text-only post.
        Article article = main.getBeemServerApi().getArticles(new GetArticlesRequestParam("15", 10L, 0L, 0L)).getResult().get(0);
        assertEquals("Could the car park get lights?", article.getHeading());
    }

    /** The newest location screen's loading dialog, shown while a provider is on. */
    private static Dialog loading() {
        // Keeps the last ProgressDialog among every dialog shown so far, since each location
        // screen in a test adds its own; null if there is none.
        Dialog loading = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog that is not a ProgressDialog leaves the current choice as it is.
            loading = dialog instanceof ProgressDialog ? dialog : loading;
        }
        return loading;
    }

    @Test
    public void locationScreenTakesAFixBeforeItsMapAndDropsItsLoadingWhenNoFixCanCome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = ComposeTest.setLocation();
        // a fix that comes while the screen is started but not yet resumed, so before its map
        ActivityController<BeemItLocationActivity> controller = Robolectric.buildActivity(BeemItLocationActivity.class).create().start();
        // Only created and started: the fix comes before resume, and the screen has to keep it so
        // that venues load once it resumes.
        shadowOf(Looper.getMainLooper()).idle();
        nextFix(controller.get(), here);
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        ListView venues = controller.get().findViewById(R.id.foursquareVenuesListView);
        StubServerRule.await(() -> venues.getAdapter() instanceof FoursquareVenuesAdapter);
        // Once the venues are in, the loading dialog is hidden.
        assertFalse(loading().isShowing());

        // the client fails to connect
        BeemItLocationActivity failed = Robolectric.buildActivity(BeemItLocationActivity.class).create().get();
        // onConnectionFailed is called directly with a default ConnectionResult; loading() now
        // returns this newer screen's dialog, which must not be showing.
        failed.onConnectionFailed(new ConnectionResult());
        assertFalse(loading().isShowing());

        // no location permission
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Without the permission no fix can come, so after setup and an idle the newest loading
        // dialog must be hidden.
        Robolectric.buildActivity(BeemItLocationActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading().isShowing());
    }
}
