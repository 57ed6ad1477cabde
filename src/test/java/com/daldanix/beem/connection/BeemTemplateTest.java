/*
 * Exercises BeemTemplate, the app's client, against the server that StubServerRule runs, both
 * through the tasks and the adapter the screens use and through the calls that report to a
 * ReturnBlock. Host is a bare AbstractActivity that records what a task reports, and Block records
 * a handler's success or failure together with a done flag that the tests poll. Most tests log in
 * first through logIn, because later calls use the session and company that LoginTask stores in
 * AppSettings and AppCache. setUp clears the cached login and category so that no test inherits
 * another's session.
 */
package com.daldanix.beem.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.daldanix.StubServerRule;
import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.R;
import com.daldanix.beem.adapter.HomeViewImageAdapter;
import com.daldanix.beem.asynch.tasks.GetCommentsTask;
import com.daldanix.beem.asynch.tasks.LoginTask;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.GetArticlesRequestParam;
import com.daldanix.beem.model.GetCommentsTaskParam;
import com.daldanix.beem.model.LoginRequestParam;
import com.daldanix.beem.model.LoginTaskParam;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.darkside.AddressBook;
import com.daldanix.beem.model.darkside.Article;
import com.daldanix.beem.model.darkside.ArticleContent;
import com.daldanix.beem.model.darkside.Comment;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.model.darkside.User;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.data.beem.BeemFeedCategory;
import com.daldanix.data.beem.BeemUserGroup;
import com.daldanix.stubserver.BeemStubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * BeemTemplate against the replacement server (on the port the variant_server_url setting names),
 * through the tasks that call it and the handler calls the screens make.
 */
@RunWith(RobolectricTestRunner.class)
public class BeemTemplateTest {

	/** An activity to run the tasks with; it keeps what they report. */
	public static class Host extends AbstractActivity {
		/**
		 * Tasks report here through onTaskOk and onTaskError; logIn resets ok before each run so
		 * that an earlier result is not read.
		 */
		Object ok;
		RequestResultCodeEnum error;

		@Override
		public void onTaskOk(Object object) {
			ok = object;
		}

		@Override
		public void onTaskError(Object object, RequestResultCodeEnum code) {
			error = code;
		}
	}

	/** Collects what a handler is given. */
	static class Block extends ReturnBlock<Object> {
		/**
		 * done is set on either outcome, so a wait also ends on a failure.
		 */
		Object result;
		Error error;
		boolean done;

		@Override
		public void success(Object returnObject) {
			result = returnObject;
			done = true;
		}

		@Override
		public void failure(Error returnError) {
			error = returnError;
			done = true;
		}
	}

	@Rule
	public StubServerRule stub = new StubServerRule();

	private Host host;

	@Before
	public void setUp() {
		// AppCache outlives a test
		AppCache.getInstance().setLoginData(null);
		AppCache.getInstance().setCurrentCategory(null);
		// get() only constructs the activity without running create, which is all a task needs
		// from its listener.
		host = Robolectric.buildActivity(Host.class).get();
	}

	/**
	 * Waits for either outcome, fails the test if there was an error, and returns the success
	 * value.
	 */
	private static Object await(Block block) throws Exception {
		StubServerRule.await(() -> block.done);
		assertEquals(null, block.error);
		return block.result;
	}

	private LoginData logIn(String email) throws Exception {
		AppSettings.setUserEmail(email);
		host.ok = null;
		// Execute reads the address that was just stored in AppSettings.
		LoginTask.Execute(host);
		StubServerRule.await(() -> host.ok != null || host.error != null);
		return (LoginData) host.ok;
	}

