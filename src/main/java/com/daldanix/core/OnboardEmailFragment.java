/*
 * Runs the email page of the onboarding pager, which offers four ways in. A typed email advances
 * to a check page. Skip clears the stored email and runs the login task. The hot-login button
 * opens a code page. The OAuth flow runs inside an embedded WebView: the page clears the WebView's
 * cache and cookies, loads the authorisation page and catches the app redirect in its client. The
 * redirect code is traded for tokens through the server API, the tokens are stored in shared
 * preferences, and the same login task then runs. Login results reach onTaskOk, which ends
 * onboarding and opens the slider screen. The static hotlogin flag and the email text decide what
 * getPageCount reports to the pager.
 */
package com.daldanix.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.ArticleRelatedLinkViewActivity;
import com.daldanix.beem.BeemApplication;
import com.daldanix.beem.R;
import com.daldanix.beem.SliderWrapperActivity;
import com.daldanix.beem.asynch.tasks.LoginTask;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.settings.AppSettings;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Views are looked up once in onCreateView. Those found through findViewByString can be null when
 * the layout lacks that name, which is why most later uses check them first.
 */
public class OnboardEmailFragment extends OnboardActivity.OnboardPageAdapter.OnboardPageFragment {

    /***********************************************************************************************
     * INSTANCE OBJECTS
     **********************************************************************************************/
    TextView label_title, label_quote, label_info, start_button, skip_button, hotlogin_button, oauth_button, input_email;
    ProgressDialog pd;
    ViewPager pager;
    OnboardActivity context;
    WebView nissanOAuthWebview;
    ViewGroup root;

    /**
     * Static, so it outlives any one fragment instance. It is reset to false whenever the view is
     * created and set to true by the hot-login button. getPageCount reads it to allow a second
     * page even when no valid email has been typed.
     */
    public static boolean hotlogin = false;

