/*
 * Drives the channel editing screens end to end under Robolectric, against the StubServerRule
 * server. Each test first signs in through SplashActivity, builds a WeeboSimpleListView menu on
 * that screen and opens WeeboEditActivity, then waits until the channel list's load has filled
 * TempFeeds. Tests tap switches, rows and bar buttons, and follow each newly started screen with
 * started, tapFeeds and openChannel. They check both the channel list and the menu.
 * WeeboEditActivity's static TempFeeds, TempCategories and TempChosenCategory carry data between
 * screens and outlive a test, so setup clears them. A controller is paused before a tap starts
 * another screen and resumed after that screen finishes, in the order Android uses.
 */
package com.daldanix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanix.StubServerRule;
import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.R;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.core.views.SquareRelativeLayout;
import com.daldanix.core.views.WeeboListView;
import com.daldanix.core.views.WeeboSimpleListView;
import com.daldanix.core.views.WeeboView;
import com.daldanix.data.beem.BeemFeed;
import com.daldanix.data.beem.BeemUserGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The channel screens, from the channel list, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WeeboEditActivityTest {

	/**
	 * The rule's server answers every request the screens make, and StubServerRule.await polls
	 * until a condition holds.
	 */
	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * The channel list screen every test starts from. Tests pause it before opening a child screen
	 * and resume it afterwards, then read the list to see what the child stored.
	 */
	private ActivityController<WeeboEditActivity> edit;
	/**
	 * Positions are adapter positions: the tests use 2 for Community, 5 for Markets and 6 for the
	 * row that opens the add screen.
	 */
	private ListView list;
	/** The main screen's channel menu. */
	private WeeboSimpleListView menu;

	/** Signs Anna in as the launch screen does, then opens the channel list as the menu does. */
	@Before
	public void signInAndOpenTheChannelList() throws Exception {
		// Clears the cached login and current category so that the splash screen's sign-in fills
		// them anew.
		AppCache.getInstance().setLoginData(null);
		AppCache.getInstance().setCurrentCategory(null);
		// what an earlier test's screens left
		WeeboEditActivity.TempFeeds = null;
		// These are static, so values from an earlier test's screens would otherwise leak into
		// this one.
		WeeboEditActivity.TempCategories = null;
		AppSettings.setUserEmail("anna.byrne@dairy.example");
		// setup alone does not start the sign-in; the window focus change does. The splash screen
		// starting its next activity marks the login as done.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.windowFocusChanged(true);
		StubServerRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		// Built after the login so that its list holds the signed-in categories. A later back
		// press on the list screen updates it.
		menu = new WeeboSimpleListView(splash.get());

		// The list screen loads its feeds in the background, and TempFeeds stays null until that
		// load answers. Rows read before then would be empty.
		edit = Robolectric.buildActivity(WeeboEditActivity.class).setup();
		list = (ListView) edit.get().findViewById(R.id.weebo_edit_list);
		StubServerRule.await(() -> WeeboEditActivity.TempFeeds != null);
	}

	/**
	 * The loop skips the adapter's last item: with 8 items it returns the first 7 names. It reads
	 * the adapter afresh on every call, so it shows changes saved after the menu was built.
	 */
	private List<String> menuNames() {
		ListAdapter adapter = ((ListView) menu.findViewById(R.id.weebo_list_a)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount() - 1; i++) {
			names.add(((Category) adapter.getItem(i)).getCategory_name());
		}
		return names;
	}

	/**
	 * Builds an unattached row with no view to reuse. It is good for reading state and for clicks
	 * that getView wires up, but it has no size.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private SwitchCompat visibility(int position) {
		return (SwitchCompat) row(position).findViewById(R.id.weebo_edit_row_visible_switch);
	}

	@Test
	public void hidingAChannelSavesItAndTheMenuFollows() {
		// The menu shows Markets before any edit, so its later absence comes from the save.
		assertTrue(menuNames().contains("Markets"));
		// core categories and the current one stay visible
		assertFalse(visibility(0).isEnabled());
		// visibility rebuilds the row on every call, so the row for category 2 picks up the new
		// current category.
		AppCache.getInstance().setCurrentCategory(AppCache.getInstance().getLoginData().getCurrentCategories()[2]);
		assertFalse(visibility(2).isEnabled());
		// a tap on the switch of the row the list shows hides Markets, a second shows it, a third hides it
		list.setSelection(5);
		// Idling lays the list out, so row 5 becomes a real child with a size; tap aims at the
		// view's centre, which is 0,0 for an unmeasured row.
		shadowOf(Looper.getMainLooper()).idle();
		// Child index is position minus the first visible position. For example, with row 3 first
		// on screen, row 5 is child 2.
		SwitchCompat markets = (SwitchCompat) list.getChildAt(5 - list.getFirstVisiblePosition()).findViewById(R.id.weebo_edit_row_visible_switch);
		Category category = (Category) list.getAdapter().getItem(5);
		assertTrue(markets.isEnabled());
		tap(markets);
		tap(markets);
		// Two taps must leave the channel shown and three must hide it, which proves each tap
		// toggles exactly once.
		assertFalse(category.getHidden());
		tap(markets);
		assertTrue(category.getHidden());

		// The back bar button saves the hidden flags and finishes the screen. Idling lets the menu
		// take the change.
		edit.get().findViewById(R.id.weebo_edit_bar_back_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(edit.get().isFinishing());
		assertFalse(menuNames().contains("Markets"));
		assertTrue(menuNames().contains("Community"));
	}

	@Test
	public void aRecycledRowKeepsItsChannelAndTheBackKeySaves() {
		// Unchecking the switch of Community's row hides Community. Binding that same view to
		// Markets then checks that the listener stays with the channel it was bound to when
		// toggled.
		View row = row(2);
		((SwitchCompat) row.findViewById(R.id.weebo_edit_row_visible_switch)).setChecked(false);
		// the list reuses Community's row view for Markets
		list.getAdapter().getView(5, row, list);

		// The back key saves just as the bar button does: Community is gone from the menu and
		// Markets, bound to the reused view, is still there.
		edit.get().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit.get().isFinishing());
		assertFalse(menuNames().contains("Community"));
		assertTrue(menuNames().contains("Markets"));
	}

	@Test
	public void backFromASecondSubgroupLevelShowsItsParentAsTheBackRow() {
		// The menu's own list: its clicks move between category levels and replace the adapter's
		// contents.
		ListView rows = (ListView) menu.findViewById(R.id.weebo_list_a);
		Category regions = (Category) rows.getAdapter().getItem(3);
		Category kilkenny = new Category();
		kilkenny.setCategory_name("Kilkenny");
		// Gives Ireland, the first subcategory of Regions, a child of its own, so that opening
		// Ireland goes a second level deep.
		regions.getSubcategories()[0].setSubcategories(new Category[] {kilkenny});
		menu.setEdit(new ReturnBlock() {
			@Override
			public void success(Object result) {
			}
		});
		// Opens Regions, then Ireland, then presses the back row at position 0.
		rows.performItemClick(null, 4, 4); // Regions
		rows.performItemClick(null, 1, 1); // Ireland
		rows.performItemClick(null, 0, 0); // Back

		// The back row of the first level is the parent object itself, labelled Back, and that
		// level shows three rows.
		assertSame(regions, rows.getAdapter().getItem(0));
		assertEquals("Back", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.label_title)).getText().toString());
		assertEquals(3, rows.getAdapter().getCount());
	}

	@Test
	public void aMenuTakenOffItsScreenStopsListening() {
		// Adding and then removing the view runs its attach and detach callbacks, which is where
		// the menu listens and stops listening.
		WeeboSimpleListView taken = new WeeboSimpleListView(edit.get());
		ViewGroup content = (ViewGroup) edit.get().findViewById(android.R.id.content);
		content.addView(taken);
		content.removeView(taken);
		ListAdapter adapter = ((ListView) taken.findViewById(R.id.weebo_list_a)).getAdapter();

		// A menu that still listened would answer this broadcast with a new adapter. An unchanged
		// adapter shows that the detach ended the listening.
		LocalBroadcastManager.getInstance(edit.get()).sendBroadcast(new Intent("NETWORK_SWITCHED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(adapter, ((ListView) taken.findViewById(R.id.weebo_list_a)).getAdapter());
	}

	@Test
	public void feedsLoadedWhileTheChannelScreensArePausedShowOnReturn() throws Exception {
		// With nothing loaded, the three screens each start empty. The chosen channel is the
		// current category at index 5, Markets.
		WeeboEditActivity.TempCategories = null;
		WeeboEditActivity.TempFeeds = null;
		WeeboEditActivity.TempChosenCategory = (BeemUserGroup) AppCache.getInstance().getLoginData().getCurrentCategories()[5];
		// Each screen is set up and paused before the list screen's load has answered.
		ActivityController<WeeboChannelEditActivity> channel = Robolectric.buildActivity(WeeboChannelEditActivity.class).setup().pause();
		ActivityController<WeeboChannelAddActivity> add = Robolectric.buildActivity(WeeboChannelAddActivity.class).setup().pause();
		ActivityController<WeeboFeedCategoriesActivity> categories = Robolectric.buildActivity(WeeboFeedCategoriesActivity.class).setup().pause();
		// the channel list's load answers meanwhile
		Robolectric.buildActivity(WeeboEditActivity.class).setup();
		StubServerRule.await(() -> WeeboEditActivity.TempCategories != null);

		// On resume each screen shows the data loaded meanwhile: two feed categories, an add list,
		// and the chosen channel's two feeds.
		categories.resume();
		assertEquals(2, ((ListView) categories.get().findViewById(R.id.weebo_feed_categories_list)).getAdapter().getCount());
		add.resume();
		StubServerRule.await(() -> ((ListView) add.get().findViewById(R.id.weebo_channel_add_feed_list)).getAdapter() != null);
		channel.resume();
		ListView feeds = (ListView) channel.get().findViewById(R.id.weebo_channel_edit_feed_list);
		StubServerRule.await(() -> feeds.getAdapter() != null);
		assertEquals(Arrays.asList("Dairy Times", "Food Science Review"), feedNames(feeds));
	}

	/** The wheel views: laid out as a layout would, and turned by a finger. */
	@Test
	public void wheelViewsLayOutAndTurn() throws Exception {
		// as wide as the screen, its height left to it: square
		SquareRelativeLayout square = new SquareRelativeLayout(edit.get());
		// Width is exact at 720 and height may go up to 1280. Being square, the view takes a
		// height of 720, its width.
		square.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1280, MeasureSpec.AT_MOST));
		assertEquals(720, square.getMeasuredHeight());

		WeeboListView fan = new WeeboListView(edit.get());
		// Measured and laid out at full screen size, the fan adds its slices as children. The
		// first slice's text is One.
		fan.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1280, MeasureSpec.EXACTLY));
		fan.layout(0, 0, 720, 1280);
		assertEquals("One", ((TextView) fan.getChildAt(0).findViewById(R.id.weebo_slice_text)).getText().toString());

		// a quarter turn about the centre (300, 300): from 3 o'clock to 6, then to 9
		final WeeboView wheel = new WeeboView(edit.get());
		// A 600 by 600 view turns about its centre, (300, 300).
		wheel.layout(0, 0, 600, 600);
		double start = wheel.getPieRotation();
		// The first press runs on a daemon thread with a 10 second join, so a press that hangs
		// fails the test instead of blocking it. (600, 300) is straight right of the centre.
		Thread down = new Thread(() -> touch(wheel, MotionEvent.ACTION_DOWN, 600, 300));
		down.setDaemon(true);
		down.start();
		down.join(10000);
		assertFalse("the first touch hangs", down.isAlive());
		// Screen y grows downward, so moving from right of the centre to below it is a clockwise
		// quarter turn: the rotation rises by 90.
		touch(wheel, MotionEvent.ACTION_MOVE, 300, 600);
		assertEquals(start + 90, wheel.getPieRotation(), 0.001);
		touch(wheel, MotionEvent.ACTION_UP, 300, 600);
		// A second gesture from below the centre to its left adds another 90, giving 180 in all.
		// The rotation adds up across gestures and does not reset on a new press.
		touch(wheel, MotionEvent.ACTION_DOWN, 300, 600);
		touch(wheel, MotionEvent.ACTION_MOVE, 0, 300);
		assertEquals(start + 180, wheel.getPieRotation(), 0.001);
	}

	/**
	 * Calls onTouchEvent directly, past any dispatch or parent, with zero event times.
	 */
	private static void touch(View view, int action, float x, float y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * A press and a release 50 ms apart at the view's centre are dispatched as a touch would be.
	 * Idling lets click handlers posted to the main looper run.
	 */
	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the screen started last, from its intent, as Android would. */
	private static <T extends Activity> ActivityController<T> started(Class<T> type) {
		// The activity started most recently. If nothing has started, intent is null and the next
		// line throws.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Builds the activity with that intent, so it gets the extras its caller put there.
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static void tapItem(ListView list, int position) {
		// Passes a freshly built row as the clicked view, and uses the position as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** From a channel screen's button through the feed categories to one category's feeds: taps them in turn. */
	private static ActivityController<WeeboFeedsActivity> tapFeeds(ActivityController<?> channel, int button, int category, int... feeds) {
		// Pausing first matches Android, where the calling screen pauses before the new one
		// starts.
		channel.pause();
		channel.get().findViewById(button).performClick();
		ActivityController<WeeboFeedCategoriesActivity> categories = started(WeeboFeedCategoriesActivity.class);
		categories.pause();
		// Tapping a category starts that category's feed screen.
		tapItem((ListView) categories.get().findViewById(R.id.weebo_feed_categories_list), category);
		ActivityController<WeeboFeedsActivity> feedList = started(WeeboFeedsActivity.class);
		// Each tap ticks or unticks a feed. With the quick button, one tap may finish the feed
		// screen itself, so back is pressed only on a screen still open.
		for (int feed : feeds) {
			tapItem((ListView) feedList.get().findViewById(R.id.weebo_feeds_list), feed);
		}
		if (!feedList.get().isFinishing()) {
			feedList.get().findViewById(R.id.weebo_feeds_bar_back_button).performClick();
		}
		// The categories screen resumes as the feed screen goes away and is then left unless it
		// has already finished.
		categories.resume();
		if (!categories.get().isFinishing()) {
			categories.get().findViewById(R.id.weebo_feed_categories_bar_back_button).performClick();
		}
		// The channel screen resumes last and shows the feeds that were ticked.
		channel.resume();
		return feedList;
	}

	private static List<String> feedNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Names in adapter order, so the comparisons also check the order.
			names.add(((BeemFeed) list.getAdapter().getItem(i)).name);
		}
		return names;
	}

	/** Taps a channel in the list and waits for its feeds from the server. */
	private ActivityController<WeeboChannelEditActivity> openChannel(int position) throws Exception {
		// The list screen is paused before the tap, as Android does, and its caller must resume
		// it. The wait covers the feeds the channel screen fetches from the server.
		edit.pause();
		tapItem(list, position);
		ActivityController<WeeboChannelEditActivity> channel = started(WeeboChannelEditActivity.class);
		ListView feeds = (ListView) channel.get().findViewById(R.id.weebo_channel_edit_feed_list);
		StubServerRule.await(() -> feeds.getAdapter() != null);
		return channel;
	}

	@Test
	public void addingAChannelWithTwoFeedsStoresItAndTheMenuShowsIt() throws Exception {
		edit.pause();
		// Row 6 is the add row; its click starts WeeboChannelAddActivity.
		row(6).performClick();
		ActivityController<WeeboChannelAddActivity> add = started(WeeboChannelAddActivity.class);
		ListView feeds = (ListView) add.get().findViewById(R.id.weebo_channel_add_feed_list);
		StubServerRule.await(() -> feeds.getAdapter() != null);
		((EditText) add.get().findViewById(R.id.weebo_channel_name)).setText("Dairy");
		// Industry: Dairy Times, Farm Weekly and Food Science Review ticked, the last one again
		tapFeeds(add, R.id.weebo_channel_add_feed_button, 0, 0, 1, 2, 2);
		assertEquals(Arrays.asList("Dairy Times", "Farm Weekly"), feedNames(feeds));

		// The update button sends the new channel to the server, and the screen finishes only
		// after that answers.
		add.get().findViewById(R.id.weebo_channel_update_button).performClick();
		StubServerRule.await(() -> add.get().isFinishing());
		edit.resume();

		// On resume the new channel takes position 6.
		assertEquals("Dairy", ((Category) list.getAdapter().getItem(6)).getCategory_name());
		// Reopening it fetches the feeds the server stored, not the ones the add screen held.
		ListView stored = (ListView) openChannel(6).get().findViewById(R.id.weebo_channel_edit_feed_list);
		assertEquals(Arrays.asList("Dairy Times", "Farm Weekly"), feedNames(stored));
		// openChannel paused the list screen, so it is resumed again before its back button.
		edit.resume();
		edit.get().findViewById(R.id.weebo_edit_bar_back_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menuNames().contains("Dairy"));
	}

	@Test
	public void quickAddMakesAChannelOfOneFeed() throws Exception {
		edit.pause();
		row(6).performClick();
		ActivityController<WeeboChannelAddActivity> add = started(WeeboChannelAddActivity.class);
		StubServerRule.await(() -> ((ListView) add.get().findViewById(R.id.weebo_channel_add_feed_list)).getAdapter() != null);

		// Inside Daldanix: Daldanix Newsroom
		tapFeeds(add, R.id.weebo_channel_quick_button, 1, 0);

		StubServerRule.await(() -> add.get().isFinishing());
		edit.resume();
		assertEquals("Daldanix Newsroom", ((Category) list.getAdapter().getItem(6)).getCategory_name());
	}

	@Test
	public void renamingAChannelAndRemovingAFeedStoresBoth() throws Exception {
		ActivityController<WeeboChannelEditActivity> channel = openChannel(5);
		ListView feeds = (ListView) channel.get().findViewById(R.id.weebo_channel_edit_feed_list);
		assertEquals(Arrays.asList("Dairy Times", "Food Science Review"), feedNames(feeds));
		((EditText) channel.get().findViewById(R.id.weebo_channel_name)).setText("Market watch");
		// Removes row 1, Food Science Review, leaving Dairy Times.
		feeds.getAdapter().getView(1, null, feeds).findViewById(R.id.weebo_channel_edit_row_remove_button).performClick();

		// leaving asks Save or Discard
		channel.get().findViewById(R.id.weebo_channel_edit_bar_back_button).performClick();
		// In this dialog the neutral button saves. The screen finishes once the server has stored
		// the rename and the removal.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		StubServerRule.await(() -> channel.get().isFinishing());
		edit.resume();

		ActivityController<WeeboChannelEditActivity> again = openChannel(5);
		assertEquals("Market watch", ((EditText) again.get().findViewById(R.id.weebo_channel_name)).getText().toString());
		assertEquals(Arrays.asList("Dairy Times"), feedNames((ListView) again.get().findViewById(R.id.weebo_channel_edit_feed_list)));

		// a discarded edit goes back to the stored name
		((EditText) again.get().findViewById(R.id.weebo_channel_name)).setText("Prices");
		again.get().findViewById(R.id.weebo_channel_edit_bar_back_button).performClick();
		// The negative button discards without a server call, so idling is enough here where
		// saving needed await.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.get().isFinishing());
		edit.resume();
		assertEquals("Market watch", ((Category) list.getAdapter().getItem(5)).getCategory_name());
	}

	@Test
	public void deletingAChannelRemovesItFromTheListAndTheMenu() throws Exception {
		ActivityController<WeeboChannelEditActivity> channel = openChannel(5);
		channel.get().findViewById(R.id.weebo_channel_delete_button).performClick();
		StubServerRule.await(() -> channel.get().isFinishing());
		edit.resume();

		// After deleting Markets the list holds 6 rows.
		assertEquals(6, list.getAdapter().getCount());
		edit.get().findViewById(R.id.weebo_edit_bar_back_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menuNames().contains("Markets"));
	}
}