	@Test
	public void loginTaskStoresTheSessionAndCompany() throws Exception {
		LoginData data = logIn("anna.byrne@dairy.example");

		assertEquals("Anna", data.getFirstname());
		assertTrue(data.getUser_auth());
		assertEquals(LoginData.AccountType.AccountType_Full, data.getUser_type());
		// The login stores the user id, company and session in AppSettings, and later calls depend
		// on them.
		assertEquals(Long.valueOf(101), AppSettings.getUserId());
		assertEquals("10", AppSettings.getCompanyId());
		assertTrue(AppSettings.getSessionId() > 0);
		assertEquals("Daldanix Dairy", AppSettings.getCompany().getCompany_name());
		// Index 3 is Regions with its two subcategories, the same entry that the main screen's
		// channel menu opens.
		assertEquals("Regions", data.getCategories_array()[3].getCategory_name());
		assertEquals(2, data.getCategories_array()[3].getSubcategories().length);
		assertEquals(2, data.getMessages().length);
		// the feedback category is found among the categories
		assertEquals("15", data.getFeedbackCategory().getCategory_id());

		// a login whose data carries no user id completes too
		host.ok = null;
		// A BeemTemplate subclass wraps the real login and blanks the user id in its result; the
		// constructor alone starts the task here, and it still reports success.
		new LoginTask(host, new LoginTaskParam(100, new BeemTemplate() {
			@Override
			public RequestResult<LoginData> login(LoginRequestParam param) {
				RequestResult<LoginData> result = super.login(param);
				result.getResult().setUser_id(null);
				return result;
			}
		}, null, null));
		StubServerRule.await(() -> host.ok != null || host.error != null);
		assertEquals("Anna", ((LoginData) host.ok).getFirstname());
	}

	@Test
	public void downloadArticlesTaskPagesTheCurrentCategory() throws Exception {
		LoginData data = logIn("anna.byrne@dairy.example");
		AppCache.getInstance().setCurrentCategory(data.getCategories_array()[0]);

		// Constructing the adapter starts the first page load for the current category, set just
		// above to category 0, which has 8 articles.
		final HomeViewImageAdapter adapter = new HomeViewImageAdapter(host, R.layout.activity_home_view_row, new ArrayList<Article>());
		StubServerRule.await(() -> adapter.isntEmpty());
		assertEquals(8, adapter.getCount());
		assertEquals("New cheese line opens in Ballyragget", adapter.getItem(0).getHeading());
		// Thumbnail URLs point at the running server and are keyed by size.
		assertTrue(adapter.getItem(0).getThumbnails().get("640x256").getUrl().startsWith(stub.server.getBaseUrl()));

		// slots emptied to save memory: trimming the end keeps one in the middle, and a deletion passes over it
		Article third = adapter.getItem(2);
		adapter.setItemToNull(1);
		adapter.setItemToNull(7);
		adapter.cleanEmptyArticlesFromListEnd();
		// With slots 1 and 7 emptied, trimming removes only the null at the end, so 8 becomes 7
		// and slot 1 stays null; removing the third article by id then gives 6, still with slot 1
		// null.
		assertEquals(7, adapter.getCount());
		assertEquals(null, adapter.getItem(1));
		adapter.removeArticle(third.getArticle_id());
		assertEquals(6, adapter.getCount());
		assertEquals(null, adapter.getItem(1));

		// a search category from the search bar pages through the same task
		AppCache.getInstance().setCurrentCategory(new BeemTemplate().setSearch(null, "#openday"));
		final boolean[] searched = {false};
		// setSearch gives a category for the hashtag; a Reset fetch replaces the list and runs the
		// callback when done, leaving only the one tagged article.
		adapter.fetchPosts(GetArticlesRequestParam.FetchType.FetchType_Reset, () -> searched[0] = true, null);
		StubServerRule.await(() -> searched[0]);
		assertEquals(1, adapter.getCount());
		assertEquals("Lab open day photos", adapter.getItem(0).getHeading());
	}

	@Test
	public void getCommentsTaskPagesAnArticlesComments() throws Exception {
		logIn("anna.byrne@dairy.example");
		AppCache.getInstance().setCurrentCategory(AppCache.getInstance().getLoginData().getCategories_array()[0]);
		GetCommentsTaskParam param = new GetCommentsTaskParam();
		param.setArticleId("1004");
		// Offset 5 and count 5 ask for comments six to ten.
		param.setOffset(5);
		param.setCount(5);
		final List<RequestResult<List<Comment>>> results = new ArrayList<>();
		new GetCommentsTask(host, null) {
			// The override keeps the task's own handling and also captures the result it gets.
			@Override
			protected void onPostExecute(RequestResult<List<Comment>> result) {
				super.onPostExecute(result);
				results.add(result);
			}
		}.execute(param);
		StubServerRule.await(() -> !results.isEmpty());

		List<Comment> comments = results.get(0).getResult();
		// six comments, newest first: the sixth is the oldest
		assertEquals(1, comments.size());
		assertEquals("Lovely pictures, Carla.", comments.get(0).getComment());
		assertEquals("Anna", comments.get(0).getFirstname());
	}