    /***********************************************************************************************
     * ONCREATE
     **********************************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Crashlytics
        if (BeemApplication.Live) Crashlytics.log("OnboardEmailActivity Started");

        //Context
        this.context = (OnboardActivity)getContext();
        // The pager belongs to the hosting activity's layout, so it is looked up there rather than
        // in this fragment's root.
        this.pager = (ViewPager)this.context.findViewById(R.id.pager);

        // Setup content view
        root = (ViewGroup)inflater.inflate(R.layout.activity_onboard_email, container, false);

        //Content
        this.label_title = (TextView) root.findViewById(R.id.label_title);
        // findViewByString resolves a view by its resource name inside root, so these results may
        // be null.
        this.label_quote = (TextView)this.context.findViewByString("label_quote", root);
        this.input_email = (TextView)this.context.findViewByString("input_email", root);
        this.label_info = (TextView) root.findViewById(R.id.label_info);
        this.start_button = (TextView)this.context.findViewByString("start_button", root);
        this.skip_button = (TextView) root.findViewById(R.id.skip_button);
        this.hotlogin_button = (TextView) root.findViewById(R.id.hotlogin_button);
        this.oauth_button = (TextView)this.context.findViewByString("oauth_button", root);
        nissanOAuthWebview = (WebView) this.context.findViewByString("onboard_oauth_webview", root);
        final View web_spinner = this.context.findViewByString("web_spinner", root);
        final View backView = this.context.findViewByString("back_view", root);
        // The hot-login button is shown only when the variant flag is true; otherwise it keeps the
        // visibility set in the layout.
        if(getResources().getBoolean(R.bool.variant_enable_hotlogin))
        {
            hotlogin_button.setVisibility(View.VISIBLE);
        }
        // Cleared here so a hot-login choice from an earlier view does not keep the page count at
        // 2.
        OnboardEmailFragment.hotlogin = false;

        //Typeface
        Typeface font = BeemFont.HelveticaNeueLightTypeface();
        if (this.label_title != null) this.label_title.setTypeface(font);
        if (this.label_quote != null) this.label_quote.setTypeface(font);
        this.label_info.setTypeface(font);
        if (this.input_email != null) this.input_email.setTypeface(font);

        //Colour
        final Integer colorAccent = AppSettings.getSentimentPositiveColor();
        if (this.start_button != null) this.start_button.setBackgroundColor(colorAccent);
        if (this.skip_button != null) this.skip_button.setBackgroundColor(colorAccent);
        if (this.hotlogin_button != null) this.hotlogin_button.setBackgroundColor(colorAccent);

        //Legalese
        String label_info_text = this.label_info.getText().toString();
        Spannable link_text = new SpannableString(this.label_info.getText());
        String tos_text= this.context.getString(R.string.finder_tos);
        int tos_text_pos = label_info_text.indexOf(tos_text);
        // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins the link, while
        // text inserted at its end does not.
        link_text.setSpan(new LinkStyle("http://www.vendor.example/termsandconditions.html?src=Android-ToS"), tos_text_pos, tos_text_pos + tos_text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        String pp_text = this.context.getString(R.string.finder_pp);
        int pp_text_pos = label_info_text.indexOf(pp_text);
        link_text.setSpan(new LinkStyle("http://www.vendor.example/termsandconditions.html?src=Android-PP"), pp_text_pos, pp_text_pos + pp_text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.label_info.setText(link_text);
        // Without LinkMovementMethod the ClickableSpan never receives taps. The transparent
        // highlight removes the pressed background behind the link.
        this.label_info.setMovementMethod(LinkMovementMethod.getInstance());
        this.label_info.setHighlightColor(Color.TRANSPARENT);

        this.pager.setEnabled(false);
        //Start button
        if (this.start_button != null) {
            this.start_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // The input is trimmed before validation so stray spaces do not fail it. A valid
                // address is stored and the check fragment is placed at page 1. An invalid one
                // shows the error twice: in the info label, which replaces the linked legal text,
                // and in a dialog.
                String email = input_email.getText().toString().trim();
                if (isEmailValid(email)) {
                    AppSettings.setUserEmail(email);
                    OnboardEmailFragment.this.context.setPage(1, new OnboardCheckFragment());
                } else {
                    OnboardEmailFragment.this.label_info.setText(R.string.onboard_info_error);
                    AlertDialog.Builder builder = new AlertDialog.Builder(OnboardEmailFragment.this.context);
                    builder.setMessage(R.string.onboard_info_error);
                    builder.setNeutralButton(R.string.ok, null);
                    builder.show();
                }
                }
            });
        }

        //Skip button
        if (this.skip_button != null) {
            this.skip_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping stores a null email. It then shows an indeterminate progress dialog
                    // that cannot be cancelled and runs the login task against the activity.
                    // onTaskOk hides that dialog.
                    AppSettings.setUserEmail(null);
                    OnboardEmailFragment.this.pd = ProgressDialog.show(OnboardEmailFragment.this.context, null, OnboardEmailFragment.this.context.getString(R.string.info_skipping_login), true, false);
                    LoginTask.Execute(OnboardEmailFragment.this.context);
                }
            });
        }

        //Hotlogin
        this.hotlogin_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before setPage so that getPageCount already reports 2 when the
                // pager asks.
                OnboardEmailFragment.hotlogin = true;
                OnboardEmailFragment.this.context.setPage(1, new HotloginCodeFragment());
            }
        });

        //Oauth
        if (this.oauth_button != null) {
            this.oauth_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Prepare WebView
                    nissanOAuthWebview.clearCache(true);
                    nissanOAuthWebview.clearHistory();
                    if (android.os.Build.VERSION.SDK_INT >= 22) {
                        CookieManager.getInstance().removeAllCookies(null);
                        CookieManager.getInstance().flush();
                    } else {
                        CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
                        cookieSyncMngr.startSync();
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                        cookieManager.removeSessionCookie();
                        cookieSyncMngr.stopSync();
                        cookieSyncMngr.sync();
                    }

                    //Show WebView
                    nissanOAuthWebview.setVisibility(View.VISIBLE);
                    web_spinner.setVisibility(View.VISIBLE);

                    //Go!
                    nissanOAuthWebview.getSettings().setJavaScriptEnabled(true);
                    nissanOAuthWebview.setWebViewClient(new NissanOAuthWebViewClient(web_spinner));
                    nissanOAuthWebview.loadUrl("https://login.partner.example/nidp/oauth/nam/authz?response_type=code&client_id=YOUR_CLIENT_ID&scope=beem");
                }
            });
            // The back view hides the WebView and spinner and loads a blank page to stop the
            // current one. Hiding matters because onTaskOk treats a visible WebView as an OAuth
            // login in progress.
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nissanOAuthWebview.setVisibility(View.GONE);
                    web_spinner.setVisibility(View.GONE);
                    nissanOAuthWebview.loadUrl("about:blank");
                }
            });
        }

        //Prefs
        SharedPreferences prefs = getContext().getSharedPreferences("Beem", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("SEEN_TUTORIAL");
        editor.remove("ACCEPTED_TERMS");
        editor.apply();

        //Return view
        return root;
    }

    /**
     * Acts only on LoginData, and only when the account is Vanilla or the OAuth WebView is
     * visible, meaning the login came from the OAuth flow; any other result does nothing here. It
     * hides the progress dialog and stores an empty, non-null email, then finishes onboarding and
     * opens the slider. When context is not yet set, it is fetched from getContext and the call
     * repeats.
     */
    @Override
    public void onTaskOk(Object data) {

        //Crashlytics
        if (BeemApplication.Live) Crashlytics.log("OnboardEmailActivity onTaskOk");

        //Data
        if (this.context != null) {
            if (data instanceof LoginData) {
                if (((LoginData) data).accountType == LoginData.AccountType.AccountType_Vanilla || (nissanOAuthWebview != null && nissanOAuthWebview.getVisibility() == View.VISIBLE)) {
                    if (this.pd != null) this.pd.hide();
                    AppSettings.setUserEmail("");
                    this.context.finish();
                    this.startActivity(new Intent(this.context, SliderWrapperActivity.class));
                }
            }
        } else {
            this.context = (OnboardActivity)getContext();
            this.onTaskOk(data);
        }

    }

