package com.daldanix.beem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanix.StubServerRule;
import com.daldanix.beem.adapter.FoursquareVenuesAdapter;
import com.daldanix.beem.model.GetArticleRequestParam;
import com.daldanix.beem.model.GetArticlesRequestParam;
import com.daldanix.beem.model.darkside.Article;
import com.daldanix.beem.model.darkside.ParagraphArray;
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

/** The feedback composer the side menu opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeemItBetterActivityTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void feedbackWithPictureAndPlaceGoesToTheFeedbackChannel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = ComposeTest.setLocation();
        SliderWrapperActivity main = ComposeTest.signIn();
        ComposeTest.picture("canteen.jpg", 800, 600, Color.GREEN, 1000);

        main.findViewById(R.id.slideMenuFeedback).performClick();
        ActivityController<BeemItBetterActivity> controller = Robolectric.buildActivity(BeemItBetterActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        BeemItBetterActivity better = controller.get();
        assertEquals("Feedback", ((TextView) better.findViewById(R.id.label_title)).getText().toString());
        ((EditText) better.findViewById(R.id.input_post)).setText("The canteen could open earlier");

        // the gallery's newest picture
        better.findViewById(R.id.button_gallery).performClick();
        ListView gallery = better.findViewById(R.id.list_gallery);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) gallery.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, better.findViewById(R.id.image_attached).getVisibility());

        // a place from the venues near the next location fix
        better.findViewById(R.id.button_location).performClick();
        IntentForResult pick = shadowOf(better).getNextStartedActivityForResult();
        controller.pause().stop();
        BeemItLocationActivity location = Robolectric.buildActivity(BeemItLocationActivity.class, pick.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(here);
        fix.setTime(here.getTime() + 5000);
        shadowOf((LocationManager) location.getSystemService(LocationManager.class)).simulateLocation(fix);
        ListView venues = location.findViewById(R.id.foursquareVenuesListView);
        StubServerRule.await(() -> venues.getAdapter() instanceof FoursquareVenuesAdapter);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kilkenny Castle", ((TextView) venues.getChildAt(0).findViewById(R.id.venueName)).getText().toString());
        venues.getChildAt(0).performClick();
        assertTrue(location.isFinishing());
        shadowOf(better).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(location).getResultIntent());
        controller.restart().start().resume();
        assertEquals(" - at Kilkenny Castle The Parade Kilkenny", ((TextView) better.findViewById(R.id.label_location)).getText().toString());

        better.findViewById(R.id.button_beemit).performClick();
        StubServerRule.await(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("sent"));
        assertEquals("Your message was sent to Feedback.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the server lists it in the feedback channel, with the picture and the place
        List<Article> feedback = main.getBeemServerApi().getArticles(new GetArticlesRequestParam("15", 10L, 0L, 0L)).getResult();
        Article article = feedback.get(0);
        assertEquals("The canteen could open earlier", article.getHeading());
        assertTrue(article.getImage_url(), article.getImage_url().contains("/upload/"));
        StringBuilder body = new StringBuilder();
        for (ParagraphArray paragraph : main.getBeemServerApi().getArticle(new GetArticleRequestParam(article.getArticle_id(), null)).getResult().getParagraph_array()) {
            body.append(paragraph.getContent()).append('\n');
        }
        assertTrue(body.toString(), body.toString().contains("- at Kilkenny Castle The Parade Kilkenny"));
    }

    @Test
    public void aCancelledPhotoLeavesATextOnlyPost() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SliderWrapperActivity main = ComposeTest.signIn();
        main.findViewById(R.id.slideMenuFeedback).performClick();
        BeemItBetterActivity better = Robolectric.buildActivity(BeemItBetterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) better.findViewById(R.id.input_post)).setText("Could the car park get lights?");
        better.findViewById(R.id.button_camera).performClick();
        IntentForResult camera = shadowOf(better).getNextStartedActivityForResult();
        shadowOf(better).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);

        better.findViewById(R.id.button_beemit).performClick();
        StubServerRule.await(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("sent"));
        Article article = main.getBeemServerApi().getArticles(new GetArticlesRequestParam("15", 10L, 0L, 0L)).getResult().get(0);
        assertEquals("Could the car park get lights?", article.getHeading());
    }

    /** The newest location screen's loading dialog, shown while a provider is on. */
    private static Dialog loading() {
        Dialog loading = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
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
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(here);
        fix.setTime(here.getTime() + 5000);
        shadowOf((LocationManager) controller.get().getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        ListView venues = controller.get().findViewById(R.id.foursquareVenuesListView);
        StubServerRule.await(() -> venues.getAdapter() instanceof FoursquareVenuesAdapter);
        assertFalse(loading().isShowing());

        // the client fails to connect
        BeemItLocationActivity failed = Robolectric.buildActivity(BeemItLocationActivity.class).create().get();
        failed.onConnectionFailed(new ConnectionResult());
        assertFalse(loading().isShowing());

        // no location permission
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(BeemItLocationActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading().isShowing());
    }
}
