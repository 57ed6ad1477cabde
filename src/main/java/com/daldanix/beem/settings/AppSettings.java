/*
 * Stores and reads the app's per-install settings as typed entries in one private
 * SharedPreferences file, each through a static getter/setter pair keyed by a string constant.
 * These cover identifiers, sentiment colours, the logo, tokens and base URLs. Every accessor
 * reopens that file through ApplicationContext, so ApplicationContext must be assigned before any
 * call. Getters return a fixed default for keys never written, and setters write one key and
 * commit it with apply. The current Company is kept only in memory. Hidden-group flags for the
 * logged-in company's categories live in a separate per-company file, and their visible count is
 * cached in a static field.
 */
package com.daldanix.beem.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldanix.Def;
import com.daldanix.beem.BeemApplication;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.commons.Constants;
import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.model.darkside.Company;

public class AppSettings {
    /**
     * Preference keys for the main settings file; each string must stay identical between a getter
     * and its setter, and changing one leaves values already saved on a device unreachable under
     * the new key.
     */
    public static final String DEVICE_ID = "DeviceId";
    public static final String SESSION_ID = "SessionId";
    public static final String USER_ID = "UserId";
    public static final String USER_EMAIL = "UserEmail";
    public static final String LOGO_IMAGE_URL = "LogoImageUrl";
    public static final String COMPANY_ID = "companyId";
    public static final String SENTIMENT_POSITIVE_COLOR = "SentimentPositiveColor";
    public static final String SENTIMENT_POSITIVE_COLOR_WTIH_ALPHA = "SentimentPositiveColorWithAlpha";
    public static final String SENTIMENT_POSITIVE_COLOR_WITHOUT_TRANSAPRENCY_BITS = "SentimentPositiveColorWithoutTransaprencyBits";
    public static final String SENTIMENT_POSITIVE_COLOR_HEX_STRING = "SentimentPositiveColorHexString";
    public static final String SENTIMENT_NEGATIVE_COLOR = "SentimentNegativeColor";
    public static final String SENTIMENT_NEGATIVE_COLOR_WTIH_ALPHA = "SentimentNegativeColorWithAlpha";
    public static final String SENTIMENT_NEUTRAL_COLOR = "SentimentNeutralColor";
    public static final String SENTIMENT_NEUTRAL_COLOR_HEX_STRING = "SentimentNeutralColorHexString";
    public static final String SENTIMENT_BOX_POSITIVE_TEXT = "SentimentBoxInterestingText";
    public static final String SENTIMENT_BOX_NEGATIVE_TEXT = "SentimentBoxBoringText";

