/*
 * Shows a confirmation screen and sends the user on to SliderWrapperActivity when the go button is
 * tapped. onCreate inflates the layout and then looks up the views, applies the font, wires the
 * click handler and colors the button and divider, in that order, because each later step reads
 * the fields that findViews fills. Several views are found by string name and may be absent from
 * the layout, so they are null-checked. The title, the subtitle and the go button are assumed to
 * be present.
 */
package com.daldanix.core;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldanix.beem.R;
import com.daldanix.beem.SliderWrapperActivity;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.settings.AppSettings;

public class CongratsActivity extends AbstractActivity implements
        View.OnClickListener {
    // Layout
    ViewGroup root;
    TextView go_button;
    View hr;
    TextView mugshot_name_label;
    TextView mugshot_quote_label;
    TextView title_label;
    TextView subtitle_label;
    TextView ready_label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard_authedlite);

        findViews();
        setupViews();
        setupHandlers();
        setupColor();
    }

    private void findViews() {
        root = (ViewGroup) findViewById(R.id.activity_onboard_authedlite);
        go_button = (TextView) root.findViewById(R.id.go_button);
        // Looked up by name rather than by generated id, so null here means the layout has no such
        // view, and the later steps skip it.
        hr = findViewByString("hr", root);
        mugshot_name_label = (TextView) findViewByString("mugshot_name_label",
                root);
        mugshot_quote_label = (TextView) findViewByString(
                "mugshot_quote_label", root);
        title_label = (TextView) root.findViewById(R.id.title_label);
        subtitle_label = (TextView) root.findViewById(R.id.subtitle_label);
        ready_label = (TextView) findViewByString("ready_label", root);
    }

    private void setupColor() {
        int color = AppSettings.getSentimentPositiveColor();
        if (go_button != null)
            go_button.setBackgroundColor(color);
        if (hr != null)
            hr.setBackgroundColor(color);
    }

    private void setupViews() {
        Typeface typeface = BeemFont.HelveticaNeueTypeface();
        if (mugshot_name_label != null)
            mugshot_name_label.setTypeface(typeface);
        if (mugshot_quote_label != null)
            mugshot_quote_label.setTypeface(typeface);
        title_label.setTypeface(typeface);
        subtitle_label.setTypeface(typeface);
        if (ready_label != null)
            ready_label.setTypeface(typeface);
    }

    private void setupHandlers() {
        go_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == go_button) {
            onClickGo();
        }
    }

    /**
     * finish is called before the next activity starts, so this screen leaves the back stack and
     * Back from the slider does not return here.
     */
    private void onClickGo() {
        finish();
        Intent myIntent = new Intent(this, SliderWrapperActivity.class);
        startActivity(myIntent);
    }
}
