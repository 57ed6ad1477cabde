/*
 * Drives the main screen end to end under Robolectric against the server that StubServerRule runs.
 * Each test signs in through SplashActivity with a chosen address, opens SliderWrapperActivity
 * with the intent the launch screen started, and waits for the feed before touching any view.
 * State that outlives a test (the AppCache singleton and three static fields the screens share) is
 * reset before each test, so the tests can run in any order. Helpers read private fields by
 * reflection, replay touches through the real view hierarchy, and advance the main looper with
 * frame() so that layout, drawing and posted callbacks run. Effects on the server are confirmed by
 * asking the server again through BeemTemplate, not only by reading the screen.
 */
package com.daldanix.beem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daldanix.StubServerRule;
import com.daldanix.beem.adapter.HomeViewImageAdapter;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.connection.BeemTemplate;
import com.daldanix.beem.model.GetArticlesRequestParam;
import com.daldanix.beem.model.LoginRequestParam;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.beemit.AddCommunityArticleRequestParam;
import com.daldanix.beem.model.darkside.Article;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.model.darkside.Message;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.beem.utils.Utils;
import com.daldanix.beem.view.BadgeImageView;
import com.daldanix.compose.ComposeMediaActivity;
import com.daldanix.core.SplashActivity;
import com.daldanix.core.TutorialActivity;
import com.daldanix.core.WeeboEditActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's jobs, signed in through the launch screen, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SliderWrapperActivityTest {

    /**
     * Addresses the server's data knows; after BRIAN signs in, the main screen also starts
     * TutorialActivity, which the side-menu test consumes first.
     */
    private static final String ANNA = "anna.byrne@dairy.example";
    private static final String BRIAN = "brian.keogh@dairy.example";

    /**
     * A new server for every test; StubServerRule.await is used throughout to wait until a
     * condition holds while calls to it run in the background.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void freshState() throws Exception {
        // AppCache keeps its singleton in a private static field, and setting that field to null
        // drops the login data and current category an earlier test left behind.
        Field instance = AppCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Static fields shared between screens; a value one test leaves, such as a pending hashtag
        // or deleted article id, would otherwise be acted on when the next test's main screen
        // resumes.
        SliderWrapperActivity.hashtag = null;
        SliderWrapperActivity.channelSwitch = null;
        PostActivity.DeletedArticleId = null;
    }

    /** Signs in on the launch screen, as the app does, and gives the intent it opens the main screen with. */
    public static Intent signIn(String email) throws Exception {
        // The launch screen takes the address from AppSettings, so it has to be stored before the
        // activity is built.
        AppSettings.setUserEmail(email);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // setup() does not give the window focus, so focus is reported here explicitly before the
        // test waits for the launch screen to start its next screen.
        splash.windowFocusChanged(true);
        // peek leaves the intent in the queue so that the get on the next line takes it; the
        // sign-in call to the server runs in the background, hence the wait.
        StubServerRule.await(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // The returned intent carries the extras the launch screen put on it, so open() builds the
        // main screen exactly as the app would.
        assertEquals(SliderWrapperActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the main screen and waits for its feed. */
    public static SliderWrapperActivity open(Intent intent) throws Exception {
        // setup() runs create, start, resume and visible; the feed adapter then loads its first
        // page from the server, and isntEmpty() becomes true only once that page has arrived.
        SliderWrapperActivity activity = Robolectric.buildActivity(SliderWrapperActivity.class, intent).setup().get();
        StubServerRule.await(() -> feed(activity).isntEmpty());
        return activity;
    }

    public static ListView list(SliderWrapperActivity activity) {
        // The feed list has the id scrollView, and feed() casts its adapter to
        // HomeViewImageAdapter.
        return activity.findViewById(R.id.scrollView);
    }

    public static HomeViewImageAdapter feed(SliderWrapperActivity activity) {
        return (HomeViewImageAdapter) list(activity).getAdapter();
    }

    private static boolean fetching(HomeViewImageAdapter feed) throws Exception {
        // The adapter has no getter for whether a page request is in flight, so its private flag
        // is read by reflection; tests wait for it to go false before they pull or assert that no
        // more loads happen.
        Field inProgress = HomeViewImageAdapter.class.getDeclaredField("gettingArticlesInProgress");
        inProgress.setAccessible(true);
        return (Boolean) inProgress.get(feed);
    }

    private static List<String> headings(SliderWrapperActivity activity) {
        List<String> out = new ArrayList<>();
        // The adapter is read afresh on every pass and only while isntEmpty() holds, so a feed
        // with no articles gives an empty list whatever getCount() reports for it.
        for (int i = 0; feed(activity).isntEmpty() && i < feed(activity).getCount(); i++) {
            out.add(feed(activity).getItem(i).getHeading());
        }
        return out;
    }

    private static String label(SliderWrapperActivity activity) {
        // This label names the feed being shown: a channel, a tapped hashtag or the typed search
        // text.
        return ((TextView) activity.findViewById(R.id.showHideMenuText)).getText().toString();
    }

    /** Lets the screen lay out and draw what changed. */
    public static void frame() {
        // Moves the main looper 100 ms forward in test time and runs everything due in that span;
        // list rows are only created, and only ask for pictures or older pages, when this runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The started activities, oldest first, down to the one of the given class. */
    public static Intent started(android.app.Activity activity, Class<?> target) {
        Intent intent;
        // Every intent taken before the target is dropped, and so is the target, so a second call
        // needs a second start; an AssertionError follows if the queue runs out first.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Intents without a component, such as the browser's ACTION_VIEW intent, are skipped
            // rather than dereferenced.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + target.getSimpleName());
    }

    /** A post in Community, written through the app's client with the signed-in session. */
    private static void post(String heading) {
        // Category 13 is the Community category and takes posts; BeemTemplateTest shows that
        // category 12 refuses them.
        Category community = new Category();
        community.setCategory_id("13");
        // The article is written straight to the server with the session that signIn stored, so
        // the open screen sees it only on its next fetch.
        assertEquals(RequestResultCodeEnum.Ok,
                new BeemTemplate().addCommunityArticle(new AddCommunityArticleRequestParam(null, heading, heading, community)).getResultCode());
    }

    /** The signed-in user's messages as a fresh sign-in reads them from the server. */
    private static List<Long> serverMessages(String email) {
        // A new login with the same device id gets the messages the server holds now, which shows
        // whether a read or a delete reached the server and did not only change the screen.
        LoginData ld = new BeemTemplate().login(new LoginRequestParam(email, AppSettings.getDeviceId(), null)).getResult();
        List<Long> ids = new ArrayList<>();
        for (Message m : ld.getMessages()) {
            ids.add(m.getMessage_id());
        }
        return ids;
    }

    @Test
    public void feedShowsRowsPagesOlderAndRefreshesNewer() throws Exception {
        Intent main = signIn(ANNA);
        // All news has 8 articles of its own, so the 15 new posts bring it to 23: the first page
        // shows 20, and the older page brings the last 3.
        for (int i = 1; i <= 15; i++) {
            post("Post number " + i);
        }
        SliderWrapperActivity activity = open(main);
        assertEquals("All news", label(activity));
        // One page: 20 of the 23.
        assertEquals(20, feed(activity).getCount());

        // the first row of the old articles: picture, title, date, views, vote, and its feed's logo
        list(activity).setSelection(15);
        frame();
        // Selecting row 15 and running a frame draws the last rows, which ask the adapter for the
        // older page; the count becomes 15 + 8 = 23 once that page arrives.
        StubServerRule.await(() -> feed(activity).getCount() == 23);
        Article cheese = null;
        // The loop goes on after a match, so the selection ends on the row of article 1001;
        // article ids are unique, so there is only one match.
        for (int i = 0; i < 23; i++) {
            if (feed(activity).getItem(i).getArticle_id().equals("1001")) {
                cheese = feed(activity).getItem(i);
                list(activity).setSelection(i);
            }
        }
        frame();
        // Each row gets a view id made from its article id by Utils.normalizeStringToInt, so the
        // row can be found in the window only while it is drawn, which is why it was selected and
        // a frame was run first.
        View row = activity.findViewById(Utils.normalizeStringToInt("1001"));
        assertNotNull(row);
        ImageView picture = row.findViewById(R.id.image_view);
        // The picture loads in the background and the spinner shows until it arrives, so the test
        // waits for both before it reads the row's text.
        StubServerRule.await(() -> picture.getDrawable() != null && row.findViewById(R.id.spinner).getVisibility() != View.VISIBLE);
        assertEquals("New cheese line opens in Ballyragget", ((TextView) row.findViewById(R.id.label_title)).getText().toString());
        // The date comes from the publish timestamp in seconds, times 1000 for milliseconds,
        // formatted in the device's locale and time zone, so the expected text is built the same
        // way and not written out.
        assertEquals(DateFormat.format("EEE MMM dd", cheese.getPublish_timestamp().longValue() * 1000L).toString(),
                ((TextView) row.findViewById(R.id.label_date)).getText().toString());
        // 41 is the view count that the server's data gives for article 1001.
        assertEquals("41", ((TextView) row.findViewById(R.id.label_views)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.label_views).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_logo).getVisibility());
        ImageView logo = row.findViewById(R.id.image_logo);
        StubServerRule.await(() -> logo.getDrawable() != null);
        assertFalse(upvoted(row.findViewById(R.id.button_vote)));

        // a pull from the top fetches what is newer; the app drops it while the older page that the
        // drawn rows asked for is still coming, so the user pulls once the feed is idle
        post("Fresh from the plant");
        list(activity).setSelection(0);
        frame();
        // The screen drops a pull that starts while the older page is still in flight, so the test
        // waits for the flag to clear first.
        StubServerRule.await(() -> !fetching(feed(activity)));
        PtrFrameLayout ptr = activity.findViewById(R.id.rotate_header_list_view_frame);
        // the header springs back at once: the test clock does not run while the looper idles
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        // A drag built from raw events: down at y 300, moves every 20 px with event times 20 ms
        // apart, and up at y 1300, a pull of 1000 px that is released to refresh.
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        for (int y = 320; y <= 1300; y += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 1400, MotionEvent.ACTION_UP, 200, 1300, 0));
        // 23 plus the one post above; the refresh adds the newer articles at the top.
        StubServerRule.await(() -> feed(activity).getCount() == 24);
        assertTrue(headings(activity).contains("Fresh from the plant"));
    }

    @Test
    public void channelMenuDrillsIntoSubcategoriesLoadsTheChosenFeedAndOpensTheEditor() throws Exception {
        SliderWrapperActivity activity = open(signIn(ANNA));
        // Tapping the label opens the secondary sliding menu, which holds the channel list.
        activity.findViewById(R.id.showHideMenuText).performClick();
        SlidingMenu menus = activity.findViewById(R.id.slidingmenulayout);
        assertTrue(menus.isSecondaryMenuShowing());
        ListView channels = menus.getSecondaryMenu().findViewById(R.id.weebo_list_a);
        // Row 0 of the top level edits the channels, so the login's categories follow from row 1
        // and row 4 is Regions (index 3 in the login data); a row that has subcategories opens
        // them in place when clicked.
        assertEquals("Regions ▶", channelRow(channels, 4));
        shadowOf(channels).performItemClick(4);
        assertEquals("Ireland", channelRow(channels, 1));
        shadowOf(channels).performItemClick(1);
        // Choosing a channel closes the menu, shows a dialog while it loads, and replaces the feed
        // with that category's articles; the next lines check all three.
        StubServerRule.await(() -> headings(activity).equals(Arrays.asList(
                "Milk prices steady as spring calving peaks", "Grass growth slow after a cold winter")));
        assertEquals("Ireland", label(activity));
        assertFalse(menus.isSecondaryMenuShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // back to the top level, whose first row edits the channels
        shadowOf(channels).performItemClick(0);
        shadowOf(channels).performItemClick(0);
        started(activity, WeeboEditActivity.class);
    }

    @Test
    public void aChannelChosenAfterAShortFeedWhoseRowsAllShowReplacesItsPosts() throws Exception {
        SliderWrapperActivity activity = open(signIn(ANNA));
        // Company news has three articles, few enough that all of its rows are drawn together.
        choose(activity, "Company news");
        StubServerRule.await(() -> headings(activity).size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        // the drawn last rows ask for the older page once; it brings nothing, and they ask no more
        frame();
        StubServerRule.await(() -> !fetching(feed(activity)));
        frame();
        // A second frame with nothing in flight shows that the last rows did not ask again after
        // the older page came back empty.
        assertFalse(fetching(feed(activity)));

        // The new channel's posts replace the old ones, so the list holds exactly its one article.
        choose(activity, "Feedback");
        StubServerRule.await(() -> headings(activity).equals(Arrays.asList("Canteen opening hours")));
        assertEquals("Feedback", label(activity));
        StubServerRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Chooses the channel of that name in the channel menu. */
    public static void choose(SliderWrapperActivity activity, String channel) {
        activity.findViewById(R.id.showHideMenuText).performClick();
        ListView channels = ((SlidingMenu) activity.findViewById(R.id.slidingmenulayout)).getSecondaryMenu().findViewById(R.id.weebo_list_a);
        // Rows are built through the adapter and not taken from the screen, so a channel scrolled
        // out of sight is still found; performItemClick then acts as a tap on it.
        for (int i = 0; i < channels.getAdapter().getCount(); i++) {
            if (channel.equals(channelRow(channels, i))) {
                shadowOf(channels).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no channel " + channel);
    }

    private static String channelRow(ListView channels, int position) {
        // A new row is built with no recycled view, so its title is the text the adapter binds for
        // that position.
        View row = channels.getAdapter().getView(position, null, channels);
        return ((TextView) row.findViewById(R.id.label_title)).getText().toString();
    }

    @Test
    public void searchShowsTopHashtagsAndATappedOneOrTypedTextLoadsItsFeed() throws Exception {
        SliderWrapperActivity activity = open(signIn(ANNA));
        // a feed that lays out again at its top hides the empty bar, so the user opens it once the
        // feed and the shown rows' pictures have come
        frame();
        StubServerRule.await(() -> !fetching(feed(activity)) && pictured(activity));
        frame();
        // A real tap through the window, not performClick, so the touch handling and slide-in of
        // the search bar run; tap() then idles for a second while the bar slides.
        tap(activity, activity.findViewById(R.id.searchButton));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.article_search_bar).getVisibility());
        EditText field = activity.findViewById(R.id.article_search_field);
        // The top of the field is taken before it gets focus, so the checks below show that
        // focusing it and opening the choice panel do not move it.
        int shown = top(field);
        tap(activity, field);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.article_search_choice).getVisibility());
        // the field stays in sight where it slid in, below the top bar
        assertEquals(shown, top(field));
        assertTrue(shown > top(activity.findViewById(R.id.topBar)));

        // the week's hashtags, the most used first
        ((RadioButton) activity.findViewById(R.id.article_search_choice_week)).performClick();
        ListView tags = activity.findViewById(R.id.article_search_history);
        StubServerRule.await(() -> tags.getAdapter() != null);
        // Each radio button fetches the top hashtags for its period, most used first: 7 for the
        // week and 10 for the month.
        assertEquals(7, tags.getAdapter().getCount());
        assertEquals("#nutrition", tags.getAdapter().getItem(0));
        ((RadioButton) activity.findViewById(R.id.article_search_choice_month)).performClick();
        StubServerRule.await(() -> tags.getAdapter().getCount() == 10);
        assertEquals("#milkprice", tags.getAdapter().getItem(0));

        // Row 1 of the month's list is #nutrition, row 0 being #milkprice; tapping it searches
        // that hashtag, names the feed after it and hides the choice panel.
        shadowOf(tags).performItemClick(1);
        StubServerRule.await(() -> headings(activity).equals(Arrays.asList(
                "Whey protein and muscle recovery: a new study", "Lab open day photos")));
        assertEquals("#nutrition", label(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.article_search_choice).getVisibility());

        field.setText("butter");
        // IME_ACTION_SEARCH is the keyboard's search key; the field's editor listener runs the
        // typed text as a search, and the label shows the text as typed.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StubServerRule.await(() -> headings(activity).equals(Arrays.asList("European butter exports reach a record")));
        assertEquals("butter", label(activity));
    }

    @Test
    public void messagesCountInTheBadgeOpenTheirArticleAreDeletedAndRedrawOnPush() throws Exception {
        SliderWrapperActivity activity = open(signIn(ANNA));
        // The badge shows how many messages came with the login: 2 for this account.
        assertEquals("2", badge(activity));
        activity.findViewById(R.id.menuButton).performClick();
        ListView messages = activity.findViewById(R.id.inAppMessagesListView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_message_header).getVisibility());
        // the newest first
        assertEquals("Welcome to Daldanix Dairy news!", messageRow(messages, 0));

        // a tap marks it read on the server and opens its article
        messages.getAdapter().getView(1, null, messages).performClick();
        // Row 1 is the older message, which points to article 1001; the badge drops to 1 at once
        // while the call that marks it read runs in the background, which is why the server is
        // polled.
        Intent article = started(activity, PostActivity.class);
        assertEquals("1001", article.getStringExtra("ArticleId"));
        assertEquals("1", badge(activity));
        // Only message 9002 is left, so the server no longer lists the one that was tapped.
        StubServerRule.await(() -> serverMessages(ANNA).equals(Arrays.asList(9002L)));

        // its delete button, uncovered by a finger's swipe, takes it off the server when tapped
        frame();
        // The swipe has to reach the drawn row, so a frame runs first; child 0 is the one message
        // left.
        View row = messages.getChildAt(0);
        // x is the centre of the delete button at the right edge of the row; the finger moves left
        // by up to half the row's width in 10 px steps to uncover it, and then a second down and
        // up at x taps the button.
        int x = row.getWidth() - row.findViewById(R.id.button_delete).getWidth() / 2, y = row.getHeight() / 2;
        touch(row, MotionEvent.ACTION_DOWN, x, y);
        for (int moved = 10; moved <= row.getWidth() / 2; moved += 10) {
            touch(row, MotionEvent.ACTION_MOVE, x - moved, y);
        }
        touch(row, MotionEvent.ACTION_UP, x - row.getWidth() / 2, y);
        touch(row, MotionEvent.ACTION_DOWN, x, y);
        touch(row, MotionEvent.ACTION_UP, x, y);
        // Runs the delete's callbacks and the redraw of the badge and menu before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // With no message left the badge has no text and the message header is hidden.
        assertNull(badge(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.view_message_header).getVisibility());
        StubServerRule.await(() -> serverMessages(ANNA).isEmpty());

        // a pushed message is added and broadcast, and the badge and menu redraw
        Intent push = new Intent().putExtra("ai", "1004").putExtra("ni", "1").putExtra("mi", "9100").putExtra("msg", "Carla mentioned you.");
        // The extras use the keys that GcmIntentService reads from a push; handleIntent runs the
        // service's work on this thread, and idling the looper then delivers the broadcast.
        Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", badge(activity));
        assertEquals("Carla mentioned you.", messageRow(messages, 0));
    }

    @Test
    public void aClosedMainScreenNoLongerRedrawsOnPush() throws Exception {
        ActivityController<SliderWrapperActivity> controller = Robolectric.buildActivity(SliderWrapperActivity.class, signIn(ANNA)).setup();
        SliderWrapperActivity activity = controller.get();
        assertEquals("2", badge(activity));
        // After destroy the screen must no longer listen: the cached messages are cleared, yet the
        // badge keeps the 2 it drew while it was open.
        controller.pause().stop().destroy();
        AppCache.getInstance().getLoginData().setMessages(null);
        // sendBroadcastSync delivers to every registered receiver before it returns, so an
        // unchanged badge shows that no receiver of the destroyed screen was left registered.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("MESSAGE_RECIEVED"));
        assertEquals("2", badge(activity));
    }

    private static void touch(View view, int action, int x, int y) {
        // Down time and event time are both now, and x and y are relative to the view the event is
        // sent to.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger's tap on the middle of the view, through the window, and the slide that follows. */
    private static void tap(SliderWrapperActivity activity, View view) {
        // Window coordinates, because the events go to the decor view, which routes them to
        // whatever is under that point, as a finger would.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
        touch(activity.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, x, y);
        touch(activity.getWindow().getDecorView(), MotionEvent.ACTION_UP, x, y);
        // One second of looper time lets the slide that follows the tap finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The shown rows have their pictures and their feeds' logos. */
    private static boolean pictured(SliderWrapperActivity activity) {
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            View row = list(activity).getChildAt(i);
            ImageView logo = row.findViewById(R.id.image_logo);
            // A row is not ready while its spinner shows, or while its logo is shown with no
            // drawable yet; a row whose logo is hidden does not need one.
            if (row.findViewById(R.id.spinner).getVisibility() == View.VISIBLE
                    || logo.getVisibility() == View.VISIBLE && logo.getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    private static String messageRow(ListView messages, int position) {
        View row = messages.getAdapter().getView(position, null, messages);
        return ((TextView) row.findViewById(R.id.inAppMessageBody)).getText().toString();
    }

    private static String badge(SliderWrapperActivity activity) throws Exception {
        // BadgeImageView keeps its text in a private field, and that field is null once every
        // message is gone, as the tests check after deleting or clearing.
        Field text = BadgeImageView.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(activity.findViewById(R.id.message_badge));
    }

    @Test
    public void sideMenuOpensEachScreenComposeOpensFromTheLogoAndClearAllEmptiesTheMessages() throws Exception {
        SliderWrapperActivity activity = open(signIn(BRIAN));
        // Takes the tutorial that BRIAN's sign-in starts, so the checks below match each click to
        // its own screen.
        started(activity, TutorialActivity.class);
        activity.findViewById(R.id.menuButton).performClick();
        assertTrue(((SlidingMenu) activity.findViewById(R.id.slidingmenulayout)).isMenuShowing());
        // Each control is clicked in turn and the next started intent of its class is taken, so a
        // click that starts nothing fails the test; the top-bar logo and the round button both
        // open the compose screen.
        Object[][] entries = {
                {R.id.slideMenuProfile, ProfileActivity.class},
                {R.id.slideMenuNetworks, NetworksActivity.class},
                {R.id.slideMenuAddressBook, AddressBookActivity.class},
                {R.id.slideMenuTutorial, TutorialActivity.class},
                {R.id.slideMenuAbout, AboutActivity.class},
                {R.id.topBarLogo, ComposeMediaActivity.class},
                {R.id.beemItCircleButton, ComposeMediaActivity.class}};
        for (Object[] entry : entries) {
            activity.findViewById((Integer) entry[0]).performClick();
            started(activity, (Class<?>) entry[1]);
        }
        activity.findViewById(R.id.slideMenuFeedback).performClick();
        // With false as the default, a missing extra fails the check.
        assertTrue(started(activity, BeemItBetterActivity.class).getBooleanExtra("is_giving_feedback", false));

        assertEquals("1", badge(activity));
        // Clear all asks for confirmation first, and its positive button clears the messages on
        // the screen and on the server.
        activity.findViewById(R.id.button_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(badge(activity));
        StubServerRule.await(() -> serverMessages(BRIAN).isEmpty());
    }

    @Test
    public void aGuestIsAskedToSignInToVoteAndGetsTheActivateEntries() throws Exception {
        SliderWrapperActivity activity = open(signIn(""));
        // No screen, tutorial included, is started when this account opens the main screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        frame();
        // Voting on the first drawn row brings up a dialog asking the user to sign in, and the
        // article stays without a vote.
        list(activity).getChildAt(0).findViewById(R.id.button_vote).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sign_in_to_vote), shadowOf(prompt).getTitle().toString());
        assertFalse(feed(activity).getItem(0).getUpvoted());

        // This account has no Networks entry, gets the inactive address book screen, and sees the
        // profile entry relabelled as Activate.
        assertEquals(View.GONE, activity.findViewById(R.id.slideMenuNetworks).getVisibility());
        activity.findViewById(R.id.slideMenuAddressBook).performClick();
        started(activity, AddressBookInactiveActivity.class);
        Button activate = activity.findViewById(R.id.slideMenuProfile);
        assertEquals(activity.getString(R.string.activate), activate.getText().toString());
        // Activate clears the stored address and starts the launch screen again after a call to
        // the server, hence the wait on the looper and then for the start.
        activate.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StubServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        started(activity, SplashActivity.class);
        assertNull(AppSettings.getUserEmail());
    }

    @Test
    public void aVoteFromTheListOrTheArticleShowsInTheRowAndADeletionOrHashtagThereAppliesOnReturn() throws Exception {
        ActivityController<SliderWrapperActivity> controller = Robolectric.buildActivity(SliderWrapperActivity.class, signIn(ANNA)).setup();
        SliderWrapperActivity activity = controller.get();
        // Built through a controller, not open(), so the test can pause and resume this same
        // screen later.
        StubServerRule.await(() -> feed(activity).isntEmpty());
        frame();
        View row = list(activity).getChildAt(0);
        ImageButton vote = row.findViewById(R.id.button_vote);
        assertFalse(upvoted(vote));
        // The thumb changes at once, and the server is polled until article 1001 shows the vote.
        vote.performClick();
        assertTrue(upvoted(vote));
        StubServerRule.await(() -> serverArticle("1001").getUpvoted());

        // the row opens the article; it comes back with the vote taken back there
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent article = started(activity, PostActivity.class);
        assertEquals("1001", article.getStringExtra("ArticleId"));
        // Acts as the article screen returning with the back-to-home request code and a sentiment
        // of -1; both the drawn button and a newly bound row lose the vote, so the adapter's
        // article changed too, not only the button.
        shadowOf(activity).receiveResult(article, activity.getResources().getInteger(R.integer.back_to_home_view_from_article),
                new Intent(article).putExtra("sentiment_value", -1f));
        assertFalse(upvoted(vote));
        assertFalse(upvoted(feed(activity).getView(0, null, list(activity)).findViewById(R.id.button_vote)));

        // A deletion made on the article screen is left in this static, and pausing then resuming
        // applies it: article 1002 goes, leaving 7 of the 8.
        PostActivity.DeletedArticleId = "1002";
        controller.pause().resume();
        assertFalse(headings(activity).contains("Milk prices steady as spring calving peaks"));
        assertEquals(7, feed(activity).getCount());

        // a hashtag tapped in the article is searched on return
        SliderWrapperActivity.hashtag = "#butter";
        // Resuming reads the static hashtag and searches it, as a typed search would.
        controller.pause().resume();
        StubServerRule.await(() -> headings(activity).equals(Arrays.asList("European butter exports reach a record")));
        assertEquals("#butter", label(activity));
    }

    /** The thumb shows the vote: the tinted "on" icon, or the plain one. */
    private static boolean upvoted(ImageButton vote) {
        // The resource the drawable was created from tells the two icons apart;
        // getCreatedFromResId is Robolectric's record of that resource.
        return shadowOf(vote.getDrawable()).getCreatedFromResId() == R.drawable.icon_thumb_on;
    }

    /** An article of All news as the server now has it. */
    private static Article serverArticle(String id) {
        // Fetches category 11, All news, anew from the server with the session that signIn stored.
        for (Article a : new BeemTemplate().getArticles(new GetArticlesRequestParam("11", 20L, 0L, 0L)).getResult()) {
            if (a.getArticle_id().equals(id)) {
                return a;
            }
        }
        throw new AssertionError("no article " + id);
    }

    @Test
    public void networksSwitchesTheCompanyAndTheMainScreenStartsAgainWithItsChannels() throws Exception {
        SliderWrapperActivity activity = open(signIn(ANNA));
        activity.findViewById(R.id.menuButton).performClick();
        activity.findViewById(R.id.slideMenuNetworks).performClick();
        // Robolectric does not start activities, so NetworksActivity is built from the intent the
        // menu started.
        NetworksActivity networks = Robolectric.buildActivity(NetworksActivity.class, started(activity, NetworksActivity.class)).setup().get();
        ListView list = networks.findViewById(R.id.networks_list);
        // The current company is marked in its row, and row 1 is the other company.
        assertEquals("Daldanix Dairy (current)", list.getAdapter().getItem(0));
        assertEquals("Daldanix Labs", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        // Picking the other company ends the list once its login is done, and the cached login
        // then holds company 20.
        StubServerRule.await(() -> networks.isFinishing());
        assertEquals("20", AppCache.getInstance().getLoginData().getCompany_id());
        Intent restart = started(networks, SliderWrapperActivity.class);
        // The flag makes the main screen start again with the activities above it cleared, and not
        // as a second copy on top.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The restarted screen opens on the new company's first channel, which has one article.
        SliderWrapperActivity labs = open(restart);
        assertEquals("Lab notes", label(labs));
        assertEquals(Arrays.asList("Fermentation trial week 3"), headings(labs));

        // its web channel opens in the browser and leaves the feed as it is
        labs.findViewById(R.id.showHideMenuText).performClick();
        ListView channels = ((SlidingMenu) labs.findViewById(R.id.slidingmenulayout)).getSecondaryMenu().findViewById(R.id.weebo_list_a);
        assertEquals("Customer in focus", channelRow(channels, 2));
        shadowOf(channels).performItemClick(2);
        Intent browser = shadowOf(labs).getNextStartedActivity();
        // Other intents may have been started before it, so the queue is read until the
        // ACTION_VIEW one, which a web channel starts with its address.
        while (!Intent.ACTION_VIEW.equals(browser.getAction())) {
            browser = shadowOf(labs).getNextStartedActivity();
        }
        assertEquals("https://portal.example/en/customer-in-focus", browser.getDataString());
        // The label is unchanged, so the web channel did not replace the feed.
        assertEquals("Lab notes", label(labs));
    }
}
