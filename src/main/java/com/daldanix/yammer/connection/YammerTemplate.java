/*
 * Implements the server API against Yammer's REST endpoints. It turns their JSON into the app's
 * common Article, Comment, User and LoginData models, and passes a few calls straight on to the
 * BeemServerApi taken from the hosting activity. login(String) must run first: it loads the
 * network list and token records into static fields, picks the current network and stores its
 * token. fetchLoginData then needs that current network, and it fills the user that getArticles
 * and getArticle use to mark likes. Synchronous methods return a RequestResult whose code tells
 * connection failures apart from other failures, while getArticle, fetchUsers and fetchImage run
 * in an AsyncTask and report through a callback.
 */
package com.daldanix.yammer.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.connection.BeemServerApi;
import com.daldanix.beem.model.AddSocialNetworkRequestParam;
import com.daldanix.beem.model.DeleteCommentRequestParam;
import com.daldanix.beem.model.DownloadAttachmentContentRequestParam;
import com.daldanix.beem.model.DownloadAttachmentContentRequestResult;
import com.daldanix.beem.model.GetArticleRequestParam;
import com.daldanix.beem.model.GetArticlesRequestParam;
import com.daldanix.beem.model.GetCommentsRequestParam;
import com.daldanix.beem.model.LoginRequestParam;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.SendPrivateMessageRequestParam;
import com.daldanix.beem.model.SetMessageReadRequestParam;
import com.daldanix.beem.model.UpdateUserProfileRequestParam;
import com.daldanix.beem.model.beemit.AddCommunityArticleRequestParam;
import com.daldanix.beem.model.darkside.AddressBook;
import com.daldanix.beem.model.darkside.Article;
import com.daldanix.beem.model.darkside.ArticleContent;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.model.darkside.Comment;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.model.darkside.ResultSetMessageRead;
import com.daldanix.beem.model.darkside.UpdatedUserProfileData;
import com.daldanix.beem.model.darkside.User;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.beem.utils.AsyncTask;
import com.daldanix.beem.utils.ImageFetcher;
import com.daldanix.yammer.model.darkside.Company;
import com.daldanix.yammer.model.darkside.GroupDetails;
import com.daldanix.yammer.model.darkside.Messages;
import com.daldanix.yammer.model.darkside.UserDetails;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.social.support.URIBuilder;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

/**
 * Network state lives in static fields, so every instance sees the networks, current network and
 * token set by the latest login(String); noMoreOlderPosts, user and context belong to the single
 * instance.
 */
public class YammerTemplate extends AbstractYammerOAuth2ApiBinding implements YammerServerApi {
	private final String tag = YammerTemplate.class.getName();

    /**
     * Set by the constructor and replaced by login(String) with the matched network's token;
     * saveAccessToken writes whichever value is held at that moment.
     */
    private static String accessToken;
    /**
     * Chosen by login(String) when a network's id or permalink matches; fetchLoginData reads it
     * without a null check, so it must be set before that call.
     */
    private static Company currentNetwork;
    /**
     * Filled by login(String) from networks/current.json, each entry then getting its token record
     * attached; hasNetwork answers false while this is still null.
     */
    private static Company[] networks;
    /**
     * Taken from the activity given to the constructor; addSocialNetwork, setMessageRead,
     * getAddressbook and switchNetwork hand their work straight to it.
     */
    private BeemServerApi beemServerApi;
    /**
     * Set when a fetch other than Newer comes back empty, so later Older requests return Ok with
     * null data without any request; each fetch that reaches the Reset/Newer branch clears it
     * again.
     */
    private boolean noMoreOlderPosts;
    /**
     * Filled only by fetchLoginData. Until then it is null, and getArticles and getArticle pass that null
     * on to likedBy and toCommonModelContent.
     */
    private User user;
    /**
     * Must be an AbstractActivity, since the constructor casts it; getRequestEntity uses its
     * ContentResolver to open image attachments.
     */
    private Context context;

    @Override
    public Company getCurrentNetwork() {
        return currentNetwork;
    }

    /**
     * Writes the static field, so the chosen network applies to every instance, not just this one.
     */
    public void setCurrentNetwork(Company currentNetwork) {
        YammerTemplate.currentNetwork = currentNetwork;
    }

