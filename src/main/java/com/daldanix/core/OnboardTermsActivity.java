/*
 * Shows the terms as a bundled PDF and requires an explicit choice. Accept writes ACCEPTED_TERMS
 * as true to shared preferences and closes the screen; Decline runs the logout task. onCreate must
 * load the layout, then read the "read_only" extra, then find views, then set them up, because
 * setupViews uses both the views and the flag. The back key is swallowed, so accept and decline
 * are the only ways out.
 */
package com.daldanix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.daldanix.beem.R;
import com.daldanix.beem.asynch.tasks.LogoutTask;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.settings.AppSettings;

public class OnboardTermsActivity extends AbstractActivity {

    /*******************************************************************************************
     * INSTANCE VARIABLES
     ******************************************************************************************/
    WebView m_webviewTerms;
    PDFView m_pdfviewTerms;
    TextView m_buttonAccept;
    TextView m_buttonDecline;
    boolean m_readOnly;

    /*******************************************************************************************
     * ONCREATE
     ******************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard_terms);
        // The flag must be set before setupViews runs, because setupViews decides from it which
        // buttons to show.
        setReadOnly(getIntent().getBooleanExtra("read_only", false));
        findViews();
        setupViews();
    }

    /*******************************************************************************************
     * FINDVIEWS
     ******************************************************************************************/
    private void findViews() {
        m_webviewTerms = (WebView)findViewById(R.id.webview_terms);
        m_pdfviewTerms = (PDFView)findViewById(R.id.pdfView);
        m_buttonAccept = (TextView)findViewById(R.id.button_accept);
        m_buttonDecline = (TextView)findViewById(R.id.button_decline);
    }

    /*******************************************************************************************
     * SETUPVIEWS
     ******************************************************************************************/
    private void setupViews() {
        // Terms file
        m_pdfviewTerms.fromAsset("t_and_cs.pdf").load();

        //Button style
        m_buttonAccept.setTypeface(BeemFont.HelveticaNeueLightTypeface());
        m_buttonAccept.setTextColor(AppSettings.getSentimentPositiveColor());
        m_buttonDecline.setTypeface(BeemFont.HelveticaNeueLightTypeface());

        // Set close if read only
        if(m_readOnly) {
            // In read-only mode the accept button is relabelled Close and decline is hidden,
            // leaving one way out.
            m_buttonAccept.setText(R.string.button_close);
            m_buttonDecline.setVisibility(View.GONE);
        }

    }

    /*******************************************************************************************
     * SETREADONLY
     ******************************************************************************************/
    private void setReadOnly(boolean readOnly) {
        m_readOnly = readOnly;
    }

    /*******************************************************************************************
     * CLICK LISTENERS
     ******************************************************************************************/
    public void onTapAccept(View v) {
        // apply writes asynchronously, so finish does not wait for the disk write.
        // OnboardEmailFragment removes this same key whenever its page is created.
        SharedPreferences prefs = getBaseContext().getSharedPreferences("Beem", Context.MODE_PRIVATE);
        SharedPreferences.Editor acceptTerms = prefs.edit();
        acceptTerms.putBoolean("ACCEPTED_TERMS", true);
        acceptTerms.apply();
        finish();
    }

    /**
     * The task is given this activity, so its outcome is handled through the activity rather than
     * here.
     */
    public void onTapDecline(View v) {
        //Async
        LogoutTask task = new LogoutTask(this);
        task.execute();
    }

    /*******************************************************************************************
     * BACK BUTTON
     ******************************************************************************************/
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        //Back press check
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            this.onBackPressed();
            return true;
        }

        //Pass on the baton
        return super.onKeyUp(keyCode, event);

    }

    @Override
    public void onBackPressed() {
        //Hard decline
    }

}
