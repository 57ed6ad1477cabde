/*
 * Exercises the Chatter connection that AbstractActivity builds and holds, against the
 * StubServerRule's Chatter API and sign-in pages. setUp does several things in order: it makes
 * background tasks run on the calling thread, clears AppCache's connection and current category,
 * and stores a token and the server's base URL in AppSettings. Only after all of that does it
 * create a Host screen. The tests cover login merging Chatter groups into categories, a channel's
 * feed rows on the main screen, a refused token leading through the WebView sign-in to a new
 * token, an image fetch that fails, and posting and downloading a picture.
 */
package com.daldanix.chatter.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldanix.StubServerRule;
import com.daldanix.beem.PostActivity;
import com.daldanix.beem.R;
import com.daldanix.beem.SliderWrapperActivity;
import com.daldanix.beem.SliderWrapperActivityTest;
import com.daldanix.beem.adapter.HomeViewImageAdapter;
import com.daldanix.beem.asynch.tasks.LoginTask;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.CategoryType;
import com.daldanix.beem.model.DownloadAttachmentContentRequestParam;
import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.model.GetArticlesRequestParam;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.beemit.AddCommunityArticleRequestParam;
import com.daldanix.beem.model.darkside.Article;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.settings.AppSettings;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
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

/** Chatter through ChatterTemplate and its connection, against the stand-in Chatter API and sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatterConnectionTest {

	/** A screen of the app: AbstractActivity builds and holds the connections. */
	public static class Host extends AbstractActivity {
	}

	/**
	 * This is stored as the Chatter access token before each test; the sign-in test checks that
	 * the new token differs from it.
	 */
	private static final String TOKEN = "00DA0000000dairy!anna-seed-token";

	@Rule
	public StubServerRule stub = new StubServerRule();
	private String origin;
	private Host host;

	@Before
	public void setUp() throws Exception {
		// the instance URL the sign-in gave: the replacement server
		origin = stub.server.getBaseUrl().replaceAll("/api/v4/$", "");
		// background tasks run in place, their results are delivered when the main looper idles
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The AppCache singleton outlives a test, so a connection or category left by an earlier
		// test is dropped here.
		AppCache.getInstance().setChatterConnection(null);
		AppCache.getInstance().setCurrentCategory(null);
		AppSettings.setCAT(TOKEN);
		AppSettings.setChatterBaseUrl(origin);
		// Only create() runs; the tests use the Host as a context and as the holder of the Chatter
		// API, not as a visible screen.
		host = Robolectric.buildActivity(Host.class).create().get();
	}

	@After
	public void tearDown() {
		// Undoes the executor override so later tests get the normal AsyncTask executor.
		ShadowPausedAsyncTask.reset();
	}

	@Test
	public void loginMergesTheChatterGroupsAsCategories() {
		AppSettings.setUserEmail("anna.byrne@dairy.example");

		// With the overridden executor, LoginTask's work runs in place, and idling the main looper
		// then delivers its result.
		LoginTask.Execute(host);
		shadowOf(Looper.getMainLooper()).idle();

		List<String> groups = new ArrayList<String>();
		for (Category category : AppCache.getInstance().getLoginData().getCurrentCategories()) {
			// Only categories that both come from Chatter and have the group type are counted, so
			// other merged categories are ignored.
			if (category.getExternalSystem() == ExternalSystem.Chatter && category.getCategoryType() == CategoryType.ChatterGroups) {
				groups.add(category.getCategory_name());
			}
		}
		assertTrue(groups.toString(), groups.contains("Quality and Safety") && groups.contains("Cheese Plant Ballyragget"));
		// Exactly two groups are expected, so a duplicate or an extra group fails here.
		assertEquals(2, groups.size());
	}

	@Test
	public void aChannelChosenOnTheMainScreenShowsItsPostsAsRowsThatOpenTheirArticleAndPageToTheirEnd() throws Exception {
		SliderWrapperActivity main = SliderWrapperActivityTest.open(SliderWrapperActivityTest.signIn("anna.byrne@dairy.example"));
		SliderWrapperActivityTest.choose(main, "All Company");
		ListView list = SliderWrapperActivityTest.list(main);
		HomeViewImageAdapter posts = SliderWrapperActivityTest.feed(main);
		// Polls until the adapter has rows and its first item is a Chatter post; the stub feed
		// then holds four.
		StubServerRule.await(() -> posts.isntEmpty() && posts.getItem(0).getSystem() == ExternalSystem.Chatter);
		assertEquals(4, posts.getCount());

		// the rows drawn down to the last ask for older posts: there are none, and the rows stay
		for (int last = 0; last < 3; last++) {
			// Selecting the last row and drawing a frame makes the list ask for older posts. Three
			// rounds check that repeated asks add nothing.
			list.setSelection(posts.getCount() - 1);
			SliderWrapperActivityTest.frame();
		}
		assertEquals(4, posts.getCount());

		// a row shows its post, and opens the article
		list.setSelection(0);
		SliderWrapperActivityTest.frame();
		View row = list.getChildAt(0);
		assertEquals(posts.getItem(0).getHeading(), ((TextView) row.findViewById(R.id.label_title)).getText().toString());
		row.performClick();
		// Half a second of looper time lets the click's delayed work run before the started intent
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent open = SliderWrapperActivityTest.started(main, PostActivity.class);
		assertEquals(ExternalSystem.Chatter, open.getSerializableExtra("ArticleSystem"));
		assertEquals(posts.getItem(0).getArticle_id(), open.getStringExtra("ArticleId"));
	}

	@Test
	public void refusedTokenOpensTheSignInWhichStoresTheNewToken() throws Exception {
		// The stub server refuses this token, so the next request fails, which clears it and
		// starts the sign-in.
		AppSettings.setCAT("00DA0000000dairy!expired-token");

		RequestResult<List<Article>> refused = host.getChatterServerApi().getArticles(feed("0F9A00000001cpA"));

		assertEquals(RequestResultCodeEnum.OtherError, refused.getResultCode());
		assertNull(AppSettings.getCAT());
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(ChatterWebOAuthActivity.class.getName(), started.getComponent().getClassName());

		ChatterWebOAuthActivity signIn = Robolectric.buildActivity(ChatterWebOAuthActivity.class, started).setup().get();
		WebView webView = (WebView) signIn.findViewById(R.id.chatterOAuthWebView);
		// Reads the page the WebView loaded and submits its form outside the WebView, returning
		// the redirect the WebView would follow.
		String redirect = signInOnPage(shadowOf(webView).getLastLoadedUrl(), "anna.byrne@dairy.example", "chatter-anna");
		// Handing the redirect to the WebView's client lets the sign-in screen store the new
		// tokens; true means the client handled the URL itself.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(signIn.isFinishing());
		assertNotNull(AppSettings.getCAT());
		assertNotEquals(TOKEN, AppSettings.getCAT());
		assertNotNull(AppSettings.getChatterRefreshToken());
		assertEquals(origin, AppSettings.getChatterBaseUrl());
		// the replaced connection carries the new token
		host.clearChatterServerApi();
		assertEquals(RequestResultCodeEnum.Ok, host.getChatterServerApi().getArticles(feed("0F9A00000001cpA")).getResultCode());
	}

	@Test
	public void anImageThatCannotBeFetchedHidesItsSpinner() {
		ProgressBar spinner = new ProgressBar(host);
		// This file URL cannot be loaded, and the spinner must then end GONE, not merely
		// invisible.
		host.getChatterServerApi().fetchImage(origin + "/services/data/v30.0/chatter/files/069000000009999AAA/content", new ImageView(host), null, spinner);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void aPostWithAPictureReachesItsGroupAndAPictureThatCannotBeSavedIsAnError() throws Exception {
		// the composer's cropped photo, handed on as a file URI
		File photo = new File(host.getFilesDir(), "selectedPhoto");
		// The file holds 2048 zero bytes; the test checks the upload and the attachment, not the
		// picture's content.
		Files.write(photo.toPath(), new byte[2048]);
		Category group = new Category();
		group.setCategory_id("0F9A00000001cpA");
		assertEquals(RequestResultCodeEnum.Ok, host.getChatterServerApi().addCommunityArticle(
				new AddCommunityArticleRequestParam(Uri.fromFile(photo), "Yard", "The new yard.", group)).getResultCode());

		// Reading the group's feed back returns the new post first, with its attachment titled
		// beempic.png whatever the local file was called.
		Article posted = host.getChatterServerApi().getArticles(feed("0F9A00000001cpA")).getResult().get(0);
		assertEquals("The new yard.", posted.getHeading());
		assertEquals("beempic.png", posted.getAttachment().getTitle());
		// a file where the Beem folder would go: the picture cannot be saved, and that is an error
		new File(Environment.getExternalStorageDirectory(), "Beem").createNewFile();
		assertEquals(RequestResultCodeEnum.OtherError, host.getChatterServerApi().downloadAttachmentContent(new DownloadAttachmentContentRequestParam(
				origin + posted.getAttachment().getDownloadUrl(), "yard", "png", "image/png")).getResultCode());
	}

	/** Chooses a Chatter group as the current category; returns the request DownloadArticlesTask makes for it. */
	private static GetArticlesRequestParam feed(String groupId) {
		Category category = new Category();
		category.setCategory_id(groupId);
		category.setExternalSystem(ExternalSystem.Chatter);
		// The group becomes AppCache's current category as well as the request's id, so both match
		// as they do when a feed is loaded.
		AppCache.getInstance().setCurrentCategory(category);
		GetArticlesRequestParam param = new GetArticlesRequestParam(groupId, 20L, 0L, 0L);
		param.setType(GetArticlesRequestParam.FetchType.FetchType_Reset);
		return param;
	}

	/** What the user does in the WebView: open the sign-in page and send the form; returns where it redirects. */
	private static String signInOnPage(String page, String username, String password) throws Exception {
		HttpURLConnection get = (HttpURLConnection) new URL(page).openConnection();
		assertEquals(200, get.getResponseCode());
		// The form is the page's own query string plus the credentials. Only "@" is
		// percent-encoded, as %40, so the password must need no encoding.
		String form = new URI(page).getRawQuery() + "&username=" + username.replace("@", "%40") + "&password=" + password;
		// The form is posted to the page URL without its query. Redirects are not followed, so the
		// 302 and its Location header can be read.
		HttpURLConnection post = (HttpURLConnection) new URL(page.substring(0, page.indexOf('?'))).openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// The stub answers an accepted sign-in with a 302, and its Location is the redirect the
		// WebView would receive.
		assertEquals(302, post.getResponseCode());
		return post.getHeaderField("Location");
	}
}
