/*
 * Drives PostActivity through Robolectric against the server of StubServerRule. Each test signs in
 * with LoginTask, opens the screen with an intent that carries an external system and an article
 * id, and waits for the article to load. It then acts on views, dialogs and WebView links, and
 * checks both the screen and what the server kept by opening the article again. Static fields that
 * PostActivity and SliderWrapperActivity share across tests are reset before each test. Server
 * results arrive asynchronously, so every check of their effect polls with StubServerRule.await.
 */
package com.daldanix.beem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldanix.StubServerRule;
import com.daldanix.beem.asynch.tasks.LoginTask;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.stubserver.BeemStubServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The article screen, opened as a feed row opens it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    /**
     * The rule's server answers every request the app makes in these tests, and its recorded
     * events are read in backButtonAndFlingGoBackAndReportIt.
     */
    @Rule public StubServerRule stub = new StubServerRule();

    /** A screen of the app that signs in, as the feed has done before it opens an article. */
    public static class Host extends AbstractActivity {
    }

    /**
     * Robolectric runs every test in one JVM, so static fields keep their values between tests.
     * Without this reset, a DeletedArticleId, channelSwitch or hashtag left over from one test
     * could make another test's assertion pass or fail wrongly. The Chatter connection and CAT are
     * also cleared, so only chatterArticleOpens signs in to that system.
     */
    @Before
    public void setUp() {
        AppCache.getInstance().setChatterConnection(null);
        AppSettings.setCAT(null);
        PostActivity.DeletedArticleId = null;
        SliderWrapperActivity.channelSwitch = null;
        SliderWrapperActivity.hashtag = null;
    }

    /**
     * The email picks the account the server answers for. An empty email is what
     * vanillaAccountIsAskedToSignInToVote signs in with.
     */
    private static void signIn(String email) throws Exception {
        // Login data is cleared first so the await below waits for this sign-in and not for one
        // left from earlier in the test.
        AppCache.getInstance().setLoginData(null);
        AppSettings.setUserEmail(email);
        LoginTask.Execute(Robolectric.buildActivity(Host.class).create().get());
        StubServerRule.await(() -> AppCache.getInstance().getLoginData() != null);
        // the feed's current channel
        AppCache.getInstance().setCurrentCategory(AppCache.getInstance().getLoginData().getCategories_array()[0]);
    }

    /**
     * setup() runs the activity through create, start and resume, and the article then loads
     * asynchronously. The wait ends either when articleContent is set or when the screen finishes
     * itself. The second case is what a deleted article gives:
     * authorDeletesTheArticleAfterConfirming expects articleContent to stay null there.
     */
    private static PostActivity open(Intent intent) throws Exception {
        PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        StubServerRule.await(() -> post.articleContent != null || post.isFinishing());
        return post;
    }

    /**
     * "ArticleSystem" and "ArticleId" are the extras the feed's intent carries. The deep-link test
     * uses the other overload with a URI intent instead.
     */
    private static PostActivity open(ExternalSystem system, String articleId) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), PostActivity.class)
                .putExtra("ArticleSystem", system).putExtra("ArticleId", articleId));
    }

    /**
     * Title and body are WebViews filled through loadDataWithBaseURL, so the HTML of the latest
     * such call is what is shown. After a translation, or after an article opened in place, it
     * reflects the newest content.
     */
    private static String html(View webView) {
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }

    private static ViewGroup comments(PostActivity post) {
        return (ViewGroup) post.findViewById(R.id.layout_all_comments);
    }

    /**
     * Returns the first comment row whose text contains the fragment, or null, which tests use to
     * check that a comment is absent. Rows without a commentTextView, such as the load-more row,
     * are skipped by the null check. Matching is by substring, so "newsletter" matches both the
     * original and the edited text.
     */
    private static View row(PostActivity post, String text) {
        ViewGroup rows = comments(post);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView comment = (TextView) rows.getChildAt(i).findViewById(R.id.commentTextView);
            if (comment != null && comment.getText().toString().contains(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The latest dialog created, even if it is already dismissed. Tests compare its identity to
     * notice that a new dialog has appeared.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Taps a button of the latest dialog; the dialog hands the tap on through the main looper. */
    private static void answer(int which) {
        dialog().getButton(which).performClick();
        // Without idling, the click listener would not have run before the test's next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Follows a link in the article body, as the WebView asks its client when the user taps one. */
    private static void tapLink(PostActivity post, String url) {
        WebView content = (WebView) post.findViewById(R.id.post_content);
        // True means the screen handled the link itself instead of letting the WebView navigate.
        // Every link kind in bodyLinksOpenProfileArticleChannelSearchAndPage is expected to be
        // taken over, the https page included.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, url));
    }

    @Test
    public void readsTitleSubtitleAndBodyWithMentionsAndHashtagsAsLinks() throws Exception {
        signIn("brian.keogh@dairy.example");
        PostActivity post = open(ExternalSystem.Beem, "1004");

        assertTrue(html(post.findViewById(R.id.post_title)).contains("Lab open day photos"));
        String subtitle = ((TextView) post.findViewById(R.id.post_subtitle)).getText().toString();
        assertTrue(subtitle, subtitle.startsWith("By Carla Mendes in Community posts on "));
        String body = html(post.findViewById(R.id.post_content));
        assertTrue(body.contains("Thanks to everyone who came to the open day!"));
        // two paragraphs, two blocks
        assertTrue(body, body.contains("#nutrition</a></p><p>Photos by "));
        assertTrue(body.contains("<a href='local://here?tag=openday' style='text-decoration:none;'>#openday</a>"));
        assertTrue(body.contains("<a href='local://here?uid=102' style='text-decoration:none;'>Brian Keogh</a>"));
        assertTrue(body.contains("href='local://here?aid=1003'") && body.contains("href='local://here?cid=13'"));
        // The label shows the full total of six, even though only five comment rows are loaded at
        // first.
        assertEquals("6", ((TextView) post.findViewById(R.id.label_comments)).getText().toString());
    }

    @Test
    public void translateFetchesTheArticleInTheDeviceLanguageAndBack() throws Exception {
        signIn("brian.keogh@dairy.example");
        // Article 1007 is in German, so the translate button is shown with its untranslated label.
        PostActivity post = open(ExternalSystem.Beem, "1007");
        Button translate = (Button) post.findViewById(R.id.post_translate);
        assertEquals(View.VISIBLE, translate.getVisibility());
        assertEquals(post.getString(R.string.translate_to_this), translate.getText().toString());

        // The first tap loads the device-language text and switches the label to
        // translated_to_this. The second tap brings back the original text and label, so the
        // button toggles.
        translate.performClick();
        StubServerRule.await(() -> html(post.findViewById(R.id.post_title)).contains("New plant planned in Bavaria"));
        assertTrue(html(post.findViewById(R.id.post_content)).contains("Daldanix is planning a new plant in Bavaria."));
        assertEquals(post.getString(R.string.translated_to_this), translate.getText().toString());

        translate.performClick();
        StubServerRule.await(() -> html(post.findViewById(R.id.post_title)).contains("Neues Werk in Bayern geplant"));
        assertEquals(post.getString(R.string.translate_to_this), translate.getText().toString());
    }

    @Test
    public void commentsMarkOwnLoadMoreAndAreEditedDeletedAndFlagged() throws Exception {
        signIn("anna.byrne@dairy.example");
        PostActivity post = open(ExternalSystem.Beem, "1004");

        // the newest five of six, Anna's own with edit and delete, the others with flag
        View own = row(post, "I added them to the newsletter.");
        assertEquals(View.VISIBLE, own.findViewById(R.id.labelEdit).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.labelFlag).getVisibility());
        View other = row(post, "Die Fotos sind toll!");
        assertEquals(View.GONE, other.findViewById(R.id.labelDelete).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.labelFlag).getVisibility());
        assertNull(row(post, "Lovely pictures, Carla."));

        // Children 0 to 4 are the five newest comments and child 5 is the load-more row. With a
        // total of six, the button offers 1 more.
        Button more = (Button) comments(post).getChildAt(5).findViewById(R.id.loadMoreCommentsButton);
        assertEquals("Load 1 more comment", more.getText().toString());
        more.performClick();
        StubServerRule.await(() -> row(post, "Lovely pictures, Carla.") != null);
        // After loading, the load-more row is gone, so all six children are comments.
        assertEquals(6, comments(post).getChildCount());

        // edit: the own comment's options, Edit, new text, send
        row(post, "I added them to the newsletter.").performClick();
        // On the options of one's own comment, the positive button is Edit, which opens the input
        // layout for the new text.
        answer(DialogInterface.BUTTON_POSITIVE);
        EditText field = (EditText) post.findViewById(R.id.add_comment_field);
        assertEquals(View.VISIBLE, post.findViewById(R.id.add_comment_layout).getVisibility());
        field.setText("I added them to the June newsletter.");
        post.findViewById(R.id.add_comment_button).performClick();
        // The row can appear before it is fully opaque. Waiting for alpha 1.0 is taken here as the
        // send having finished.
        StubServerRule.await(() -> row(post, "June newsletter") != null && row(post, "June newsletter").getAlpha() == 1.0f);

        // flag another's comment with a reason
        row(post, "Die Fotos sind toll!").performClick();
        AlertDialog flag = dialog();
        ((EditText) shadowOf(flag).getView()).setText("Not in English");
        answer(DialogInterface.BUTTON_POSITIVE);
        // The flag dialog is replaced by a new one once the server has answered; that new dialog
        // carries the confirmation checked next.
        StubServerRule.await(() -> dialog() != flag);
        assertEquals(post.getString(R.string.flag_comment_done), shadowOf(dialog()).getMessage().toString());

        // delete the own comment
        row(post, "June newsletter").performClick();
        // On one's own comment, the neutral button is Delete, and the row count drops from six to
        // five.
        answer(DialogInterface.BUTTON_NEUTRAL);
        StubServerRule.await(() -> row(post, "June newsletter") == null);
        assertEquals(5, comments(post).getChildCount());

        // what the server kept
        PostActivity again = open(ExternalSystem.Beem, "1004");
        // The substring "newsletter" would match the comment in either its original or its edited
        // form, so null proves it was deleted on the server.
        assertNull(row(again, "newsletter"));
    }

    @Test
    public void aClosedEditAndANewCommentLeaveTheOthersInPlace() throws Exception {
        signIn("anna.byrne@dairy.example");
        PostActivity post = open(ExternalSystem.Beem, "1004");
        EditText field = (EditText) post.findViewById(R.id.add_comment_field);

        // Edit on her comment, then the input closed: the next comment is a new one
        row(post, "I added them to the newsletter.").performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        post.findViewById(R.id.close_button).performClick();
        // A bare ACTION_DOWN at (1,1) with times of 0 is enough to trigger the comment box's touch
        // handling.
        post.findViewById(R.id.commentEditText).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.setText("See you at the next one.");
        post.findViewById(R.id.add_comment_button).performClick();
        StubServerRule.await(() -> row(post, "See you at the next one.").getAlpha() == 1.0f);
        assertTrue(row(post, "I added them to the newsletter.") != null);

        // with that new comment shown, her older one is edited
        row(post, "I added them to the newsletter.").performClick();
        // Editing the older comment while a newer one is shown must change that row, not the
        // newest one.
        answer(DialogInterface.BUTTON_POSITIVE);
        field.setText("I added them to the June newsletter.");
        post.findViewById(R.id.add_comment_button).performClick();
        StubServerRule.await(() -> row(post, "June newsletter") != null && row(post, "June newsletter").getAlpha() == 1.0f);

        PostActivity again = open(ExternalSystem.Beem, "1004");
        assertTrue(row(again, "See you at the next one.") != null && row(again, "June newsletter") != null);
    }

    @Test
    public void commentOnAPublicSourceAsksFirst() throws Exception {
        signIn("brian.keogh@dairy.example");
        PostActivity post = open(ExternalSystem.Beem, "1002");

        // Article 1002 comes from a public source, so sending asks for confirmation before
        // posting.
        post.findViewById(R.id.commentEditText).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, post.findViewById(R.id.add_comment_layout).getVisibility());
        ((EditText) post.findViewById(R.id.add_comment_field)).setText("Spring looks good here too.");
        post.findViewById(R.id.add_comment_button).performClick();
        assertEquals(post.getString(R.string.article_add_comment_public_article_alert_title), shadowOf(dialog()).getTitle().toString());
        // Only the positive answer lets the comment go to the server.
        answer(DialogInterface.BUTTON_POSITIVE);

        StubServerRule.await(() -> row(post, "Spring looks good here too.").getAlpha() == 1.0f);
        PostActivity again = open(ExternalSystem.Beem, "1002");
        assertTrue(row(again, "Spring looks good here too.") != null);
    }

    @Test
    public void voteTravelsBackToTheFeed() throws Exception {
        signIn("brian.keogh@dairy.example");
        PostActivity post = open(ExternalSystem.Beem, "1003");
        TextView likes = (TextView) post.findViewById(R.id.label_likes);
        assertEquals("0", likes.getText().toString());

        // Called directly, as the likes label's click handler would call it.
        post.onTapLikes(likes);
        // The progress view is hidden once the vote request is done, at which point the count has
        // gone from 0 to 1.
        StubServerRule.await(() -> post.findViewById(R.id.progress_likes).getVisibility() == View.GONE);
        assertEquals("1", likes.getText().toString());
        assertEquals(View.VISIBLE, post.findViewById(R.id.image_likes).getVisibility());

        post.onBackPressed();
        assertTrue(post.isFinishing());
        // The result code comes from resources. ArticleId and sentiment_value let the feed update
        // its row. The default of -1f makes a missing extra fail the check.
        assertEquals(post.getResources().getInteger(R.integer.back_to_home_view_from_article), shadowOf(post).getResultCode());
        Intent result = shadowOf(post).getResultIntent();
        assertEquals("1003", result.getStringExtra("ArticleId"));
        assertEquals(1.0f, result.getFloatExtra("sentiment_value", -1f), 0f);
        // A fresh copy from the server shows that the vote was stored.
        assertTrue(open(ExternalSystem.Beem, "1003").articleContent.getHas_voted());
    }

    @Test
    public void vanillaAccountIsAskedToSignInToVote() throws Exception {
        signIn("");
        PostActivity post = open(ExternalSystem.Beem, "1003");

        // With an empty email, a vote only prompts a sign-in dialog. Neither the article's state
        // nor the intent's extras change.
        post.onTapLikes(post.findViewById(R.id.label_likes));
        assertEquals(post.getString(R.string.sign_in_to_vote), shadowOf(dialog()).getTitle().toString());
        assertFalse(post.articleContent.getHas_voted());
        assertFalse(post.getIntent().hasExtra("sentiment_value"));
    }

    @Test
    public void shareOffersTheSourceLink() throws Exception {
        signIn("brian.keogh@dairy.example");
        PostActivity post = open(ExternalSystem.Beem, "1001");
        assertEquals(View.VISIBLE, post.findViewById(R.id.layout_share).getVisibility());

        // Sharing wraps an ACTION_SEND in a chooser. Its text ends with the title, a newline and
        // the source URL.
        post.onTapShare(post.findViewById(R.id.layout_share));
        Intent chooser = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("New cheese line opens in Ballyragget\nhttps://news.example/dairy/1001"));
    }

    @Test
    public void authorDeletesTheArticleAfterConfirming() throws Exception {
        signIn("carla.mendes@dairy.example");
        PostActivity post = open(ExternalSystem.Beem, "1004");
        View delete = post.findViewById(R.id.button_delete);
        // The delete button is shown only because the signed-in account wrote article 1004.
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        assertEquals(post.getString(R.string.article_delete_alert_title), shadowOf(dialog()).getTitle().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        StubServerRule.await(post::isFinishing);
        // The static id is left for the feed to drop the row, after the screen has finished.
        assertEquals("1004", PostActivity.DeletedArticleId);
        // gone from the server: opening it again closes at once
        assertNull(open(ExternalSystem.Beem, "1004").articleContent);
    }

    @Test
    public void bodyLinksOpenProfileArticleChannelSearchAndPage() throws Exception {
        signIn("brian.keogh@dairy.example");
        PostActivity post = open(ExternalSystem.Beem, "1004");

        tapLink(post, "local://here?uid=102");
        Intent profile = shadowOf(post).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("102", profile.getStringExtra("user_profile_id"));
        // A mention opens the profile read-only.
        assertTrue(profile.getBooleanExtra("read_only", false));

        // an article loads in place; back pops it
        tapLink(post, "local://here?aid=1003");
        StubServerRule.await(() -> html(post.findViewById(R.id.post_title)).contains("Whey protein"));
        // Back pops to the article that was open before, instead of closing the screen.
        post.onBackPressed();
        StubServerRule.await(() -> html(post.findViewById(R.id.post_title)).contains("Lab open day photos"));
        assertFalse(post.isFinishing());

        tapLink(post, "https://news.example/openday");
        // Ordinary web links open ArticleRelatedLinkViewActivity, which loads the URL it receives.
        Intent page = shadowOf(post).getNextStartedActivity();
        assertEquals(ArticleRelatedLinkViewActivity.class.getName(), page.getComponent().getClassName());
        ArticleRelatedLinkViewActivity link = Robolectric.buildActivity(ArticleRelatedLinkViewActivity.class, page).setup().get();
        assertEquals("https://news.example/openday", shadowOf((WebView) link.findViewById(R.id.articleRelatedLinkWebView)).getLastLoadedUrl());

        // A channel link stores the channel in a static field for the main screen and finishes the
        // article screen. That is why a fresh screen is opened for the hashtag link.
        tapLink(post, "local://here?cid=13");
        assertEquals("13", SliderWrapperActivity.channelSwitch);
        assertTrue(post.isFinishing());
        tapLink(open(ExternalSystem.Beem, "1004"), "local://here?tag=openday");
        assertEquals("openday", SliderWrapperActivity.hashtag);
    }

    @Test
    public void linkPageRunsAgainWhenItComesBack() throws Exception {
        signIn("brian.keogh@dairy.example");
        Intent page = new Intent(RuntimeEnvironment.getApplication(), ArticleRelatedLinkViewActivity.class).putExtra("Url", "https://news.example/openday");
        ActivityController<ArticleRelatedLinkViewActivity> link = Robolectric.buildActivity(ArticleRelatedLinkViewActivity.class, page).setup();
        // Pausing and resuming the screen must be passed on to its WebView.
        link.pause().resume();
        ShadowWebView web = shadowOf((WebView) link.get().findViewById(R.id.articleRelatedLinkWebView));
        assertTrue(web.wasOnPauseCalled() && web.wasOnResumeCalled());
    }

    @Test
    public void backButtonAndFlingGoBackAndReportIt() throws Exception {
        signIn("brian.keogh@dairy.example");
        PostActivity post = open(ExternalSystem.Beem, "1001");
        post.findViewById(R.id.button_back).performClick();
        assertTrue(post.isFinishing());
        // The back event reaches the server asynchronously. It is the first event this test's
        // server records.
        StubServerRule.await(() -> !stub.server.events().isEmpty());
        Map<String, Object> event = stub.server.events().get(0);
        assertEquals("back_button_pressed", event.get("event"));
        assertEquals("1001", event.get("article_id"));

        PostActivity flung = open(ExternalSystem.Beem, "1002");
        // a fling over the article's body, left to right
        View main = flung.findViewById(R.id.post_content);
        // Down at x=40, a move to 200 after 30 ms, and up at 400 after 60 ms, with y drifting only
        // from 300 to 310. This is a fast left-to-right swipe that the screen treats as back.
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 300, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 200, 305, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 400, 310, 0));
        assertTrue(flung.isFinishing());
    }

    @Test
    public void chatterArticleOpens() throws Exception {
        // signed in to Chatter too (its stand-in answers on the same server)
        AppSettings.setCAT("00DA0000000dairy!anna-seed-token");
        // CAT and the base URL are set before signIn, so the session also covers the Chatter
        // system. Its requests go to the same local port as the rest.
        AppSettings.setChatterBaseUrl("http://127.0.0.1:" + BeemStubServer.DEFAULT_PORT);
        signIn("anna.byrne@dairy.example");
        PostActivity post = open(ExternalSystem.Chatter, "0D5A00000001f1A");

        assertTrue(html(post.findViewById(R.id.post_content)).contains("Line 2 is back up after the scheduled maintenance."));
        assertTrue(((TextView) post.findViewById(R.id.post_subtitle)).getText().toString().startsWith("By Brian Keogh"));
        // Comments on the Chatter article load like those on other articles.
        assertTrue(row(post, "Great work, I will mention it in the newsletter.") != null);
    }

    @Test
    public void deepLinkToAnotherNetworkSwitchesSignsInAndLoads() throws Exception {
        signIn("anna.byrne@dairy.example");
        // The account starts on company 10. The deep link names company 20.
        assertEquals("10", AppSettings.getCompanyId());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("beem://article?company_id=20&article_id=2001"));
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(PostActivity.class.getName(), target.name);
        link.setClassName(target.packageName, target.name);
        PostActivity post = open(link);

        assertTrue(html(post.findViewById(R.id.post_title)).contains("Fermentation trial week 3"));
        // Both the stored company id and the fresh login data show the screen switched networks
        // and signed in again before loading article 2001.
        assertEquals("20", AppSettings.getCompanyId());
        assertEquals("20", AppCache.getInstance().getLoginData().getCompany_id());
    }
}
