/*
 * Shows a row of share buttons for one post: three post through a SocialAuthAdapter to Twitter,
 * Facebook and LinkedIn, and a fourth hands the post's link to the system share chooser. Tapping a
 * network button swaps it for a spinner and starts authorization. On success, ResponseListener
 * posts a status built from the current post, and MessageListener, on a 2xx result, starts a
 * background lookup of the user's follower or connection count. That count goes to sharedTo, which
 * restores the buttons and reports the share to the app's server when the host is an
 * AbstractActivity. setPost must run before any share, since the message, link and article id all
 * come from m_post.
 */
package com.daldanix.core.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.model.darkside.ArticleContent;

import java.util.Map;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;
import org.brickred.socialauth.util.Response;
import org.json.JSONArray;
import org.json.JSONObject;

public class SharesView extends LinearLayout {

    // UI

    Button m_linkedin; ProgressBar m_linkedinSpinner;
    /**
     * Each network button is paired with a spinner of the same size and logo, and only one of the
     * pair is shown at a time. The tap listeners swap them, and hideSpinners swaps them back.
     */
    Button m_twitter; ProgressBar m_twitterSpinner ;
    Button m_facebook; ProgressBar m_facebookSpinner;
    /**
     * The generic share button has no spinner because it opens the chooser at once and waits on
     * nothing.
     */
    Button m_other;

    /**
     * Restores all three buttons and hides all three spinners, not only the one that was tapped.
     * It is called from SocialAuth callbacks and from fetchReachOn's worker threads, so the view
     * changes are posted with runOnUiThread. If the view's context is not an Activity, nothing is
     * reset and the spinners stay visible.
     */
    void hideSpinners() {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = ((Activity)context);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_twitterSpinner.setVisibility(View.GONE);
                    m_facebookSpinner.setVisibility(View.GONE);
                    m_linkedinSpinner.setVisibility(View.GONE);
                    m_twitter.setVisibility(View.VISIBLE);
                    m_facebook.setVisibility(View.VISIBLE);
                    m_linkedin.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Hiding the button before authorizing means it cannot be tapped again while this attempt
     * runs. The spinner stays until a listener calls hideSpinners.
     */
    View.OnClickListener onTapTwitter = new OnClickListener() {
        @Override
        public void onClick(View view) {
            m_twitter.setVisibility(View.GONE);
            m_twitterSpinner.setVisibility(View.VISIBLE);
            // The outcome of authorize arrives in the ResponseListener given to the adapter in
            // prime.
            adapter.authorize(getContext(), SocialAuthAdapter.Provider.TWITTER);
        }
    };

    View.OnClickListener onTapFacebook = new OnClickListener() {
        @Override
        public void onClick(View view) {
            m_facebook.setVisibility(View.GONE);
            m_facebookSpinner.setVisibility(View.VISIBLE);
            adapter.authorize(getContext(), SocialAuthAdapter.Provider.FACEBOOK);
        }
    };

    View.OnClickListener onTapLinkedin = new OnClickListener() {
        @Override
        public void onClick(View view) {
            m_linkedin.setVisibility(View.GONE);
            m_linkedinSpinner.setVisibility(View.VISIBLE);
            adapter.authorize(getContext(), SocialAuthAdapter.Provider.LINKEDIN);
        }
    };

    /**
     * Shares through any app that accepts plain text, with no SocialAuth call and no reach report.
     * The link prefers the "source" entry of the post's share URLs and falls back to the post's
     * own link. With no post, or no link from either source, the tap does nothing.
     */
    View.OnClickListener onTapOther = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (m_post == null) {
                return;
            }

            Map<String, String> shareUrls = m_post.getShare_urls();

            String link = null;
            if (shareUrls != null) {
                link = shareUrls.get("source");
            }

            if (link == null) {
                link = m_post.getLink();
            }

            if (link == null) {
                return;
            }

            String title = m_post.getHeading();

            // Both strings take the post heading as their format argument. The link is appended
            // straight after the body, so any separator before the link has to come from the body
            // resource.
            String subject = getContext().getString(R.string.share_other_subject, title);
            String body = getContext().getString(R.string.share_other_body, title);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, subject);
            share.putExtra(Intent.EXTRA_TEXT, body + link);

