/*
 * Holds state shared across the app's screens in one lazily created singleton. That state covers
 * click and check timestamps, one-shot flags, cached views and a logo, captured image URIs, draft
 * post text and location, and the Chatter and Yammer connection objects. Callers get the single
 * instance through getInstance, then read or replace fields through plain accessors. Only instance
 * creation and the download counter run under locks; every other field is read and written without
 * synchronization. setCurrentCategory also passes the category id to AppSettings, and two maps are
 * created on first use.
 */
package com.daldanix.beem.commons;

import android.net.Uri;
import android.text.Editable;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.daldanix.beem.model.CachedLogo;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.chatter.connection.ChatterConnectionFactory;
import com.daldanix.chatter.connection.ChatterServerApi;
import com.daldanix.yammer.connection.YammerConnectionFactory;
import com.daldanix.yammer.connection.YammerServerApi;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.social.connect.Connection;

public class AppCache {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object; without it another thread could see a non-null reference before the constructor's
     * writes.
     */
    private static volatile AppCache instance;

    private List<LinearLayout> layoutsCache;
    private CachedLogo cachedLogo;
    private LoginData loginData;
    private Map<String, Integer> articleParagraphsHeights;
    /**
     * Click and check timestamps start at 0 until a caller stores a value, so 0 marks that nothing
     * has been recorded yet.
     */
    private long articleSliceLastClick = 0;
    private long articleSentimentButtonLastClick = 0;
    private boolean isBeemItCameraOpened = false;
    private long internetConnectionLastCheck = 0;
    private boolean internetConnectionLastResult = false;
    private boolean isFlurryInitialized = false;
    private boolean isRefreshAfterLoginNecessary = false;
    private boolean isRefreshAfterInternetCheckNecessary = false;
    private boolean isPlayServicesChecked = false;
    /**
     * Unlike the other flags this one starts true and stays true until setRunAfterKill changes it.
     */
    private boolean isRunAfterKill = true;
    private Category currentCategory;
    private long joinWithEmailLastClick = 0;
    /**
     * Boxed Integer changed only inside the synchronized increase and decrease methods; it has no
     * getter, so callers learn its value from their return values.
     */
    private Integer downloadsCounter = 0;
    /**
     * Tweet id to retweet status; stays null until the first addTweetVsRetweetStatus call creates
     * it.
     */
    private Map<Long, Boolean> tweetsVsRetweetStatus;
    private Integer screenWidth;
    private Editable beemItBody;
    private Uri beemItImageCaptureUri;
    private Uri profileImageCaptureUri;
    private EditText homeViewSelectedEditText;
    private long homeViewCommentButtonMoveTimestamp = 0;

    private String beemItLocation;

    //chatter api

    private ChatterConnectionFactory chatterConnectionFactory;
    private Connection<ChatterServerApi> chatterConnection;
    /**
     * Boxed Boolean starting at false, so getChatterTokenRefreshed returns false rather than null
     * unless a caller stores null.
     */
    private Boolean chatterTokenRefreshed = false;
    private String lastChatterIssuedAt;

    //yammer api

    private YammerConnectionFactory yammerConnectionFactory;
    private Connection<YammerServerApi> yammerConnection;

    /**
     * Singleton - private constructor
     *
     */
    private AppCache() {
    }

    /**
     * Returns an instance of this singleton.
     *
     * @return AppCache
     */
    public static AppCache getInstance() {

        // The first check skips the lock once the instance exists, so later calls cost only a
        // volatile read.
        if (instance == null) {
            synchronized (AppCache.class) {
                // Two threads can both pass the outer check; re-checking inside the lock stops the
                // second from replacing the instance the first created.
                if (instance == null) {
                    instance = new AppCache();
                }
            }
        }

        return instance;
    }

    /**
     * Creates an empty map on demand so callers can put heights into it directly; if
     * setArticleParagraphsHeights later stores null, the next call creates a fresh empty map.
     */
    public Map<String, Integer> getArticleParagraphsHeights() {

        if (articleParagraphsHeights == null) {
            articleParagraphsHeights = new HashMap<String, Integer>();
        }

        return articleParagraphsHeights;
    }

    public long getArticleSliceLastClick() {
        return articleSliceLastClick;
    }

    public Uri getBeemItImageCaptureUri() {
        return beemItImageCaptureUri;
    }

    /**
     * Synchronized on this instance so two threads cannot both read the same value and lose an
     * increment; returns the new value, e.g. 2 becomes 3.
     */
    public synchronized Integer increaseDownloadsCounter() {
        downloadsCounter++;
        return downloadsCounter;
    }