    /**
     * Returns the stored int, or the Constants default when the key has never been written.
     */
    public static Integer getSentimentPositiveColorWithoutTransaprencyBits() {
        return getSharedPrefs().getInt(SENTIMENT_POSITIVE_COLOR_WITHOUT_TRANSAPRENCY_BITS, Constants.DEFAUL_SENTIMENT_POSITIVE_COLOR_WITHOUT_TRANSAPRENCY_BITS);
    }
    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * getter called right after sees the new value. Passing null throws NullPointerException when
     * the Integer is unboxed for putInt.
     */
    public static void setSentimentPositiveColorWithoutTransaprencyBits(Integer sentimentColor) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(SENTIMENT_POSITIVE_COLOR_WITHOUT_TRANSAPRENCY_BITS, sentimentColor);
        editor.apply();
    }
    /**
     * A nonzero Def.ONBOARD_COLOR takes precedence; zero means fall back to the stored positive
     * colour, which itself falls back to its Constants default.
     */
    public static Integer getSentimentOnboardColor() {
        if (Def.ONBOARD_COLOR == 0)
            return getSentimentPositiveColor();
        else return Def.ONBOARD_COLOR;
    }
    public static Integer getSentimentPositiveColor() {
        return getSharedPrefs().getInt(SENTIMENT_POSITIVE_COLOR, Constants.DEFAUL_SENTIMENT_POSITIVE_COLOR);
    }
    public static void setSentimentPositiveColor(Integer sentimentColor) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(SENTIMENT_POSITIVE_COLOR, sentimentColor);
        editor.apply();
    }
    public static Integer getSentimentPositiveColorWithAlpha() {
        return getSharedPrefs().getInt(SENTIMENT_POSITIVE_COLOR_WTIH_ALPHA, Constants.DEFAUL_SENTIMENT_POSITIVE_COLOR_WITH_ALPHA);
    }
    public static void setSentimentPositiveColorWithAlpha(Integer sentimentColorWithAlpha) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(SENTIMENT_POSITIVE_COLOR_WTIH_ALPHA, sentimentColorWithAlpha);
        editor.apply();
    }
    /**
     * The hex string form is stored under its own key, separately from the int colour; no setter
     * derives one from the other, so both must be written to keep them consistent.
     */
    public static String getSentimentPositiveColorHexString() {
        return getSharedPrefs().getString(SENTIMENT_POSITIVE_COLOR_HEX_STRING, Constants.DEFAUL_SENTIMENT_POSITIVE_COLOR_HEX_STRING);
    }
    public static void setSentimentPositiveColorHexString(String sentimentColor) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(SENTIMENT_POSITIVE_COLOR_HEX_STRING, sentimentColor);
        editor.apply();
    }
    public static Integer getSentimentNegativeColor() {
        return getSharedPrefs().getInt(SENTIMENT_NEGATIVE_COLOR, Constants.DEFAUL_SENTIMENT_NEGATIVE_COLOR);
    }
    public static void setSentimentNegativeColor(Integer sentimentColor) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(SENTIMENT_NEGATIVE_COLOR, sentimentColor);
        editor.apply();
    }
    public static Integer getSentimentNegativeColorWithAlpha() {
        return getSharedPrefs().getInt(SENTIMENT_NEGATIVE_COLOR_WTIH_ALPHA, Constants.DEFAUL_SENTIMENT_NEGATIVE_COLOR_WITH_ALPHA);
    }
    public static void setSentimentNegativeColorWithAlpha(Integer sentimentColorWithAlpha) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(SENTIMENT_NEGATIVE_COLOR_WTIH_ALPHA, sentimentColorWithAlpha);
        editor.apply();
    }
    public static Integer getSentimentNeutralColor() {
        return getSharedPrefs().getInt(SENTIMENT_NEUTRAL_COLOR, Constants.DEFAUL_SENTIMENT_NEUTRAL_COLOR);
    }
    public static void setSentimentNeutralColor(Integer sentimentColor) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(SENTIMENT_NEUTRAL_COLOR, sentimentColor);
        editor.apply();
    }
    public static String getSentimentNeutralColorHexString() {
        return getSharedPrefs().getString(SENTIMENT_NEUTRAL_COLOR_HEX_STRING, Constants.DEFAUL_SENTIMENT_NEUTRAL_COLOR_HEX_STRING);
    }
    public static void setSentimentNeutralColorHexString(String sentimentColor) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(SENTIMENT_NEUTRAL_COLOR_HEX_STRING, sentimentColor);
        editor.apply();
    }

    /**
     * Returns 0 when no user id has been saved.
     */
    public static Long getUserId() {
        return getSharedPrefs().getLong(USER_ID, 0);
    }
    public static void setUserId(Long userId)
    {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putLong(USER_ID, userId);
        editor.apply();
    }

    /**
     * Reads the company id whether it was saved as a String or as a long. The raw value's type is
     * checked first because getString and getLong throw ClassCastException when the stored type
     * differs.
     */
    public static String getCompanyId() {
        SharedPreferences userPrefs = getSharedPrefs();
        String val;
        if (userPrefs.getAll().get(COMPANY_ID) instanceof String) {
            val = userPrefs.getString(COMPANY_ID, "");
        } else {
            // Non-String path: a stored long 42 becomes "42", and when the key is absent the
            // default gives "0", so this method never returns null for a missing id.
            val = "" + userPrefs.getLong(COMPANY_ID, 0);
        }
        return val;
    }
    /**
     * Always writes a String, so after this call getCompanyId takes the String branch.
     */
    public static void setCompanyId(String companyId)
    {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(COMPANY_ID, companyId);
        editor.apply();
    }
    /**
     * Held only in this static field and never written to preferences: null until setCompany is
     * called and lost when the process ends.
     */
    private static Company company;
    public static void setCompany(Company currentCompany){
        company = currentCompany;
    }
    public static Company getCompany(){
        return company;
    }

    /**
     * Returns 0 when no session id has been saved.
     */
    public static Long getSessionId() {
        return getSharedPrefs().getLong(SESSION_ID, 0);
    }
    public static void setSessionId(Long sessionId)
    {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putLong(SESSION_ID, sessionId);
        editor.apply();
    }

    /**
     * When BeemApplication.Dev is true a fixed id is returned and any stored device id is ignored;
     * otherwise null means none has been saved.
     */
    public static String getDeviceId() {
        if (BeemApplication.Dev)
            return "SIMULATOR_DEVICE_ID";
        return getSharedPrefs().getString(DEVICE_ID, null);
    }
    public static void setDeviceId(String deviceId)
    {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(DEVICE_ID, deviceId);
        editor.apply();
    }

    public static String getUserEmail() {
        return getSharedPrefs().getString(USER_EMAIL, null);
    }
    public static void setUserEmail(String userEmail)
    {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(USER_EMAIL, userEmail);
        editor.apply();
    }

    /**
     * The key is a bare literal rather than a constant, so the getter and setter must keep the
     * same spelling.
     */
    public static boolean isHotlogin() {
        return getSharedPrefs().getBoolean("is_hotlogin", false);
    }

    public static void setIsHotlogin(boolean isHotLogin) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putBoolean("is_hotlogin", isHotLogin);
        editor.apply();
    }



    public static String getLogoImageUrl() {
        return getSharedPrefs().getString(LOGO_IMAGE_URL, null);
    }
    public static void setLogoImageUrl(String logoImageUrl)
    {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(LOGO_IMAGE_URL, logoImageUrl);
        editor.apply();
    }

    /**
     * Name of the single preferences file behind every getter and setter here; the hidden-group
     * flags use separate files.
     */
    public static final String BEEM_PREF_NAME = "Beem";
    /**
     * Looks the file up on each call rather than keeping a reference; throws NullPointerException
     * if ApplicationContext has not been set.
     */
    private static SharedPreferences getSharedPrefs() {
        return ApplicationContext.getSharedPreferences(BEEM_PREF_NAME, Context.MODE_PRIVATE);
    }
    /**
     * Must be assigned before the first accessor runs; every preference lookup in this class,
     * including the hidden-group files, goes through it.
     */
    public static Context ApplicationContext;


    /**
     * Keys for the stored app version and registration id; the version reads as 0 and the id as
     * null until set.
     */
    private static final String PROPERTY_APP_VERSION = "AppVersion";
    private static final String PROPERTY_REG_ID = "RegistrationId";
    public static Integer getAppVersion() {
        return getSharedPrefs().getInt(PROPERTY_APP_VERSION, 0);
    }
    public static void setAppVersion(Integer appVersion)
    {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }
    public static String getRegId() {
        return getSharedPrefs().getString(PROPERTY_REG_ID, null);
    }
    public static void setRegId(String regId)
    {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.apply();
    }

    /**
     * Keys for an OAuth token, its secret, a logged-in flag and a user name, kept as four
     * independent entries; setting one does not touch the others, so each has to be written
     * separately.
     */
    private static final String TWITTER_OAUTH_TOKEN = "TwitterOauthToken";
    private static final String TWITTER_OAUTH_SECRET = "TwitterOauthTokenSecret";
    private static final String IS_TWITTER_LOGGED_IN = "IsTwitterLoggedIn";
    private static final String TWITTER_USER_NAME = "TwitterUserName";

    public static String getTwitterOauthToken() {
        return getSharedPrefs().getString(TWITTER_OAUTH_TOKEN, null);
    }
    public static void setTwitterOauthToken(String token) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(TWITTER_OAUTH_TOKEN, token);
        editor.apply();
    }

    public static String getTwitterOauthTokenSecret() {
        return getSharedPrefs().getString(TWITTER_OAUTH_SECRET, null);
    }
    public static void setTwitterOauthTokenSecret(String tokenSecret) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(TWITTER_OAUTH_SECRET, tokenSecret);
        editor.apply();
    }

    /**
     * Returns false, never null, when the flag is unset, even though the return type is Boolean.
     */
    public static Boolean isTwitterLoggedIn() {
        return getSharedPrefs().getBoolean(IS_TWITTER_LOGGED_IN, false);
    }
    public static void setTwitterLoggedIn(Boolean twitterLoggedIn) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putBoolean(IS_TWITTER_LOGGED_IN, twitterLoggedIn);
        editor.apply();
    }

    public static String getTwitterUserName() {
        return getSharedPrefs().getString(TWITTER_USER_NAME, null);
    }
    public static void setTwitterUserName(String userName) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(TWITTER_USER_NAME, userName);
        editor.apply();
    }


    private static final String CHATTER_REFRESH_TOKEN = "ChatterRefreshToken";
    public static String getChatterRefreshToken() {
        return getSharedPrefs().getString(CHATTER_REFRESH_TOKEN, null);
    }
    public static void setChatterRefreshToken(String chatterRefreshToken) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(CHATTER_REFRESH_TOKEN, chatterRefreshToken);
        editor.apply();
    }

    /**
     * Keys named CAT, YAT and CAT_ID are used as they stand; each of their getters, like the base
     * URL getters, returns null until its setter has run.
     */
    private static final String CAT ="CAT";
    public static void setCAT(String cat) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(CAT, cat);
        editor.apply();
    }
    public static String getCAT(){
        return getSharedPrefs().getString(CAT, null);
    }

    private static final String CHATTER_BASE_URL = "chatterBaseUrl";
    public static void setChatterBaseUrl(String baseUrl) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(CHATTER_BASE_URL, baseUrl);
        editor.apply();
    }
    public static String getChatterBaseUrl(){
        return getSharedPrefs().getString(CHATTER_BASE_URL, null);
    }

    private static final String YAT ="YAT";
    public static void setYAT(String yat) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(YAT, yat);
        editor.apply();
    }
    public static String getYAT(){
        return getSharedPrefs().getString(YAT, null);
    }

    private static final String YAMMER_BASE_URL = "yammerBaseUrl";
    public static void setYammerBaseUrl(String baseUrl) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(YAMMER_BASE_URL, baseUrl);
        editor.apply();
    }
    public static String getYammerBaseUrl(){
        return getSharedPrefs().getString(YAMMER_BASE_URL, null);
    }

    private static final String CAT_ID ="CAT_ID";
    public static void setCatId(String catId) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putString(CAT_ID, catId);
        editor.apply();
    }
    public static String getCatId(){
        return getSharedPrefs().getString(CAT_ID, null);
    }


    // hidden groups

    private static Integer m_visibleGroupCount;

    /**
     * Fills the cached count lazily from loadListOfHiddenGroups. A cached 0 is treated like null,
     * so when no group is visible, every call re-reads the per-company file and resets each
     * category's hidden flag.
     */
    public static Integer getVisibleGroupCount()
    {
        if (m_visibleGroupCount == null || m_visibleGroupCount == 0)
            loadListOfHiddenGroups();
        return m_visibleGroupCount;
    }

    /**
     * Applies the saved hidden flags to the logged-in company's current categories and counts the
     * visible ones. Requires AppCache login data with a company id and a non-null category array;
     * a null array throws NullPointerException in the for-each.
     */
    public static void loadListOfHiddenGroups()
    {
        String companyId = AppCache.getInstance().getLoginData().getCompany_id();
        Category[] groups = AppCache.getInstance().getLoginData().getCurrentCategories();
        int count = 0;
        // Flags live in one file per company, "hid_groups_" followed by the company id, so
        // switching company reads a different set of flags.
        SharedPreferences userPrefs =  ApplicationContext.getSharedPreferences("hid_groups_" + companyId, Context.MODE_PRIVATE);
        for (Category c : groups)
        {
            // A Beem category with core equal to 1 is forced visible and counted regardless of any
            // stored flag.
            if(c.getExternalSystem() == ExternalSystem.Beem && c.core == 1) {
                c.setHidden(false);
                count++;
            } else {
                // The key is the external system's string form, a colon and the category id, and a
                // missing key reads as false, so groups default to visible. Example: one Beem core
                // category, one stored as hidden and one with no entry give a count of 2.
                if (userPrefs.getBoolean(c.getExternalSystem() + ":" + c.getCategory_id(), false)) {
                    c.setHidden(true);
                } else {
                    c.setHidden(false);
                    count++;
                }
            }
        }
        // Replaces the cached count that getVisibleGroupCount returns.
        m_visibleGroupCount = count;
    }

    /**
     * Writes the categories' current hidden flags back to the company's file and recounts visible
     * groups from those in-memory categories, so it reflects whatever setHidden values they hold
     * at call time.
     */
    public static void saveListOfHiddenGroups()
    {
        String companyId = AppCache.getInstance().getLoginData().getCompany_id();
        Category[] groups = AppCache.getInstance().getLoginData().getCurrentCategories();
        int count = 0;
        SharedPreferences userPrefs =  ApplicationContext.getSharedPreferences("hid_groups_" + companyId, Context.MODE_PRIVATE);
        SharedPreferences.Editor userPrefsEditor =  userPrefs.edit();
        // Clearing first drops keys of groups that are no longer hidden; without it a group
        // un-hidden since the last save would load as hidden again.
        userPrefsEditor.clear();
        for (Category c : groups)
        {
            // Only hidden groups get a key; visible ones are left absent, which
            // loadListOfHiddenGroups reads as false. Core Beem categories get no special case
            // here, but loading ignores their flag.
            if (c.getHidden())
            {
                userPrefsEditor.putBoolean(c.getExternalSystem() + ":" + c.getCategory_id(), true);
            } else {
                count++;
            }
        }
        // One apply commits the clear and all puts together, after which the cached count is
        // replaced with the visible total.
        userPrefsEditor.apply();
        m_visibleGroupCount = count;
    }

}
