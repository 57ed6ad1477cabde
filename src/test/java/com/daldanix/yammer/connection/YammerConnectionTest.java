package com.daldanix.yammer.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldanix.StubServerRule;
import com.daldanix.beem.R;
import com.daldanix.beem.adapter.HomeViewImageAdapter;
import com.daldanix.beem.asynch.tasks.LoginTask;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.model.darkside.Article;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Yammer through YammerTemplate and its connection, against the stand-in Yammer API. */
@RunWith(RobolectricTestRunner.class)
public class YammerConnectionTest {

	/** A screen of the app: AbstractActivity builds and holds the connections. */
	public static class Host extends AbstractActivity {
	}

	@Rule
	public StubServerRule stub = new StubServerRule();
	private Host host;

	@Before
	public void setUp() throws Exception {
		// background tasks run in place, their results are delivered when the main looper idles
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppCache.getInstance().setYammerConnection(null);
		AppSettings.setYAT("yammer-anna-dairy-seed-token");
		host = Robolectric.buildActivity(Host.class).create().get();
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	/** Logs in as LoginTask does, and returns the Yammer categories of the merged login. */
	private List<Category> login() {
		AppSettings.setUserEmail("anna.byrne@dairy.example");
		LoginTask.Execute(host);
		shadowOf(Looper.getMainLooper()).idle();
		List<Category> groups = new ArrayList<Category>();
		for (Category category : AppCache.getInstance().getLoginData().getCurrentCategories()) {
			if (category.getExternalSystem() == ExternalSystem.Yammer) {
				groups.add(category);
			}
		}
		return groups;
	}

	@Test
	public void loginMergesTheGroupsOfTheCompanysNetwork() {
		List<String> names = new ArrayList<String>();
		for (Category category : login()) {
			names.add(category.getCategory_name());
		}

		// the groups of the Daldanix Dairy network, not those of Daldanix Labs
		assertEquals(2, names.size());
		assertTrue(names.toString(), names.contains("Dairy Operations") && names.contains("Events and Open Days"));
		assertEquals("yammer-anna-dairy-seed-token", AppSettings.getYAT());
	}

	@Test
	public void groupFeedLoadsThreadsWithTheirLatestReplies() {
		Category operations = null;
		for (Category category : login()) {
			operations = "Dairy Operations".equals(category.getCategory_name()) ? category : operations;
		}
		AppCache.getInstance().setCurrentCategory(operations);

		// as the main screen shows the current category: the adapter starts a DownloadArticlesTask
		HomeViewImageAdapter posts = new HomeViewImageAdapter(host, R.layout.activity_home_view_row, new ArrayList<Article>());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, posts.getCount());
		Article newest = posts.getItem(0);
		assertEquals("Tanker 4 is in for service until Thursday.", newest.getHeading());
		Article milk = posts.getItem(1);
		assertEquals("Milk intake this week was the highest since last June.", milk.getHeading());
		assertEquals(2, milk.getComment_count());
		// Anna likes it
		assertTrue(milk.getHas_voted());
	}
}
