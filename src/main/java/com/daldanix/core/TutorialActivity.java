/*
 * Shows the tutorial layout with a bold title built around the app's name, and closes once Done is
 * tapped after recording that the tutorial was seen.
 */
package com.daldanix.core;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;

/**
 * The short introduction SliderWrapperActivity opens until the user has been through it: Done
 * sets SEEN_TUTORIAL in the Beem preferences.
 */
public class TutorialActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        TextView title = (TextView) findViewById(R.id.title_label);
        title.setTypeface(BeemFont.HelveticaNeueBoldTypeface());
        // The tutorial_title string is a format whose argument is the app_name string.
        title.setText(getString(R.string.tutorial_title, getString(R.string.app_name)));

        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 is private. apply writes in the background, so finish does not wait for
                // the disk.
                getSharedPreferences("Beem", 0).edit().putBoolean("SEEN_TUTORIAL", true).apply();
                finish();
            }
        });
    }
}
