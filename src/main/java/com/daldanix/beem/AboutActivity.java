/*
 * Builds the about screen. It sizes the logo from the screen width, reads the installed version
 * name and code from PackageManager, and applies fonts to the labels. It also turns one label into
 * a link that opens the terms screen, replacing that label's text when the device language is
 * German. Views looked up by name through findViewByString may be missing from the layout and are
 * null-checked; views found by R.id are used without a check. The close button ignores taps that
 * come within a second of a timestamp shared through the AppCache singleton.
 */
package com.daldanix.beem;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.core.BeemFont;
import com.daldanix.core.OnboardTermsActivity;

import java.util.Locale;

public class AboutActivity extends AbstractActivity {

    private ImageView goBackButton;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // ------------------------------------
        // SP BEEM IMAGE
        // ------------------------------------

        /*
         * No fixed image - image depends on screen width and ratio 
         */
        ImageView beemLogoImageView = (ImageView)findViewByString("aboutImageView");
        // The image keeps a fixed aspect ratio. For example, a 1080 px wide screen gives
        // 1080/1.267 ≈ 852 px by 1080/1.6 = 675 px.
        if (beemLogoImageView != null) {
            int wantedWidth = (int)(getScreenWidth() / 1.267f);
            int wantedHeight = (int)(getScreenWidth() / 1.6f);

            // set image width and height
            beemLogoImageView.getLayoutParams().width = wantedWidth;
            beemLogoImageView.getLayoutParams().height = wantedHeight;
        }

        // Beem version
        String versionName = "?.?.?";
        // Beem version code
        String versionCode = "?";
        // If the lookup of this app's own package fails, the placeholders "?.?.?" and "?" are what
        // gets shown.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            // Locale.US keeps the version code in ASCII digits whatever the device locale is.
            versionCode = String.format(Locale.US, "%d", pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // The version name is inserted into the version_title string resource.
        String versionStr = getString(R.string.version_title, versionName);

        // Exciting
        TextView excitingTextView = (TextView)findViewByString("exciting");
        if (excitingTextView != null) {
            excitingTextView.setTypeface(BeemFont.HelveticaNeueBoldTypeface());
        }
        TextView dontCopyTextView = (TextView)findViewByString("aboutTextView0");
        if (dontCopyTextView != null) {
            dontCopyTextView.setTypeface(BeemFont.HelveticaNeueLightTypeface());
        }
        TextView versionTextView = (TextView)findViewById(R.id.aboutTextView1);
        versionTextView.setTypeface(BeemFont.HelveticaNeueLightTypeface());
        // set version
        versionTextView.setText(versionStr);

        TextView stayInspiredTextView = (TextView)findViewById(R.id.aboutTextView2);
        stayInspiredTextView.setTypeface(BeemFont.HelveticaNeueLightTypeface());

        TextView emailTextView = (TextView)findViewById(R.id.aboutTextView3);
        emailTextView.setTypeface(BeemFont.HelveticaNeueLightTypeface());

        // opens the terms read-only
        TextView iagreeTextView = (TextView)findViewByString("aboutTextView4");
        if (iagreeTextView != null) {
            iagreeTextView.setTypeface(BeemFont.HelveticaNeueLightTypeface());
            iagreeTextView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent openTerms = new Intent(AboutActivity.this, OnboardTermsActivity.class);
                    openTerms.putExtra("read_only", true);
                    startActivity(openTerms);
                }
            });
            // getLanguage returns the bare language code, so the "de" prefix matches every German
            // locale. The hard-coded German text replaces whatever the layout set.
            if ((getResources().getConfiguration().locale.getLanguage()).startsWith("de")) {
                iagreeTextView.setText("Um die Nutzungsbedingungen\nzu lesen, hier klicken");
            }
        }

        TextView versionCodeView = (TextView)findViewByString("version_code");
        if (versionCodeView != null) {
            versionCodeView.setText(versionCode);
        }

        setupGoBackButton();
    }

    /**
     * Setting up the (x) 'Go-Back' button
     */
    protected void setupGoBackButton() {
        goBackButton = (ImageView)findViewById(R.id.aboutGoBackButtonImageView);
        goBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap within 1000 ms of the stored timestamp is ignored. For example, a last
                // click at 5000 ms and a tap at 5800 ms give a delta of 800, so the tap does
                // nothing.
                long clickTime = System.currentTimeMillis();
                // The timestamp lives in the AppCache singleton's join-with-email slot. Any other
                // code that writes that slot delays this button too, and the reverse.
                long delta = clickTime - AppCache.getInstance().getJoinWithEmailLastClick();
                if (delta > 1000) {
                    // The timestamp is stored before finish(), so a quick second tap is dropped
                    // instead of reaching finish() again.
                    AppCache.getInstance().setJoinWithEmailLastClick(clickTime);                    
                    goBackButton.setBackgroundResource(R.drawable.gobackbutton_pressed); 
                    finish();
                }
            }
        });
    }    

}