    public static boolean isEmailValid(String email) {
        return Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,63}$", Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }

    /***********************************************************************************************
     * ONSHOW
     **********************************************************************************************/
    @Override
    void onShown() {

        //Crashlytics
        if (BeemApplication.Live) Crashlytics.log("OnboardEmailActivity onShown");

    }

    /***********************************************************************************************
     * ONHIDE
     **********************************************************************************************/
    @Override
    void onHide() {

        //Crashlytics
        if (BeemApplication.Live) Crashlytics.log("OnboardEmailActivity onHide");

        //Save email (a layout without the field has none to save)
        if (this.input_email == null) return;
        // Leaving the page stores a valid trimmed email, or null otherwise, so invalid text also
        // clears any address saved earlier.
        String email = this.input_email.getText().toString().trim();
        if (isEmailValid(email)) {
            AppSettings.setUserEmail(email);
        } else {
            AppSettings.setUserEmail(null);
        }

    }

    /**
     * Reports 2 pages only when the trimmed text is a valid email or hot-login was chosen; in
     * every other case, including a missing field, it reports 1.
     */
    @Override
    int getPageCount() {
        if (this.input_email != null && this.input_email.getText() != null) {
            if (isEmailValid(this.input_email.getText().toString().trim()) || OnboardEmailFragment.hotlogin) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * On success the response is cast to a string map, and its access and refresh tokens are
     * written to shared preferences before the login task runs. The WebView is still visible at
     * that point, so onTaskOk accepts the result. On failure, a dialog's OK button finishes the
     * activity.
     */
    private void fetchNissanToken(String code) {
        try {
            context.getBeemServerApi().fetchNissanAccessToken(code, new ReturnBlock() {
                @Override
                public void success(Object data) {
                    Map<String, String> dataMap = (Map<String, String>)data;
                    String nissanAccessToken = dataMap.get("access_token");
                    String nissanRefreshToken = dataMap.get("refresh_token");

                    SharedPreferences prefs = context.getSharedPreferences("Beem", Context.MODE_PRIVATE);
                    SharedPreferences.Editor nissanPref = prefs.edit();
                    nissanPref.putString("nissan_access_token", nissanAccessToken);
                    nissanPref.putString("nissan_refresh_token", nissanRefreshToken);
                    nissanPref.apply();

                    //Login
                    LoginTask.Execute(context);
                }
                @Override
                public void failure(Error error) {
                    // Show dialog saying login failed
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Sorry. There seems to have been an error logging in. Please try again.");
                    builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.finish();
                        }
                    });
                    builder.show();
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Holds the spinner so it can be hidden once loading ends, and holds the code, which doubles
     * as a once-only guard for the redirect.
     */
    private class NissanOAuthWebViewClient extends WebViewClient {
        View m_spinner;
        String code;

        public NissanOAuthWebViewClient(View spinner) {
            m_spinner = spinner;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Every finished page hides the spinner, including the first load of the authorisation
            // page.
            m_spinner.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Intercept the app redirect and handle it as a page start
            if (url.startsWith("beem://app.redirect.url")) {
                this.onPageStarted(view, url, null);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon) {
            // Ordinary pages of the login site pass through untouched; only the app redirect is
            // processed.
            if (!url.startsWith("beem://app.redirect.url")) {
                return;
            }

            // Stop URL from being reloaded if already processed (prevents double call to endpoint)
            if (code != null)
            {
                return;
            }

            m_spinner.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(url);

            code = uri.getQueryParameter("code");

            if (code != null)
            {
                fetchNissanToken(code);
            }
        }

        private String extractValueForParam(String key, String[] params) {
            for (String p : params) {
                if (p != null && p.startsWith(key)) {
                    return p.split("=")[1];
                }
            }

            return null;
        }
    }

    /***********************************************************************************************
     * CLASS: HYPERLINK
     **********************************************************************************************/
    private class LinkStyle extends ClickableSpan {

        /*******************************************************************************************
         * INSTANCE VARIABLES
         ******************************************************************************************/
        private String url;
        /**
         * The colour is read once, when the span is built, from the onboarding sentiment colour.
         */
        int color;

        /*******************************************************************************************
         * CONSTRUCTOR
         ******************************************************************************************/
        public LinkStyle(String url) {
            this.color = AppSettings.getSentimentOnboardColor();
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // Opens the link inside the app's article link viewer, passing the address under the
            // "Url" extra.
            Intent intent = new Intent(OnboardEmailFragment.this.context, ArticleRelatedLinkViewActivity.class);
            intent.putExtra("Url", this.url);
            OnboardEmailFragment.this.context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Because super is not called, only the colour is applied and the default underline is
            // not drawn.
            ds.setColor(this.color);
        }
    }
}
