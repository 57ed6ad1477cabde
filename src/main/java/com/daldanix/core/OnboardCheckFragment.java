/*
 * An onboarding page that waits for the user to confirm their email by running LoginTask again and
 * again until the result says the user is authenticated, then moves the host to page 2 with the
 * full or the lite page. checkLogin starts an attempt and sets checking, and the results arrive in
 * onTaskOk. A result that is not yet authenticated shows the email-sent text and posts a retry on
 * a Handler. stopLogin, called on hide and on pause, clears checking and cancels that retry;
 * onResume and onShown start checking again.
 */
package com.daldanix.core;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldanix.beem.R;
import com.daldanix.beem.asynch.tasks.LoginTask;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.settings.AppSettings;

public class OnboardCheckFragment extends OnboardActivity.OnboardPageAdapter.OnboardPageFragment {

    ViewGroup root;

    TextView titleLabel;
    TextView quoteLabel;
    TextView infoLabel;

    /**
     * Returned by getPageCount: 2 until a login result comes back authenticated, then 3.
     */
    int pageCount;
    Handler handler;
    Runnable checkAgain;
    /**
     * Set in onPause so that onResume restarts checking only after a real pause.
     */
    boolean paused;
    /** Set by checkLogin, cleared by stopLogin: a late result then schedules no retry. */
    boolean checking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.activity_onboard_check, container, false);

        // Reset to 2 each time the view is created.
        this.pageCount = 2;

        findViews();
        setupViews();

        return root;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stopping before the pause means no retry fires while the user is in another app.
        stopLogin();
        paused = true;
    }

    /**
     * Back from the email's link in another app: the shown page checks again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // getUserVisibleHint limits the restart to the page currently in view; a hidden page
        // starts again through onShown.
        if (paused && getUserVisibleHint()) {
            paused = false;
            checkLogin();
        }
    }

    private void findViews() {
        final OnboardActivity context = (OnboardActivity) getContext();
        this.titleLabel = (TextView) context.findViewByString("label_title", root);
        this.quoteLabel = (TextView) context.findViewByString("label_quote", root);
        this.infoLabel = (TextView) root.findViewById(R.id.label_info);
    }

    private void setupViews() {
        Typeface font = BeemFont.HelveticaNeueTypeface();
        if (titleLabel != null) {
            titleLabel.setTypeface(font);
        }
        if (quoteLabel != null) {
            quoteLabel.setTypeface(font);
        }

        infoLabel.setTypeface(font);
    }


    /**
     * Runs LoginTask only when the stored email is non-empty and valid; otherwise it shows the
     * error text and leaves checking unchanged, so no retry chain starts.
     */
    private void checkLogin() {
        final String email = AppSettings.getUserEmail();

        if (email != null && email.length() > 0 && OnboardEmailFragment.isEmailValid(email)) {
            checking = true;
            infoLabel.setText(R.string.onboard_info_check);
            infoLabel.setGravity(Gravity.CENTER);
            LoginTask.Execute((OnboardActivity) getContext());
        }
        else {
            infoLabel.setText(R.string.onboard_info_error);
            infoLabel.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Clears the label and cancels any pending retry; checking is cleared first, so a result that
     * arrives afterwards schedules nothing.
     */
    private void stopLogin() {
        checking = false;
        infoLabel.setText("");
        if (handler != null) {
            handler.removeCallbacks(checkAgain);
            handler = null;
        }
        checkAgain = null;
    }


    @Override
    void onShown() {
        checkLogin();
    }

    @Override
    void onHide() {
        stopLogin();
    }

    @Override
    int getPageCount() {
        return this.pageCount;
    }


    @Override
    public void onTaskOk(Object data) {
        // Results that are not LoginData are ignored.
        if (data instanceof LoginData) {
            final OnboardActivity context = (OnboardActivity) getContext();
            if (context == null) {
                // fragment is no longer attached
                return;
            }
            LoginData logindata = (LoginData) data;
            if (logindata.getUser_auth()) {
                // we're in, move to user first page
                this.pageCount = 3;
                // Full accounts call setPage(2) alone; every other account type passes a new
                // OnboardAuthedLiteActivity as the page.
                if (logindata.getUser_type() == LoginData.AccountType.AccountType_Full)
                    context.setPage(2);
                else
                    context.setPage(2, new OnboardAuthedLiteActivity());
            }
            else if (checking) {
                // not auth yet, display message and schedule another login task; a page paused or
                // hidden meanwhile checks again when resumed or shown
                final String email = AppSettings.getUserEmail();
                String txt = context.getResources().getString(R.string.onboard_info_emailsent);
                // The "[email]" placeholder in the resource text is replaced with the stored
                // email.
                txt = txt.replace("[email]", email);
                infoLabel.setText(txt);
                if (handler != null) handler.removeCallbacks(checkAgain);
                checkAgain = new Runnable() {
                    @Override
                    public void run() {
                        infoLabel.setText(R.string.onboard_info_check);
                        infoLabel.setGravity(Gravity.CENTER);
                        // checking is still true from the earlier checkLogin, so a failed retry
                        // schedules the next one, giving a check every 10 seconds until the result
                        // is authenticated or stopLogin runs.
                        LoginTask.Execute((OnboardActivity) getContext());
                    }
                };
                // The retry fires after 10000 ms (10 seconds), and stopLogin cancels it. Each
                // failed check cancels a retry still pending and replaces the handler with a new one.
                this.handler = new Handler();
                this.handler.postDelayed(checkAgain, 10000);
            }
        }
    }


}
