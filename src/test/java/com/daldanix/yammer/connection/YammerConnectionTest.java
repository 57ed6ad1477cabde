/*
 * Exercises the Yammer connection through the server APIs built by AbstractActivity and through
 * YammerTemplate, against the StubServerRule server. setUp makes AsyncTask background work run in
 * place on the calling thread, clears the cached connection, stores a token and creates a bare
 * Host activity. That activity's getServerApi and getYammerServerApi supply the connections. Tests
 * sign in through LoginTask and read the merged categories from AppCache, or drive the main screen
 * through the SliderWrapperActivityTest helpers. Others call the template directly to inspect
 * request bodies, saved files and result codes. tearDown resets the executor so that later tests
 * get the default.
 */
package com.daldanix.yammer.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldanix.StubServerRule;
import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.R;
import com.daldanix.beem.SliderWrapperActivity;
import com.daldanix.beem.SliderWrapperActivityTest;
import com.daldanix.beem.adapter.HomeViewImageAdapter;
import com.daldanix.beem.asynch.tasks.LoginTask;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.DownloadAttachmentContentRequestParam;
import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.model.GetArticlesRequestParam;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.beemit.AddCommunityArticleRequestParam;
import com.daldanix.beem.model.darkside.Article;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.settings.AppSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.springframework.http.client.ClientHttpRequestInterceptor;

/** Yammer through YammerTemplate and its connection, against the stand-in Yammer API. */
@RunWith(RobolectricTestRunner.class)
public class YammerConnectionTest {

	/** A screen of the app: AbstractActivity builds and holds the connections. */
	public static class Host extends AbstractActivity {
	}

	/**
	 * The rule's server answers the Yammer API calls under AppSettings.getYammerBaseUrl.
	 */
	@Rule
	public StubServerRule stub = new StubServerRule();
	/**
	 * Only created, never started or resumed; that is enough for a Context and for the connections
	 * it holds.
	 */
	private Host host;

	@Before
	public void setUp() throws Exception {
		// background tasks run in place, their results are delivered when the main looper idles
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// With no cached connection, the host builds a new one from the token stored next.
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
		// The background work has already run in place. Idling the main looper delivers its result
		// into AppCache.
		LoginTask.Execute(host);
		shadowOf(Looper.getMainLooper()).idle();
		List<Category> groups = new ArrayList<Category>();
		for (Category category : AppCache.getInstance().getLoginData().getCurrentCategories()) {
			// Keeps only the categories the merged login took from Yammer.
			if (category.getExternalSystem() == ExternalSystem.Yammer) {
				groups.add(category);
			}
		}
		return groups;
	}

	/** The first page of the Dairy Operations group's feed, as the main screen asks for it. */
	private static GetArticlesRequestParam operationsFeed() {
		// The group id here matches the one in baseUrl. The Reset fetch type makes this a
		// first-page request.
		GetArticlesRequestParam feed = new GetArticlesRequestParam("1700001", 20L, 0L, 0L);
		feed.setType(GetArticlesRequestParam.FetchType.FetchType_Reset);
		feed.baseUrl = AppSettings.getYammerBaseUrl() + "api/v1/messages/in_group/1700001.json";
		return feed;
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
		// The login leaves the stored token as it was.
		assertEquals("yammer-anna-dairy-seed-token", AppSettings.getYAT());
	}

	@Test
	public void groupFeedShowsThreadsWithTheirLatestRepliesAndKeepsThemAtItsEnd() throws Exception {
		// a third thread, so that the rows drawn past the middle ask for an older page
		Category operations = new Category();
		operations.setCategory_id("1700001");
		// Posted before the main screen opens, so that the group feed holds three threads. The
		// newest comes first.
		host.getServerApi(ExternalSystem.Yammer).addCommunityArticle(new AddCommunityArticleRequestParam(null, "Rota", "The night shift rota is up.", operations));
		SliderWrapperActivity main = SliderWrapperActivityTest.open(SliderWrapperActivityTest.signIn("anna.byrne@dairy.example"));
		SliderWrapperActivityTest.choose(main, "Dairy Operations");
		HomeViewImageAdapter posts = SliderWrapperActivityTest.feed(main);
		// The feed may first show items from another system. The wait holds until its first item
		// comes from Yammer.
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
		// Selecting the last row and drawing a frame makes the adapter ask for an older page. With
		// none on the server, the count stays at 3 and row 2 still shows the same thread.
		list.setSelection(2);
		SliderWrapperActivityTest.frame();
		assertEquals(3, posts.getCount());
		assertEquals(milk.getHeading(), ((TextView) list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.label_title)).getText().toString());