	@Test
	public void articleScreenCallsChangeWhatTheArticleShows() throws Exception {
		logIn("brian.keogh@dairy.example");
		BeemTemplate api = new BeemTemplate();

		// This account adds a comment and a negative vote to article 1004, then reads the article
		// back.
		Block added = new Block();
		api.addComment("Count me in #openday", "1004", null, added);
		await(added);
		Block voted = new Block();
		api.addSentimentArticle("1004", -1.0f, voted);
		await(voted);
		Block fetched = new Block();
		api.getArticle("1004", null, null, 0, fetched);
		ArticleContent article = (ArticleContent) await(fetched);

		// Seven comments counting the new one; the new comment comes first and is also the top
		// comment.
		assertEquals(7, article.getComment_count());
		assertEquals("Count me in #openday", article.getComments()[0].getComment());
		assertEquals("Count me in #openday", article.getTop_comment()[0]);
		assertFalse(article.getHas_voted());
		assertEquals(2, article.getSentiment_rating().intValue());
		assertFalse(article.canDelete());
		assertEquals("<p>Thanks to everyone who came to the open day! #openday #nutrition</p>", article.getParagraph_array()[0].getContent());

		// only the author may delete a comment
		Block deleted = new Block();
		// Comment 1 was not written by this account, so deleting it fails.
		api.deleteComment(article.getComments()[1].getComment_id(), deleted);
		StubServerRule.await(() -> deleted.done);
		assertNotNull(deleted.error);

		Block unknown = new Block();
		api.getArticle("999", null, null, 0, unknown);
		// An unknown article id ends in success with a null result, not in a failure.
		assertEquals(null, await(unknown));
	}

	@Test
	public void composeScreenPostsWithItsPhoto() throws Exception {
		logIn("eve.nolan@dairy.example");
		File photo = File.createTempFile("beempic", ".png");
		// Seven bytes are enough; the check below reads the same 7 bytes back from the image URL.
		java.nio.file.Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		Block posted = new Block();
		// The first line of the text becomes the heading, and the article lands in category 13, as
		// fetching that category below shows.
		new BeemTemplate().addCommunityArticle("Choir practice moved to Thursday\n\nSame room. #choir", "Kilkenny", "13", photo, null, posted);
		await(posted);

		GetArticlesRequestParam param = new GetArticlesRequestParam("13", 20L, 0L, 0L);
		param.setType(GetArticlesRequestParam.FetchType.FetchType_Reset);
		Article article = new BeemTemplate().getArticles(param).getResult().get(0);
		assertEquals("Choir practice moved to Thursday", article.getHeading());
		assertEquals("Eve Nolan", article.getAuthor());
		java.net.URLConnection image = new java.net.URL(article.getImage_url()).openConnection();
		assertEquals(7, image.getInputStream().readAllBytes().length);

		// a category that takes no posts refuses it
		Block refused = new Block();
		new BeemTemplate().addCommunityArticle("Hello", null, "12", photo, null, refused);
		StubServerRule.await(() -> refused.done);
		// A refusal comes through failure, with the name of the result code as the Error's
		// message.
		assertEquals(RequestResultCodeEnum.OtherError.name(), refused.error.getMessage());
	}

	@Test
	public void peopleAndChannelCallsOfTheScreens() throws Exception {
		logIn("anna.byrne@dairy.example");
		BeemTemplate api = new BeemTemplate();

		Block search = new Block();
		// Part of a name finds matching users in the address book.
		api.searchAddressbook("car", search);
		AddressBook found = (AddressBook) await(search);
		assertEquals("Mendes", found.getUsers()[0].getLastname());

		Block everyone = new Block();
		api.getAddressbook(true, true, everyone);
		@SuppressWarnings("unchecked")
		List<User> users = (List<User>) await(everyone);
		assertEquals("Keogh", users.get(0).getLastname());
		assertEquals(4, users.size());

		Block feeds = new Block();
		api.getUserCategoriesWithFeeds(feeds);
		@SuppressWarnings("unchecked")
		List<BeemFeedCategory> categories = (List<BeemFeedCategory>) await(feeds);
		assertEquals("Dairy Times", categories.get(0).feeds.get(0).name);

		BeemUserGroup channel = new BeemUserGroup(null);
		channel.changeName("Science");
		// The channel is built locally from the third feed of the first category, then created on
		// the server, which returns it as a map.
		channel.addFeed(categories.get(0).feeds.get(2));
		Block add = new Block();
		api.addUserChannel(channel, add);
		Map<?, ?> created = (Map<?, ?>) await(add);
		assertEquals("Science", created.get("name"));

		Block ids = new Block();
		api.getUserChannelFeedIds(String.valueOf(created.get("user_channel_id")), ids);
		// the same number type as the feeds' own ids, so they match as map keys
		assertEquals(Collections.singletonList(categories.get(0).feeds.get(2).feedId), await(ids));

		Block tags = new Block();
		// 3600 * 24 * 7 is one week in seconds; the most used tag comes first.
		api.getTopHashtagsForLast(3600 * 24 * 7, tags);
		assertEquals("#nutrition", ((List<?>) await(tags)).get(0));
	}