            getContext().startActivity(Intent.createChooser(share, getContext().getString(R.string.app_name)));

        }
    };

    /**
     * Both constructors build the children in prime, so an inflated view and one built in code end
     * up the same.
     */
    public SharesView(Context context, AttributeSet set) {
        super(context, set);
        prime();
    }

    public SharesView(Context context) {
        super(context);
        prime();
    }

    // MODEL

    /**
     * The currently selected post.
     */
    ArticleContent m_post;

    /**
     * Created once in prime. It is shared by the tap listeners, the status update in
     * ResponseListener and the reach lookups in fetchReachOn.
     */
    SocialAuthAdapter adapter;

    /**
     * Looks up how many people a post reached on the given network and passes the count to
     * sharedTo with a two-letter network code: tw, fb or li. Each request runs on a new thread
     * because adapter.api returns its Response synchronously. A non-200 status or any exception (a
     * parse error, a missing field or a null profile) ends the thread with no report. Provider
     * names other than the three shown are ignored, compared case-insensitively.
     */
    void fetchReachOn(final String provider) {

        // Read once on the calling thread and shared with the worker. The Twitter lookup uses its
        // display name, and the LinkedIn lookup uses its validated id.
        final Profile profile = adapter.getUserProfile();

        if (provider.equalsIgnoreCase("twitter")) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        Response response = adapter.api("https://api.twitter.com/1.1/users/lookup.json?screen_name="
                                        + profile.getDisplayName(),
                                "GET", null, null, null);

                        if (response.getStatus() == 200) {
                            String data = response.getResponseBodyAsString("UTF-8");
                            JSONArray users = new JSONArray(data);
                            // users/lookup returns an array, and only the first entry's
                            // followers_count is used, as text. For example, a count of 1520 is
                            // passed on as "1520".
                            String reach = users.getJSONObject(0).get("followers_count").toString();
                            sharedTo(reach, "tw");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } else if (provider.equalsIgnoreCase("facebook")) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Response response = adapter.api("https://graph.facebook.com/v2.2/me/friends", "GET", null, null, null);
                        if (response.getStatus() == 200) {
                            String data = response.getResponseBodyAsString("UTF-8");
                            JSONObject jsonObject = new JSONObject(data);
                            // The reach is the total_count field of the friends summary, not the
                            // number of entries returned.
                            String reach = jsonObject.getJSONObject("summary").get("total_count").toString();
                            sharedTo(reach, "fb");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        } else if (provider.equalsIgnoreCase("linkedin")) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        String data;
                        int result_code;
                        String reach = "0";

                        Response response =
                                adapter.api("http://api.linkedin.com/v1/people/id=" + profile.getValidatedId() +
                                        ":(num-connections,num-connections-capped)?format=json",
                                        "GET", null, null, null);

                        result_code = response.getStatus();
                        data = response.getResponseBodyAsString("UTF-8");

                        if (result_code == 200) {
                            JSONObject jsonObject = new JSONObject(data);
                            // numConnections from the JSON body becomes the reach. On any other
                            // status, nothing is sent to sharedTo.
                            reach = jsonObject.get("numConnections").toString();
                            sharedTo(reach, "li");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

    }

    // CONTROL

    private void prime() {

        // Half-transparent white background behind the logos.
        setBackgroundColor(0x80FFFFFF);

        // Sizes are given in dp and converted to pixels. On a density 2.0 screen, each button is
        // 96 px square with 24 px margins on every side.
        float scale = getResources().getDisplayMetrics().density;
        int dimension = (int)(48 * scale);
        int padding = (int)(12 * scale);

        // One LayoutParams object is shared by all seven children, so changing it later would
        // resize every one of them.
        LayoutParams params = new LayoutParams(dimension, dimension);
        params.setMargins(padding, padding, padding, padding);

        // Twitter
        m_twitter = new Button(getContext());
        m_twitter.setLayoutParams(params);
        m_twitter.setBackgroundColor(Color.TRANSPARENT);
        m_twitter.setBackgroundResource(R.drawable.share_logo_twitter);
        m_twitter.setOnClickListener(onTapTwitter);
        addView(m_twitter);
        m_twitterSpinner = new ProgressBar(getContext());
        m_twitterSpinner.setLayoutParams(params);
        // The spinner sits over the same logo, so the network stays recognisable while it works.
        m_twitterSpinner.setBackgroundResource(R.drawable.share_logo_twitter);
        m_twitterSpinner.setVisibility(View.GONE);
        addView(m_twitterSpinner);

        // Facebook
        m_facebook = new Button(getContext());
        m_facebook.setLayoutParams(params);
        m_facebook.setBackgroundColor(Color.TRANSPARENT);
        m_facebook.setBackgroundResource(R.drawable.share_logo_facebook);
        m_facebook.setOnClickListener(onTapFacebook);
        addView(m_facebook);
        m_facebookSpinner = new ProgressBar(getContext());
        m_facebookSpinner.setLayoutParams(params);
        m_facebookSpinner.setBackgroundResource(R.drawable.share_logo_facebook);
        m_facebookSpinner.setVisibility(View.GONE);
        addView(m_facebookSpinner);

        // Linked In
        m_linkedin = new Button(getContext());
        m_linkedin.setLayoutParams(params);
        m_linkedin.setBackgroundColor(Color.TRANSPARENT);
        m_linkedin.setBackgroundResource(R.drawable.share_logo_linkedin);
        m_linkedin.setOnClickListener(onTapLinkedin);
        addView(m_linkedin);
        m_linkedinSpinner = new ProgressBar(getContext());
        m_linkedinSpinner.setLayoutParams(params);
        m_linkedinSpinner.setBackgroundResource(R.drawable.share_logo_linkedin);
        m_linkedinSpinner.setVisibility(View.GONE);
        addView(m_linkedinSpinner);

        // Other
        m_other = new Button(getContext());
        m_other.setLayoutParams(params);
        m_other.setBackgroundColor(Color.TRANSPARENT);
        m_other.setBackgroundResource(R.drawable.share_logo_other);
        m_other.setOnClickListener(onTapOther);
        addView(m_other);

        // Authorization results go to ResponseListener. Each provider is registered with its own
        // icon.
        adapter = new SocialAuthAdapter(new ResponseListener());
        adapter.addProvider(SocialAuthAdapter.Provider.TWITTER, R.drawable.twitter);
        adapter.addProvider(SocialAuthAdapter.Provider.FACEBOOK, R.drawable.facebook);
        adapter.addProvider(SocialAuthAdapter.Provider.LINKEDIN, R.drawable.linkedin);

        // Callback URLs are set only for Twitter and LinkedIn, and none is set for Facebook.
        adapter.addCallBack(SocialAuthAdapter.Provider.TWITTER, "http://app.example");
        adapter.addCallBack(SocialAuthAdapter.Provider.LINKEDIN, "http://www.app.example");

    }

    /**
     * Sets the currently selected post
     */
    public void setPost(ArticleContent post) {
        m_post = post;
        // && binds tighter than ||, so the row is hidden when the post has neither share URLs nor
        // a link, or when it cannot be shared publicly. post must not be null.
        if (m_post.getShare_urls() == null && m_post.getLink() == null || !m_post.getCan_share_to_public()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /*
        The message we post back
     */

    String getMessageForProvider(String provider) {
        // Fills the share_title_link format with the heading and the post's provider-specific
        // share link. m_post must already be set.
        return getContext().getString(R.string.share_title_link, m_post.getHeading(), m_post.getShareLink(provider));
    }

    // Data

    private final class ResponseListener implements DialogListener {

        /**
         * After authorization, posts the message for the provider named in the result Bundle. The
         * spinner stays up until MessageListener reports.
         */
        @Override
        public void onComplete(Bundle values) {
            String provider = values.getString("provider");
            adapter.updateStatus(getMessageForProvider(provider), new MessageListener(), false);
        }

        /**
         * Back, cancel and error only restore the buttons, and nothing is posted.
         */
        @Override
        public void onBack() {
            hideSpinners();
        }

        @Override
        public void onCancel() {
            hideSpinners();
        }

        @Override
        public void onError(SocialAuthError error) {
            hideSpinners();
        }
    }

    private final class MessageListener implements SocialAuthListener<Integer> {

        @Override
        public void onExecute(String provider, Integer t) {

            // 200, 201 and 204 all count as posted. In that case the reach lookup starts and a
            // toast names the provider; any other status shows the failure toast instead.
            Integer status = t.intValue();
            if (status == 200 || status == 201 || status == 204) {
                fetchReachOn(provider);
                Toast.makeText(getContext(), getContext().getString(R.string.messaged_on_x, provider), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.messaged_not_on, provider), Toast.LENGTH_LONG).show();
            }

            // Buttons are restored whatever the status, so they come back before the reach lookup
            // finishes.
            hideSpinners();

        }

        @Override
        public void onError(SocialAuthError e) {
            hideSpinners();
        }
    }

    /**
     * Runs on a fetchReachOn worker thread, and hideSpinners posts its own UI work. The share is
     * sent to the app server only when the context is an AbstractActivity, with the network code,
     * the reach string and the current post's article id. Only a successful report is logged.
     */
    private void sharedTo(String reach, String network) {
        hideSpinners();
        Log.i("woop", "Message posted on " + network + " to " + reach);
        if (getContext() instanceof AbstractActivity) {
            AbstractActivity activity = ((AbstractActivity)getContext());
            activity.getBeemServerApi().sharedArticle(network, reach, m_post.getArticle_id(), new ReturnBlock() {
                @Override
                public void success(Object object) {
                    Log.i("woop", "Share recorded for " + network + " to " + reach);
                }
            });
        }
    }
}