		// her vote on its row takes the like back
		list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.button_vote).performClick();
		assertFalse(milk.getHas_voted());
		// A fresh fetch from the server shows the change was sent, not only kept on the row's
		// Article.
		assertFalse(host.getServerApi(ExternalSystem.Yammer).getArticles(operationsFeed()).getResult().get(2).getHas_voted());
	}

	@Test
	public void aPictureGoesWithItsLengthAndAnAttachmentThatCannotBeSavedIsAnError() throws Exception {
		// the composer's cropped photo, handed on as a file URI
		File photo = new File(host.getFilesDir(), "selectedPhoto");
		// Writes 2048 zero bytes, which is the length the upload must state.
		Files.write(photo.toPath(), new byte[2048]);
		YammerTemplate yammer = new YammerTemplate(AppSettings.getYAT(), host);
		List<String> sent = new ArrayList<String>();
		// what the template sends, seen beside its OAuth2 header
		List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>(yammer.getRestTemplate().getInterceptors());
		interceptors.add((request, body, execution) -> {
			// ISO_8859_1 maps every byte to one char, so binary image bytes cannot break the
			// search for the multipart headers.
			sent.add(new String(body, StandardCharsets.ISO_8859_1));
			return execution.execute(request, body);
		});
		yammer.getRestTemplate().setInterceptors(interceptors);
		Category operations = new Category();
		operations.setCategory_id("1700001");
		assertEquals(RequestResultCodeEnum.Ok, yammer.addCommunityArticle(new AddCommunityArticleRequestParam(Uri.fromFile(photo), "Yard", "The new yard.", operations)).getResultCode());
		assertTrue(sent.get(0), sent.get(0).contains("filename=\"selectedPhoto\"") && sent.get(0).contains("Content-Length: 2048"));

		// the picture, from the group's feed, is saved only where the storage takes it
		DownloadAttachmentContentRequestParam picture = new DownloadAttachmentContentRequestParam(
				yammer.getArticles(operationsFeed()).getResult().get(0).getThumbnails().get("640x256").getUrl(), "yard", "png", "image/png");
		// a file where the Beem folder would go: nothing can be written under it
		File beem = new File(Environment.getExternalStorageDirectory(), "Beem");
		// A plain file named Beem blocks the Beem directory, so the Attachments folder under it
		// cannot be made and the download reports OtherError.
		beem.createNewFile();
		assertEquals(RequestResultCodeEnum.OtherError, yammer.downloadAttachmentContent(picture).getResultCode());
		beem.delete();
		// With the blocking file gone, the download creates Beem/Attachments and writes yard.png.
		// It is 2048 bytes, the size of the upload.
		assertEquals(RequestResultCodeEnum.Ok, yammer.downloadAttachmentContent(picture).getResultCode());
		assertEquals(2048, new File(beem, "Attachments/yard.png").length());
	}

	@Test
	public void lookupsOfANameWithASpaceAndEveryCallWithTheServerGoneEndWithoutACrash() throws Exception {
		YammerServerApi yammer = host.getYammerServerApi();
		List<Object> got = new ArrayList<Object>();
		// Records every callback result, including nulls, in call order.
		ReturnBlock keep = new ReturnBlock() {
			@Override
			public void success(Object result) {
				got.add(result);
			}
		};
		// "Anna B" goes as one prefix; the stand-in matches first or last names, so nobody
		yammer.fetchUsers("Anna B", keep);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(new ArrayList<Object>()), got);

		// Stops the server, so every call below fails to connect.
		stub.server.stop();
		got.clear();
		yammer.getArticle("1", null, null, 0, keep);
		yammer.fetchUsers("Anna", keep);
		ProgressBar spinner = new ProgressBar(host);
		yammer.fetchImage(AppSettings.getYammerBaseUrl() + "api/v1/uploaded_files/1/preview", new ImageView(host), null, spinner);
		Category operations = new Category();
		operations.setCategory_id("1700001");
		// addCommunityArticle answers at once with NoNetworkConnection rather than through a
		// callback.
		assertEquals(RequestResultCodeEnum.NoNetworkConnection,
				yammer.addCommunityArticle(new AddCommunityArticleRequestParam(null, "Rota", "The night shift rota is up.", operations)).getResultCode());
		shadowOf(Looper.getMainLooper()).idle();
		// no article (PostActivity closes), no users (the field says the lookup failed), no picture
		assertEquals(Arrays.asList(null, null), got);
		assertEquals(View.GONE, spinner.getVisibility());
	}
}