    /**
     * Uses the same lock as increaseDownloadsCounter and returns the value after the decrement,
     * e.g. 1 becomes 0.
     */
    public synchronized Integer decreaseDownloadsCounter() {
        downloadsCounter--;
        return downloadsCounter;
    }

    /**
     * Acts as a single-entry cache keyed by URL: the stored logo is returned only when its URL
     * equals the requested one, and null otherwise, including when nothing is cached or the stored
     * URL is null.
     */
    public CachedLogo getCachedLogo(URL imageUrl) {
        return (cachedLogo != null && cachedLogo.getImageUrl() != null && cachedLogo.getImageUrl().equals(imageUrl)) ? cachedLogo : null;
    }

    /**
     * Sums every stored paragraph height except the entry keyed "Heading". For example,
     * {Heading=40, p1=100, p2=60} gives 160. Unlike getArticleParagraphsHeights it does not create
     * the map, so a null map gives 0.
     */
    public int getCurrentArticleHeight() {

        int articleHeight = 0;
        if (articleParagraphsHeights != null) {

            for (Map.Entry<String, Integer> entry : articleParagraphsHeights.entrySet()) {

                // Calling equals on the literal keeps a null key from throwing and counts its
                // height.
                if (!"Heading".equals(entry.getKey())) {
                    articleHeight += entry.getValue();
                }

            }

        }

        return articleHeight;
    }

    public Category getCurrentCategory() {
        return currentCategory;
    }

    public long getInternetConnectionLastCheck() {
        return internetConnectionLastCheck;
    }

    public long getJoinWithEmailLastClick() {
        return joinWithEmailLastClick;
    }

    /**
     * Returns the stored list itself, so changes a caller makes are seen by every other holder of
     * the cache.
     */
    public List<LinearLayout> getLayoutsCache() {
        return layoutsCache;
    }

    public LoginData getLoginData() {
        return loginData;
    }

    public boolean isBeemItCameraOpened() {
        return isBeemItCameraOpened;
    }

    public boolean isFlurryInitialized() {
        return isFlurryInitialized;
    }

    public boolean isInternetConnectionLastResult() {
        return internetConnectionLastResult;
    }

    public boolean isPlayServicesChecked() {
        return isPlayServicesChecked;
    }

    public boolean isRunAfterKill() {
        return isRunAfterKill;
    }

    public void setArticleParagraphsHeights(Map<String, Integer> articleParagraphsHeights) {
        this.articleParagraphsHeights = articleParagraphsHeights;
    }

    public void setArticleSliceLastClick(long articleSliceLastClick) {
        this.articleSliceLastClick = articleSliceLastClick;
    }

    public void setBeemItCameraOpened(boolean isBeemItCameraOpened) {
        this.isBeemItCameraOpened = isBeemItCameraOpened;
    }

    public void setBeemItImageCaptureUri(Uri beemItImageCaptureUri) {
        this.beemItImageCaptureUri = beemItImageCaptureUri;
    }

    public void setCachedLogo(CachedLogo cachedLogo) {
        this.cachedLogo = cachedLogo;
    }

    public void setCurrentCategory(Category currentCategory) {
        this.currentCategory = currentCategory;
        // Keeps AppSettings' category id in step with the cached category; a null category passes
        // null instead of dereferencing it.
        AppSettings.setCatId(currentCategory == null ? null : currentCategory.getCategory_id());
    }

    public void setFlurryInitialized(boolean isFlurryInitialized) {
        this.isFlurryInitialized = isFlurryInitialized;
    }

    public void setInternetConnectionLastCheck(long internetConnectionLastCheck) {
        this.internetConnectionLastCheck = internetConnectionLastCheck;
    }

    public void setInternetConnectionLastResult(boolean internetConnectionLastResult) {
        this.internetConnectionLastResult = internetConnectionLastResult;
    }

    public void setJoinWithEmailLastClick(long joinWithEmailLastClick) {
        this.joinWithEmailLastClick = joinWithEmailLastClick;
    }

    public void setLayoutsCache(List<LinearLayout> layoutsCache) {
        this.layoutsCache = layoutsCache;
    }

    public void setLoginData(LoginData loginData) {
        this.loginData = loginData;
    }

    public void setPlayServicesChecked(boolean isPlayServicesChecked) {
        this.isPlayServicesChecked = isPlayServicesChecked;
    }

    public void setRunAfterKill(boolean isRunAfterKill) {
        this.isRunAfterKill = isRunAfterKill;
    }

