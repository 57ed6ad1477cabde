package com.daldanix.yammer.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanix.StubServerRule;
import com.daldanix.beem.R;
import com.daldanix.beem.SliderWrapperActivity;
import com.daldanix.beem.SliderWrapperActivityTest;
import com.daldanix.beem.adapter.HomeViewImageAdapter;
import com.daldanix.beem.asynch.tasks.LoginTask;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.model.beemit.AddCommunityArticleRequestParam;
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
	public void groupFeedShowsThreadsWithTheirLatestRepliesAndKeepsThemAtItsEnd() throws Exception {
		// a third thread, so that the rows drawn past the middle ask for an older page
		Category operations = new Category();
		operations.setCategory_id("1700001");
		host.getServerApi(ExternalSystem.Yammer).addCommunityArticle(new AddCommunityArticleRequestParam(null, "Rota", "The night shift rota is up.", operations));
		SliderWrapperActivity main = SliderWrapperActivityTest.open(SliderWrapperActivityTest.signIn("anna.byrne@dairy.example"));
		SliderWrapperActivityTest.choose(main, "Dairy Operations");
		HomeViewImageAdapter posts = SliderWrapperActivityTest.feed(main);
		StubServerRule.await(() -> posts.isntEmpty() && posts.getItem(0).getSystem() == ExternalSystem.Yammer);

		assertEquals(3, posts.getCount());
		assertEquals("The night shift rota is up.", posts.getItem(0).getHeading());
		assertEquals("Tanker 4 is in for service until Thursday.", posts.getItem(1).getHeading());
		Article milk = posts.getItem(2);
		assertEquals("Milk intake this week was the highest since last June.", milk.getHeading());
		assertEquals(2, milk.getComment_count());
		// Anna likes it
		assertTrue(milk.getHas_voted());

		// the last row drawn asks for an older page: there is none, and the rows stay
		ListView list = SliderWrapperActivityTest.list(main);
		list.setSelection(2);
		SliderWrapperActivityTest.frame();
		assertEquals(3, posts.getCount());
		assertEquals(milk.getHeading(), ((TextView) list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.label_title)).getText().toString());
	}
}