	@Test
	public void onboardingChecksLeadToTheRightAccount() throws Exception {
		BeemTemplate api = new BeemTemplate();
		Block code = new Block();
		api.checkHotloginCode("dairy42", code);
		List<?> prompts = (List<?>) await(code);
		// The first element of the reply holds the two prompts, and the second is passed back with
		// the answers to checkHotloginAuth.
		assertEquals(2, ((List<?>) prompts.get(0)).size());

		Block auth = new Block();
		// Answers that match the prompts return the address of the account they belong to.
		api.checkHotloginAuth(new ArrayList<>(java.util.Arrays.asList("70103", "2018")), "device-1", (String) prompts.get(1), auth);
		assertEquals("carla.mendes@dairy.example", await(auth));

		// an unknown address gets an account that waits for its confirmation link
		assertFalse(logIn("new.person@dairy.example").getUser_auth());
		// Opening the server's confirmation link activates the account, so the next login reports
		// it as authorised.
		java.net.HttpURLConnection confirm = (java.net.HttpURLConnection) new java.net.URL(stub.server.confirmationLink("new.person@dairy.example")).openConnection();
		assertEquals(200, confirm.getResponseCode());
		assertTrue(logIn("new.person@dairy.example").getUser_auth());
		// no address: the shared reader account
		assertEquals(LoginData.AccountType.AccountType_Vanilla, logIn(null).getUser_type());
	}

	@Test
	public void hostsComeFromOphostsAndAStoppedServerIsNoNetwork() throws Exception {
		logIn("anna.byrne@dairy.example");
		// A second server on a free port (0) serves the same data file.
		BeemStubServer other = new BeemStubServer(new File(BeemStubServer.DEFAULT_DATA));
		other.start(0);
		try {
			// the other server knows this session only after a login there
			LoginData data = AppCache.getInstance().getLoginData();
			// Ophosts map call names to hosts; sending only login to the other server makes the
			// session known there, and the next map sends only get_comments there.
			data.setOphosts(Collections.singletonMap("login", other.getBaseUrl()));
			logIn("anna.byrne@dairy.example");
			data = AppCache.getInstance().getLoginData();
			data.setOphosts(Collections.singletonMap("get_comments", other.getBaseUrl()));
			// With the main server stopped, get_comments still reaches the other server, while
			// calls not named in ophosts fail as NoNetworkConnection.
			stub.server.stop();

			BeemTemplate api = new BeemTemplate();
			RequestResult<List<Comment>> comments = api.getComments(new com.daldanix.beem.model.GetCommentsRequestParam("1001", 10, 0), null);
			assertEquals(RequestResultCodeEnum.Ok, comments.getResultCode());
			assertEquals(2, comments.getResult().size());

			GetArticlesRequestParam articles = new GetArticlesRequestParam("11", 20L, 0L, 0L);
			articles.setType(GetArticlesRequestParam.FetchType.FetchType_Reset);
			assertEquals(RequestResultCodeEnum.NoNetworkConnection, api.getArticles(articles).getResultCode());
			Block block = new Block();
			api.addComment("hello", "1001", null, block);
			StubServerRule.await(() -> block.done);
			assertEquals(RequestResultCodeEnum.NoNetworkConnection.name(), block.error.getMessage());
		} finally {
			// Stopped in finally so that a failed assertion does not leave the second server
			// running.
			other.stop();
		}
	}
}
