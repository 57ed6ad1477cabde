/*
 * A short onboarding page for accounts that are not full accounts: it shows a welcome text built
 * from the app and company names and one go button, which closes onboarding and opens
 * SliderWrapperActivity. The title, subtitle and go button are looked up by id and used without
 * checks, while the views looked up by name through the host may be absent, so each of those is
 * null-checked. The click handler is attached once when the view is created, and the colours and
 * the ready text are applied each time the page is shown.
 */
package com.daldanix.core;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldanix.beem.R;
import com.daldanix.beem.SliderWrapperActivity;
import com.daldanix.beem.model.darkside.Company;
import com.daldanix.beem.settings.AppSettings;

public class OnboardAuthedLiteActivity extends OnboardActivity.OnboardPageAdapter.OnboardPageFragment implements View.OnClickListener {

    OnboardActivity context;

    ViewGroup root;

    TextView title_label;
    TextView subtitle_label;
    TextView mugshot_name_label;
    TextView mugshot_quote_label;
    TextView ready_label;
    TextView go_button;
    View hr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (OnboardActivity) getContext();

        root = (ViewGroup) inflater.inflate(R.layout.activity_onboard_authedlite, container, false);

        findViews();
        setupViews();
        setupHandlers();
        return root;
    }


    private void findViews() {
        this.go_button = (TextView) root.findViewById(R.id.go_button);
        // findViewByString looks these up by name inside root; they can come back null, which is
        // why setupViews, setupColor and onShown check them.
        this.hr = context.findViewByString("hr", root);
        this.mugshot_name_label = (TextView) context.findViewByString("mugshot_name_label", root);
        this.mugshot_quote_label = (TextView) context.findViewByString("mugshot_quote_label", root);
        this.title_label = (TextView) root.findViewById(R.id.title_label);
        this.subtitle_label = (TextView) root.findViewById(R.id.subtitle_label);
        this.ready_label = (TextView) context.findViewByString("ready_label", root);
    }

    /**
     * Called from onShown, so each showing picks up the current positive sentiment colour.
     */
    private void setupColor() {
        final int positive = AppSettings.getSentimentPositiveColor();
        if (go_button != null) {
            go_button.setBackgroundColor(positive);
        }
        if (hr != null) {
            hr.setBackgroundColor(positive);
        }
    }

    private void setupViews() {
        Typeface typeface = BeemFont.HelveticaNeueTypeface();

        if (mugshot_name_label != null) {
            mugshot_name_label.setTypeface(typeface);
        }
        if (mugshot_quote_label != null) {
            mugshot_quote_label.setTypeface(typeface);
        }
        title_label.setTypeface(typeface);
        subtitle_label.setTypeface(typeface);
        if (ready_label != null) {
            ready_label.setTypeface(typeface);
        }
    }

    private void setupHandlers() {
        // Attached once here; onHide does nothing, so the handler stays in place while the page is
        // hidden.
        go_button.setOnClickListener(this);
    }



    @Override
    void onShown() {
        setupColor();

        if (ready_label != null) {
            Company company = AppSettings.getCompany();
            if (company != null) {
                String appName = getString(R.string.app_name);
                // The app name and the company name are each passed twice to the format string.
                // Without a stored company the ready label keeps the text it already has.
                String msg = getString(R.string.onboard_authed_guest, appName, appName, company.getCompany_name(), company.getCompany_name());
                ready_label.setText(msg);
            }
        }
    }

    @Override
    void onHide() {}

    @Override
    int getPageCount() {
        // The same count OnboardCheckFragment reports after a successful login.
        return 3;
    }


    @Override
    public void onClick(View view) {
        if (view == go_button) {
            onClickGo();
        }
    }

    /**
     * Leaves onboarding in the same way as skip on the full page.
     */
    private void onClickGo() {
        context.finish();
        startActivity(new Intent(context, SliderWrapperActivity.class));
    }

}
