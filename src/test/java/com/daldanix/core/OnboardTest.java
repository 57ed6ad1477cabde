/*
 * Walks onboarding under Robolectric against the stub server, starting from the splash's tap with
 * no stored email. The screen is a ViewPager whose pages' views are read through the adapter's
 * pages array; page 0 takes the email and the other sign-in choices, page 1 waits or takes a code,
 * and page 2 finishes with colleagues and invitations. settle() drives the pager's scrolling frame
 * by frame, so page changes finish as they would on screen. Email sign-ups are confirmed by
 * fetching the stub server's confirmation link, after which the page's periodic check moves on.
 */
package com.daldanix.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanix.StubServerRule;
import com.daldanix.beem.R;
import com.daldanix.beem.SliderWrapperActivity;
import com.daldanix.beem.settings.AppSettings;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Onboarding, from the splash's tap to start to the main screen, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class OnboardTest {

    @Rule public StubServerRule stub = new StubServerRule();

    /**
     * Kept so tests can pause, stop, restart and resume the onboarding screen.
     */
    ActivityController<OnboardActivity> controller;
    OnboardActivity onboard;

    /** No stored email: the splash's tap opens onboarding on its email page. */
    private void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onWindowFocusChanged(true);
        splash.findViewById(R.id.activity_splash).performClick();
        // Onboarding is built from the intent the splash's tap started, as the system would launch
        // it.
        controller = Robolectric.buildActivity(OnboardActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        onboard = controller.get();
    }

    private ViewPager pager() {
        return (ViewPager) onboard.findViewById(R.id.pager);
    }

    private View page(int i, int id) {
        // Reads views from the adapter's page objects rather than from the pager's children, so a
        // page can be read even when it is not the one shown.
        return ((OnboardActivity.OnboardPageAdapter) pager().getAdapter()).pages[i].getView().findViewById(id);
    }

    private String text(int page, int id) {
        return ((TextView) page(page, id)).getText().toString();
    }

    /** Frames go by: the pager's scroll moves on as it does while the screen draws. */
    private void settle() {
        // Sixty frames of 16 ms, about one second, each followed by computeScroll so the pager's
        // scroll animation runs.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager().computeScroll();
        }
    }

    private void awaitPage(final int page) throws Exception {
        // The current item changes before the scroll ends, so the pager is settled after the page
        // is reached.
        StubServerRule.await(() -> pager().getCurrentItem() == page);
        settle();
    }

    private String startedClass() throws Exception {
        // Peeks so the intent stays queued for a test that builds the started activity from it.
        StubServerRule.await(() -> shadowOf(onboard).peekNextStartedActivity() != null);
        return shadowOf(onboard).peekNextStartedActivity().getComponent().getClassName();
    }

    private void startWithEmail(String email) throws Exception {
        start();
        ((TextView) page(0, R.id.input_email)).setText(email);
        page(0, R.id.start_button).performClick();
        // Lets the pager scroll to the page the start button leads to.
        settle();
    }

    private void confirm(String email) throws Exception {
        try (InputStream in = new URL(stub.server.confirmationLink(email)).openStream()) {
            // Reading the whole response makes sure the server has handled the confirmation before
            // the method returns.
            in.readAllBytes();
        }
    }

    @Test
    public void newUserWaitsForTheEmailLinkThenReachesTheMainScreen() throws Exception {
        final String email = "fiona.ryan@dairy.example";
        startWithEmail(email);
        // Page 1 names the email once the server has answered the first check.
        StubServerRule.await(() -> text(1, R.id.label_info).contains(email));
        assertTrue(text(1, R.id.label_info).startsWith("We have sent an email"));

        confirm(email);
        // Ten seconds on the main looper's clock let the page's next check run and find the email
        // confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        awaitPage(2);
        // The import button turns on only after the colleague list has loaded.
        StubServerRule.await(() -> page(2, R.id.import_button).isEnabled());
        assertEquals("Anna Byrne, Brian Keogh, Carla Mendes and 2 more colleagues are already using Beem.",
                text(2, R.id.users_label));

        page(2, R.id.skip_button).performClick();
        assertEquals(SliderWrapperActivity.class.getName(), startedClass());
        SliderWrapperActivity main = Robolectric.buildActivity(SliderWrapperActivity.class,
                shadowOf(onboard).getNextStartedActivity()).setup().get();
        // The main screen stays open and starts the tutorial for a new user.
        assertFalse(main.isFinishing());
        assertEquals(TutorialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkResumesAfterTheLinkIsOpenedInAnotherApp() throws Exception {
        final String email = "gavin.doyle@dairy.example";
        startWithEmail(email);
        StubServerRule.await(() -> text(1, R.id.label_info).contains(email));

        // The screen is paused and stopped while the link is opened elsewhere.
        controller.pause().stop();
        confirm(email);
        // Coming back to the screen resumes the check, which now finds the email confirmed.
        controller.restart().resume();
        awaitPage(2);
    }

    @Test
    public void aCheckAnsweredAfterThePauseSchedulesNoRetry() throws Exception {
        // The block ends right after the pause, so the first check's answer can only arrive on a
        // paused screen.
        synchronized (stub.server) { // the server answers the page's first check only after the pause
            startWithEmail("helen.ward@dairy.example");
            assertEquals("Checking your email address…", text(1, R.id.label_info));
            controller.pause();
        }
        // A stored session ID shows the held-back answer has been handled.
        StubServerRule.await(() -> AppSettings.getSessionId() != null);
        // About one second of real time with the main looper run repeatedly lets the answer's work
        // reach the main thread.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Eleven seconds on the main looper's clock are past the ten that let a check run in the
        // first test, so a scheduled retry would have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The label is left empty and does not show the checking text again.
        assertEquals("", text(1, R.id.label_info));
    }

    @Test
    public void skipSignsInAsGuest() throws Exception {
        start();
        page(0, R.id.skip_button).performClick();
        // Skip shows a progress dialog while the guest sign-in runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        assertEquals(SliderWrapperActivity.class.getName(), startedClass());
        // A guest sign-in stores an empty email rather than none.
        assertEquals("", AppSettings.getUserEmail());
    }

    @Test
    public void hotloginCodeAndAnswersSignIn() throws Exception {
        start();
        page(0, R.id.hotlogin_button).performClick();
        // Lets the pager scroll to the code page.
        settle();
        ((TextView) page(1, R.id.code_field)).setText(" dairy42 ");
        page(1, R.id.go_button).performClick();
        awaitPage(2);

        LinearLayout fields = (LinearLayout) page(2, R.id.auth_fields_layout);
        // Page 2's answer fields are built from the server's reply, and the first one's hint comes
        // from it.
        assertEquals("Employee number", ((TextView) fields.getChildAt(0)).getHint().toString());
        ((TextView) fields.getChildAt(0)).setText("70103");
        ((TextView) fields.getChildAt(1)).setText("2018");
        page(2, R.id.go_button).performClick();

        assertEquals(SliderWrapperActivity.class.getName(), startedClass());
        assertEquals("carla.mendes@dairy.example", AppSettings.getUserEmail());
        // The stored email is the one the server matched to the answers, and the session is marked
        // as a hotlogin.
        assertTrue(AppSettings.isHotlogin());
    }

    @Test
    public void webSignInExchangesTheCodeAndSignsIn() throws Exception {
        start();
        page(0, R.id.oauth_button).performClick();
        WebView web = (WebView) page(0, R.id.onboard_oauth_webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The web view loads an authorization URL that asks for a code.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("response_type=code"));

        // the partner's sign-in page redirects back to the app with its code
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "beem://app.redirect.url?code=partner-code-104");

        // Intercepting the redirect URL with a code is enough to exchange it and sign in, and the
        // main screen opens.
        assertEquals(SliderWrapperActivity.class.getName(), startedClass());
        // The exchange stores an access token in the app's "Beem" preferences.
        assertNotNull(onboard.getSharedPreferences("Beem", 0).getString("nissan_access_token", null));
        assertEquals("declan.walsh@dairy.example", com.daldanix.beem.commons.AppCache.getInstance().getLoginData().getEmail());
    }

    /** Device contacts, as the Contacts provider gives ImportContactsActivity's query. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows follow the caller's projection in order, so the query must ask for three
            // columns: an ID, a name and an address.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {1, "Brian Keogh", "brian.keogh@dairy.example"});
            c.addRow(new Object[] {2, "Ivan Moore", "ivan.moore@dairy.example"});
            return c;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void invitationGoesToImportedAndTypedAddresses() throws Exception {
        // The fake contacts are installed under the Contacts authority before onboarding starts.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        startWithEmail("anna.byrne@dairy.example");
        awaitPage(2);
        // The import button turns on only after the colleague list loads.
        StubServerRule.await(() -> page(2, R.id.import_button).isEnabled());

        page(2, R.id.import_button).performClick();
        Intent importIntent = shadowOf(onboard).getNextStartedActivity();
        ImportContactsActivity contacts = Robolectric.buildActivity(ImportContactsActivity.class, importIntent).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.contacts_list);
        // Clicks the second contact row by its view, position and ID.
        list.performItemClick(list.getChildAt(1), 1, 1);
        contacts.findViewById(R.id.done_button).performClick();
        // Hands the import screen's result back to onboarding, as the system delivers an activity
        // result.
        shadowOf(onboard).receiveResult(importIntent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        ((TextView) page(2, R.id.invite_2_field)).setText("jane.hill@dairy.example");

        page(2, R.id.invite_button).performClick();
        // The invite button starts a chooser that carries the send intent in EXTRA_INTENT.
        Intent send = shadowOf(onboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The BCC list holds the imported contact and then the typed address.
        assertArrayEquals(new String[] {"ivan.moore@dairy.example", "jane.hill@dairy.example"},
                send.getStringArrayExtra(Intent.EXTRA_BCC));
    }
}