    /**
     * Compares name case-sensitively with each network's permalink and then its id, unlike
     * login(String), which ignores case; a name of Sales does not match a permalink of sales here.
     */
    @Override
    public boolean hasNetwork(String name) {
        if (networks == null || networks.length < 0) {
            return false;
        }
        for (Company company : networks) {
            if (company.getPermalink().equals(name)) {
                return true;
            }
            if (company.getId().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The token goes to the base binding for request authorization and into the static accessToken
     * as well; a context that is not an AbstractActivity throws ClassCastException on the cast
     * below.
     */
    public YammerTemplate(String authToken, Context context) {
		super(authToken);
        YammerTemplate.accessToken = authToken;
        this.context = context;
        beemServerApi = ((AbstractActivity) context).getForcedBeemServerApi();
    }
	
	/**
	 * Picks the URL from the fetch type, reads the JSON as text, maps it to Messages with Yammer's
	 * date pattern, then converts each message and marks whether the current user liked it.
	 * Connection errors give NoNetworkConnection and every other failure OtherError.
	 */
	@Override
    public RequestResult<List<Article>> getArticles(GetArticlesRequestParam param) {
		try {
            // System properties are process-wide, so turning keep-alive off here affects every
            // later HTTP connection; getArticle and login set it again as well.
            System.setProperty("http.keepAlive", "false");
            // Adds a converter so the shared RestTemplate can also read response bodies as a
            // Resource.
            getRestTemplate().getMessageConverters().add(new ResourceHttpMessageConverter());

            String url = null;
            RequestResult result = null;


            // With FetchType_Current and 3 posts already shown, nothing is fetched; with 0 posts
            // it falls through to the plain thread query that Reset and Newer use.
            switch (param.getType()) {
                case FetchType_Current:
                    if (param.getCurrentPostCount() > 0) {
                        return new RequestResult<List<Article>>(null, RequestResultCodeEnum.Ok);
                    }
                    // falls through to a fresh fetch when nothing is loaded yet
                case FetchType_Reset:
                case FetchType_Newer:
                    url = param.baseUrl + "?threaded=extended";
                    noMoreOlderPosts = false;
                    break;
                case FetchType_Older:
                    if (noMoreOlderPosts) {
                        return new RequestResult<List<Article>>(null, RequestResultCodeEnum.Ok);
                    }
                    // Older pages ask for messages before the last loaded post, so a last post id
                    // of 12345 gives older_than=12345.
                    url = param.baseUrl + "?threaded=extended&older_than=" + param.getLastPostId();
                    break;
            }

            // The body is read as plain text and mapped by a separate ObjectMapper so that
            // Yammer's date format can be set on it.
            ResponseEntity<String> jsonResponse = getRestTemplate().getForEntity(url, String.class);
            String yammerArticles = jsonResponse.getBody();
            ObjectMapper mapper = new ObjectMapper();
            mapper.setDateFormat(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z"));
            Messages messages = mapper.readValue(yammerArticles, Messages.class);

            // Messages are converted only for a 200 status with a messages list present; otherwise
            // result keeps its initial null value, which is what gets returned.
            if (HttpStatus.OK.equals(jsonResponse.getStatusCode()) && messages.messages != null) {
                List<Article> articles = new ArrayList<Article>();
                for (Messages.Message yammerArticle : messages.messages) {
                    Article article = yammerArticle.toCommonModel();
                    // The raw Yammer message stays on the Article as source; has_voted comes from
                    // likedBy with the user that fetchLoginData set.
                    article.source = yammerArticle;
                    article.setHas_voted(yammerArticle.likedBy(user));
                    articles.add(article);
                }
                // An empty page from any type but Newer marks the end of older posts, so the next
                // Older call is skipped; an empty Newer page is returned as an empty Ok list
                // instead.
                if (param.getType() != GetArticlesRequestParam.FetchType.FetchType_Newer && articles.size() <= 0) {
                    this.noMoreOlderPosts = true;
                    return new RequestResult<List<Article>>(null, RequestResultCodeEnum.Ok);
                } else {
                    result = new RequestResult<List<Article>>(articles, RequestResultCodeEnum.Ok);
                }
            }
            return result;
        } catch (ResourceAccessException rae) {
			Log.e(tag,"getArticles - internet connection error", rae);

			return new RequestResult<List<Article>>(RequestResultCodeEnum.NoNetworkConnection);
		} catch (HttpServerErrorException httpServerErrorException) {
			Log.e(tag,httpServerErrorException.getMessage(), httpServerErrorException);

			return new RequestResult<List<Article>>(RequestResultCodeEnum.OtherError);
		} catch (Throwable ex) {
			Log.e(tag,ex.getMessage(), ex);

			return new RequestResult<List<Article>>(RequestResultCodeEnum.OtherError);
		}
	}


    /**
     * Fetches the thread in the background and treats its first message as the article. The
     * callback's success runs on the UI thread with the article, or with null when the fetch
     * failed or its data was empty or unparsable (PostActivity closes then).
     */
    @Override
    public void getArticle(final String articleId, String notificationId, String language, int commentsLoaded, final ReturnBlock callback) {

        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                System.setProperty("http.keepAlive", "false");

                // The thread endpoint is keyed by the article id, so id 42 gives
                // api/v1/messages/in_thread/42.json under the Yammer base URL.
                String url = AppSettings.getYammerBaseUrl() + "api/v1/messages/in_thread/" + articleId + ".json";
                ObjectMapper mapper = new ObjectMapper();
                mapper.setDateFormat(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z"));
                Messages messages = null;
                try {
                    ResponseEntity<String> response = getRestTemplate().getForEntity(url, String.class);
                    String yammerMessage = response.getBody();
                    messages = mapper.readValue(yammerMessage, Messages.class);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
                if (messages == null || messages.messages == null || messages.messages.isEmpty()) {
                    return null;
                }
                return messages.messages.get(0).toCommonModelContent(user);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The callback receives either the converted content or null, never an exception.
                callback.success(o);
            }
        }.execute();

    }

    /**
     * Runs on the calling thread and calls success synchronously. A positive sentiment posts a
     * like for message_id; zero or a negative value removes it with DELETE. Success gets the POST
     * response or null; an HTTP or connection error is thrown to the caller and the callback is
     * not called.
     */
    @Override
    public void addSentimentArticle(String articleId, float sentiment, ReturnBlock callback) {
        boolean isLiked = sentiment > 0;
        final URI likedUri = URIBuilder.fromUri(AppSettings.getYammerBaseUrl() + "api/v1/messages/liked_by/current.json").build();
        MultiValueMap<String, String> likedParams = new LinkedMultiValueMap<String, String>();
        likedParams.add("message_id", articleId);

        if (isLiked) {
            ResponseEntity<String> result = getRestTemplate().postForEntity(likedUri, likedParams, String.class);
            callback.success(result);
        } else {
            // The id goes in the query string, since delete sends no body; id 42 gives
            // liked_by/current.json?message_id=42.
            getRestTemplate().delete(likedUri.toString() + "?message_id="+articleId);
            callback.success(null);
        }
    }


    /**
     * Loads the user's networks, then the token records from oauth/tokens.json, and attaches to
     * each network the record whose network_id matches its id. The network whose id or permalink
     * equals networkName in any case becomes current and its token is saved; if several match, the
     * last one wins, and if none match, the current network and token stay as they were. Any
     * failure is only printed, keeping whatever fields were set before it.
     */
    @Override
    public void login(String networkName) {
        try {
            System.setProperty("http.keepAlive", "false");

            Log.i(tag,"Fetch Current Networks");

            URI uri = URIBuilder.fromUri(AppSettings.getYammerBaseUrl() + "api/v1/networks/current.json").build();

            ResponseEntity<Company[]> networksResponse = getRestTemplate().getForEntity(uri, Company[].class);
            networks = networksResponse.getBody();

            Log.i(tag,"Fetched Current Networks:" + networks.length);

            uri = URIBuilder.fromUri(AppSettings.getYammerBaseUrl() + "api/v1/oauth/tokens.json").build();

            ResponseEntity<ArrayList> responseEntity = getRestTemplate().getForEntity(uri, ArrayList.class);

            for (Company network : networks) {
                for (Object map : responseEntity.getBody()) {
                    // Each token record is read as a raw Map, and toString on its network_id lets
                    // it compare with the network's string id whatever JSON type the id has.
                    if (network.getId().equalsIgnoreCase(((Map) map).get("network_id").toString())) {
                        network.setAuthInfo((Map) map);
                    }
                }

                if (network.getId().equalsIgnoreCase(networkName) || network.getPermalink().equalsIgnoreCase(networkName)) {
                    setCurrentNetwork(network);
                    // Replaces the token given to the constructor, so saveAccessToken stores this
                    // network's token.
                    accessToken = network.getAuthToken();
                    saveAccessToken();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public RequestResult<LoginData> login(LoginRequestParam loginRequestParam) {
        return null;
    }

    /**
     * Needs a prior login(String) that set the current network; without one, company.getId()
     * throws and the result is OtherError. Reads the current user with group memberships, builds
     * the user used to mark likes, stores the groups on the current network and returns them as
     * categories, with the network id as company id.
     */
    @Override
    public RequestResult<LoginData> fetchLoginData() {
        LoginData loginData;

        try {
            Log.i(tag, "Fetch Current User");

            URI uri = URIBuilder.fromUri(AppSettings.getYammerBaseUrl() + "api/v1/users/current.json?include_group_memberships=true").build();

            ResponseEntity<String> jsonResponse = getRestTemplate().getForEntity(uri, String.class);
            String yammerUser = jsonResponse.getBody();
            ObjectMapper mapper = new ObjectMapper();
            mapper.setDateFormat(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z"));
            UserDetails userDetails = mapper.readValue(yammerUser, UserDetails.class);

            Log.d(tag, "Fetched Current User: " + userDetails.getFirst_name() + " " + userDetails.getLast_name());
            // The user is replaced before the network is read, so it stays set even if the call
            // fails after this point.
            user = new User();
            user.setUser_id(userDetails.getId());
            user.setFirstname(userDetails.getFirst_name());
            user.setLastname(userDetails.getLast_name());
            ArrayList<GroupDetails> groups = userDetails.getGroup_memberships();
            Company company = getCurrentNetwork();

            String currentCompanyId = company.getId();
            loginData = new LoginData();
            loginData.setCompany_id(currentCompanyId);
            company.setGroups(groups);

            // Each group becomes one Category in the same order, so 3 groups give categories 0 to
            // 2; no memberships gives an empty array rather than null.
            if (groups != null) {
                Category[] categoryArray = new Category[groups.size()];
                int index = 0;
                for (GroupDetails group : groups) {
                    categoryArray[index] = group.toCommonModelCategory();
                    index++;
                }
                loginData.setCategories_array(categoryArray);
            }else{
                loginData.setCategories_array(new Category[0]);
            }

            return new RequestResult<LoginData>(loginData, RequestResultCodeEnum.Ok);
        } catch (ResourceAccessException rae) {
            Log.e(tag,"login - internet connection error", rae);
            return new RequestResult<LoginData>(null, RequestResultCodeEnum.NoNetworkConnection);

        } catch ( HttpClientErrorException hre) {
            Log.e(tag,hre.getMessage(), hre);
            return new RequestResult<LoginData>(null, RequestResultCodeEnum.OtherError);
        } catch ( HttpServerErrorException httpServerErrorException) {
            Log.e(tag,httpServerErrorException.getMessage(), httpServerErrorException);
            return new RequestResult<LoginData>(null, RequestResultCodeEnum.OtherError);
        } catch (Throwable ex) {
            Log.e(tag,ex.getMessage(), ex);
            return new RequestResult<LoginData>(null, RequestResultCodeEnum.OtherError);
        }
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public RequestResult<Boolean> addSocialNetwork(AddSocialNetworkRequestParam addSocialNetworkRequestParam) {
        return beemServerApi.addSocialNetwork(addSocialNetworkRequestParam);
    }

    /**
     * Builds the parts for a message with an image: body, group id and the image stream as
     * attachment1. The stream is opened through the ContentResolver, but the file name and length
     * come from a File made from the URI's path.
     */
    private HttpEntity<?> getRequestEntity(Uri imageUri, AddCommunityArticleRequestParam param) {
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();

        parts.add("body", param.getBody());
        parts.add("group_id", param.getCategory().getCategory_id());

        // the file the URI names (its path, not the whole "file://" string), for its name and length
        final File file = new File(imageUri.getPath());

        try {
            // getFilename supplies the part's file name for the multipart header, and
            // contentLength takes the size from the file, since an InputStreamResource stream can
            // be read only once.
            parts.add("attachment1", new InputStreamResource(context.getContentResolver().openInputStream(imageUri)) {
                @Override
                public String getFilename() throws IllegalStateException {
                    return file.getName();
                }

                @Override
                public long contentLength() throws IOException {
                    return file.length();
                }
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return new HttpEntity<Object>(parts);
    }

    /**
     * Without an image the message is sent as a form post; with an image it goes as multipart
     * through exchange. A connection error gives NoNetworkConnection and an HTTP error OtherError;
     * Ok is returned only when the post completed.
     */
    @Override
    public RequestResult<Void> addCommunityArticle(AddCommunityArticleRequestParam addCommunityArticleRequestParam) {
        Uri imageUri = addCommunityArticleRequestParam.getCapturedImageUri();
        URI uri;
        try {
            // Both branches post to messages.json; they differ only in how the body is encoded.
            if (imageUri == null) {
                MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();

                // Add parameters
                params.add("body", addCommunityArticleRequestParam.getBody());
                // A null category throws inside the try and is reported as OtherError.
                params.add("group_id", addCommunityArticleRequestParam.getCategory().getCategory_id());
                uri = URIBuilder.fromUri(AppSettings.getYammerBaseUrl() + "api/v1/messages.json").build();
                getRestTemplate().postForEntity(uri, params, Object.class);
            } else {
                uri = URIBuilder.fromUri(AppSettings.getYammerBaseUrl() + "api/v1/messages.json").build();

                HttpEntity<?> requestEntity = getRequestEntity(imageUri, addCommunityArticleRequestParam);
                // A map holding a non-String part makes the form converter write
                // multipart/form-data, which carries the image.
                getRestTemplate().exchange(uri, HttpMethod.POST, requestEntity, Object.class);
            }
        } catch (ResourceAccessException rae) {
            Log.e(tag, "addCommunityArticle - internet connection error", rae);
            return new RequestResult<Void>(RequestResultCodeEnum.NoNetworkConnection);
        } catch (RuntimeException ex) {
            Log.e(tag, ex.getMessage(), ex);
            return new RequestResult<Void>(RequestResultCodeEnum.OtherError);
        }

        return new RequestResult<Void>(RequestResultCodeEnum.Ok);
    }

    /**
     * Posts the reply as a new message with replied_to_id set to the article id, on the calling
     * thread; success gets the raw response, and an HTTP or connection error is thrown to the
     * caller without calling the callback.
     */
    @Override
    public void addComment(String text, String articleId, String editedCommentId, final ReturnBlock callback) {
        // Create parameters
        MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();

        // Add parameters
        params.add("body", text);
        params.add("replied_to_id", articleId);

        URI uri = URIBuilder.fromUri(AppSettings.getYammerBaseUrl() + "api/v1/messages.json").build();
        ResponseEntity<Object> result = getRestTemplate().postForEntity(uri, params, Object.class);
        callback.success(result);
    }

    @Override
    public void flagComment(String commentId, String reason, final ReturnBlock callback) {
        callback.failure(new Error("Not implemented"));
    }

    @Override
    public void deleteComment(String commentId, final ReturnBlock callback) {
        callback.failure(new Error("Not implemented"));
    }

    @Override
    public RequestResult<UpdatedUserProfileData> updateUserProfile(UpdateUserProfileRequestParam updateUserProfileRequestParam) {
        return new RequestResult<UpdatedUserProfileData>(RequestResultCodeEnum.OtherError);
    }

    @Override
    public RequestResult<Void> sendPrivateMessage(SendPrivateMessageRequestParam sendPrivateMessageRequestParam) {
        return null;
    }

    @Override
    public RequestResult<ResultSetMessageRead> setMessageRead(SetMessageReadRequestParam setMessageReadRequestParam) {
        return beemServerApi.setMessageRead(setMessageReadRequestParam);
    }

    /**
     * Loads the thread older than the given offset, e.g. older_than=100, and flattens each
     * message's comments into one list in order, so two messages with 2 and 3 replies give 5
     * comments. Any failure, including a missing messages or comments list, gives OtherError with
     * no data.
     */
    @Override
    public RequestResult<List<Comment>> getComments(GetCommentsRequestParam getCommentsRequestParam, String language) {
        URI uri = URIBuilder.fromUri(AppSettings.getYammerBaseUrl() + "api/v1/messages/in_thread/" + getCommentsRequestParam.getArticleId() + ".json?older_than=" + getCommentsRequestParam.getOffset()).build();
        try{
            ResponseEntity<String> jsonResponse = getRestTemplate().getForEntity(uri.toString(), String.class);
            String yammerArticles = jsonResponse.getBody();
            ObjectMapper mapper = new ObjectMapper();

            mapper.setDateFormat(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z"));
            Messages messages = mapper.readValue(yammerArticles, Messages.class);

            List<Comment> comments = new ArrayList<Comment>();
            for (Messages.Message message: messages.messages) {
                for(Messages.Message reply: message.comments) {
                    comments.add(reply.toCommonModelComment());
                }
            }

            return new RequestResult<List<Comment>>(comments, RequestResultCodeEnum.Ok);
        }catch (Exception ex){
            return new RequestResult<List<Comment>>(RequestResultCodeEnum.OtherError);
        }
    }

    @Override
    public RequestResult<ArticleContent> getArticle(GetArticleRequestParam getArticleRequestParam) {
        return null;
    }

    @Override
    public RequestResult<AddressBook[]> getAddressbook() {
        return beemServerApi.getAddressbook();
    }

    /**
     * Stores the static accessToken: the token of the latest login(String) match or, before any
     * match, the one given to the constructor.
     */
    @Override
    public void saveAccessToken() {
        AppSettings.setYAT(accessToken);
    }

    /**
     * Sends DELETE to the full URL the caller gives; Ok only when it completes, with client errors
     * falling to the Throwable catch as OtherError.
     */
    @Override
    public RequestResult<Void> deleteArticle(String url) {
        try {
            URI deleteUri = URIBuilder.fromUri(url+"").build();

            getRestTemplate().delete( deleteUri );

            return new RequestResult<Void> (RequestResultCodeEnum.Ok);

        } catch (ResourceAccessException rae) {
            Log.e(tag,"deleteArticle internet connection error");
            return new RequestResult<Void> (RequestResultCodeEnum.NoNetworkConnection);
        } catch (HttpServerErrorException httpServerErrorException) {
            Log.e(tag,httpServerErrorException.getMessage(), httpServerErrorException);
            return new RequestResult<Void>(RequestResultCodeEnum.OtherError);

        } catch (Throwable ex) {
            Log.e(tag,ex.getMessage(), ex);
            return new RequestResult<Void> (RequestResultCodeEnum.OtherError);
        }
    }

    @Override
    public RequestResult<Void> deleteComment(DeleteCommentRequestParam deleteCommentRequestParam) {
        return new RequestResult<Void>(RequestResultCodeEnum.OtherError);
    }

    /**
     * Downloads the whole attachment into memory and writes it to Beem/Attachments on external
     * storage as title.extension, replacing any file of that name. Returns its absolute path with
     * the requested mime type and extension.
     */
    @Override
    public RequestResult<DownloadAttachmentContentRequestResult> downloadAttachmentContent(DownloadAttachmentContentRequestParam downloadAttachmentContentRequestParam) {
        URI uri = URIBuilder.fromUri(downloadAttachmentContentRequestParam.getUrl()).build();

        try {
            byte[] file = getRestTemplate().getForObject( uri, byte[].class );

            File beemDir = new File(Environment.getExternalStorageDirectory() + "/Beem" );

            // mkdir creates one level only, so Beem has to exist before Attachments can be made
            // inside it.
            if ( !beemDir.exists() )
                beemDir.mkdir();

            File attachmentsDir = new File(Environment.getExternalStorageDirectory() + "/Beem/Attachments" );

            if ( !attachmentsDir.exists() )
                attachmentsDir.mkdir();

            // The name comes from the request, so a title of report with extension pdf gives
            // Attachments/report.pdf.
            File attachment = new File(attachmentsDir, downloadAttachmentContentRequestParam.getTitle() + "." + downloadAttachmentContentRequestParam.getFileExtension() );

            // Names that resolve outside the folder, such as a title of ../x, are refused; the
            // separator suffix also keeps a sibling such as AttachmentsOld from passing the prefix
            // test.
            if ( !attachment.getCanonicalPath().startsWith( attachmentsDir.getCanonicalPath() + File.separator ) ) {
                Log.e(tag,"Attachment path outside attachments folder");

                return new RequestResult<DownloadAttachmentContentRequestResult>(RequestResultCodeEnum.OtherError);
            }

            if ( attachment.exists() )
                attachment.delete();

            // A write error reports OtherError, so no caller is handed a missing or partial file.
            try {
                FileOutputStream fos = new FileOutputStream( attachment.getPath() );
                fos.write( file );
                fos.close();
            }
            catch( IOException e )
            {
                Log.e(tag,"Exception while saving file", e);
                return new RequestResult<DownloadAttachmentContentRequestResult>(RequestResultCodeEnum.OtherError);
            }

            DownloadAttachmentContentRequestResult downloadAttachmentContentRequestResult = new DownloadAttachmentContentRequestResult();
            downloadAttachmentContentRequestResult.setFilePath( attachment.getAbsolutePath() );
            downloadAttachmentContentRequestResult.setMimeType( downloadAttachmentContentRequestParam.getMimeType() );
            downloadAttachmentContentRequestResult.setFileExtension( downloadAttachmentContentRequestParam.getFileExtension() );

            return new RequestResult<DownloadAttachmentContentRequestResult>(downloadAttachmentContentRequestResult, RequestResultCodeEnum.Ok);

        } catch (ResourceAccessException rae) {
            Log.e(tag,"internet connection error");

            return new RequestResult<DownloadAttachmentContentRequestResult>(RequestResultCodeEnum.NoNetworkConnection);

        } catch ( HttpClientErrorException hre ) {
            if ( HttpStatus.UNAUTHORIZED.equals( hre.getStatusCode() ) ) {
            }

            Log.e(tag,hre.getMessage(), hre);

            return new RequestResult<DownloadAttachmentContentRequestResult>(RequestResultCodeEnum.OtherError);

        } catch ( HttpServerErrorException httpServerErrorException ) {
            Log.e(tag,httpServerErrorException.getMessage(), httpServerErrorException);

            return new RequestResult<DownloadAttachmentContentRequestResult>(RequestResultCodeEnum.OtherError);

        } catch (Throwable ex) {
            Log.e(tag,ex.getMessage(), ex);

            return new RequestResult<DownloadAttachmentContentRequestResult>(RequestResultCodeEnum.OtherError);
        }

    }

    @Override
    public void switchNetwork(String companyId, ReturnBlock completionBlock) {
        beemServerApi.switchNetwork(companyId, completionBlock);
    }

    /**
     * Asks the autocomplete endpoint for up to 5 users matching the prefix. The callback's success
     * is called on the UI thread with the list, or with null when the lookup failed.
     */
    @Override
    public void fetchUsers(final CharSequence name, final ReturnBlock callback) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                // queryParam encodes the prefix, so a name with a space or "&" stays one parameter
                URI uri = URIBuilder.fromUri(AppSettings.getYammerBaseUrl() + "api/v1/autocomplete/ranked?models=user:5").queryParam("prefix", name.toString()).build();

                ResponseEntity<FetchUsersResult> jsonResponse;
                try {
                    jsonResponse = getRestTemplate().getForEntity(uri, FetchUsersResult.class);
                } catch (RuntimeException e) {
                    // no network or an error status: null tells the caller the lookup failed
                    Log.e(tag, String.valueOf(e.getMessage()), e);
                    return null;
                }

                // The matches are copied into a new list, which is what the callback receives on
                // success.
                List<UserDetails> users = new ArrayList<UserDetails>();

                users.addAll(jsonResponse.getBody().user);

                return users;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                callback.success(o);
            }
        }.execute();
    }

    /**
     * The old bitmap is cleared at once so it is not shown while loading. When a spinner is given,
     * the image stays hidden until the download ends. If the download or decoding fails, the bitmap
     * stays null and the view is left empty.
     */
    @Override
    public void fetchImage(final String url, final ImageView imageView, final ImageFetcher imageFetcher, final ProgressBar spinner) {
        // Runs on the calling thread before the task starts, so the view changes at once.
        imageView.setImageBitmap(null);
        if (spinner != null) {
            imageView.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
        }
        new AsyncTask<Void, Void, Void>() {
            Bitmap bitmap = null;
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    ResponseEntity<Resource> response = getRestTemplate().getForEntity(url, Resource.class);
                    bitmap = BitmapFactory.decodeStream(response.getBody().getInputStream());
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The spinner is hidden and the image shown again whether or not a bitmap was
                // decoded.
                imageView.setImageBitmap(bitmap);
                if (spinner != null) {
                    imageView.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Maps only the user array of the autocomplete response; ignoreUnknown lets the other keys
     * pass without a mapping error.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class FetchUsersResult {
        public ArrayList<UserDetails> user;

    }
}