    public boolean isRefreshAfterLoginNecessary() {
        return isRefreshAfterLoginNecessary;
    }

    public void setRefreshAfterLoginNecessary(boolean isRefreshAfterLoginNecessary) {
        this.isRefreshAfterLoginNecessary = isRefreshAfterLoginNecessary;
    }

    public boolean isRefreshAfterInternetCheckNecessary() {
        return isRefreshAfterInternetCheckNecessary;
    }

    public void setRefreshAfterInternetCheckNecessary(boolean isRefreshAfterInternetCheckNecessary) {
        this.isRefreshAfterInternetCheckNecessary = isRefreshAfterInternetCheckNecessary;
    }

    public long getArticleSentimentButtonLastClick() {
        return articleSentimentButtonLastClick;
    }

    public void setArticleSentimentButtonLastClick(long articleSentimentButtonLastClick) {
        this.articleSentimentButtonLastClick = articleSentimentButtonLastClick;
    }

    /**
     * Returns null if no status has been added yet.
     */
    public Map<Long, Boolean> getTweetsVsRetweetStatus() {
        return tweetsVsRetweetStatus;
    }

    /**
     * Creates the map on the first call, then stores the status so that each tweet id has exactly
     * one entry, with the newest status replacing any earlier one.
     */
    public void addTweetVsRetweetStatus(Long tweetId, Boolean retweetStatus) {

        if (this.tweetsVsRetweetStatus == null) {
            this.tweetsVsRetweetStatus = new HashMap<Long, Boolean>();
        }

        if (this.tweetsVsRetweetStatus.containsKey(tweetId)) {
            this.tweetsVsRetweetStatus.remove(tweetId);
        }

        this.tweetsVsRetweetStatus.put(tweetId, retweetStatus);

    }

    public Integer getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    public Editable getBeemItBody() {
        return beemItBody;
    }

    public void setBeemItBody(Editable beemItBody) {
        this.beemItBody = beemItBody;
    }

    public String getBeemItLocation() {
        return beemItLocation;
    }

    public void setBeemItLocation(String beemItLocation) {
        this.beemItLocation = beemItLocation;
    }

    public void setHomeViewSelectedEditText(EditText homeViewSelectedEditText) {
        this.homeViewSelectedEditText = homeViewSelectedEditText;
    }

    public EditText getHomeViewSelectedEditText() {
        return homeViewSelectedEditText;
    }

    public Uri getProfileImageCaptureUri() {
        return profileImageCaptureUri;
    }

    public void setProfileImageCaptureUri(Uri profileImageCaptureUri) {
        this.profileImageCaptureUri = profileImageCaptureUri;
    }

    public long getHomeViewCommentButtonMoveTimestamp() {
        return homeViewCommentButtonMoveTimestamp;
    }

    public void setHomeViewCommentButtonMoveTimestamp(long homeViewCommentButtonMoveTimestamp) {
        this.homeViewCommentButtonMoveTimestamp = homeViewCommentButtonMoveTimestamp;
    }

    public Connection<ChatterServerApi> getChatterConnection() {
        return chatterConnection;
    }

    public void setChatterConnectionFactory(ChatterConnectionFactory chatterConnectionFactory) {
        this.chatterConnectionFactory = chatterConnectionFactory;
    }

    public ChatterConnectionFactory getChatterConnectionFactory() {
        return chatterConnectionFactory;
    }

    public void setChatterConnection(Connection<ChatterServerApi> chatterConnection) {
        this.chatterConnection = chatterConnection;
    }

    public void setChatterTokenRefreshed(Boolean chatterTokenRefreshed) {
        this.chatterTokenRefreshed = chatterTokenRefreshed;
    }

    public Boolean getChatterTokenRefreshed() {
        return chatterTokenRefreshed;
    }

    public void setLastChatterIssuedAt(String lastChatterIssuedAt) {
        this.lastChatterIssuedAt = lastChatterIssuedAt;
    }

    public String getLastChatterIssuedAt() {
        return lastChatterIssuedAt;
    }

    public Connection<YammerServerApi> getYammerConnection() {
        return yammerConnection;
    }

    public void setYammerConnectionFactory(YammerConnectionFactory yammerConnectionFactory) {
        this.yammerConnectionFactory = yammerConnectionFactory;
    }

    public YammerConnectionFactory getYammerConnectionFactory() {
        return yammerConnectionFactory;
    }

    public void setYammerConnection(Connection<YammerServerApi> yammerConnection) {
        this.yammerConnection = yammerConnection;
    }
}
