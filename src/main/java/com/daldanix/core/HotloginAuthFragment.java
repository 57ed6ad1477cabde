/*
 * Collects answers to server-supplied prompts for the hotlogin flow, with one text field per
 * prompt given through setPrompts. It sends the typed answers, the prompt id and the device id to
 * the server. On success it stores the returned email, sets the hotlogin flag and starts
 * LoginTask. onTaskOk, relayed from OnboardActivity, opens SliderWrapperActivity on a LoginData
 * result and finishes the hosting activity. setPrompts must run before the page is shown, because
 * onShown builds the fields from m_prompts and rebuilds them on every showing, which discards
 * earlier answers.
 */
package com.daldanix.core;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.BeemApplication;
import com.daldanix.beem.R;
import com.daldanix.beem.SliderWrapperActivity;
import com.daldanix.beem.asynch.tasks.LoginTask;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.settings.AppSettings;

import java.util.ArrayList;

public class HotloginAuthFragment
        extends
        OnboardActivity.OnboardPageAdapter.OnboardPageFragment
{
    // Layout
    TextView go_button;
    TextView back_button;
    LinearLayout m_fields;

    /**
     * Passed unchanged to checkHotloginAuth alongside the answers and set only through setPrompts.
     */
    String m_promptId;
    /**
     * Prompt strings from the code step. onShown casts each entry to String and uses it as the
     * hint of one EditText.
     */
    ArrayList m_prompts;

    public HotloginAuthFragment()
    {
        Log.d(HotloginAuthFragment.class.getCanonicalName(),
                "HotloginAuthFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // the fragment's layout
        root = (ViewGroup) inflater.inflate(R.layout.fragment_hotlogin_auth,
                container, false);

        // find the child views
        go_button = (TextView) root.findViewById(R.id.go_button);
        back_button = (TextView) root.findViewById(R.id.back_button);
        m_fields = (LinearLayout) root.findViewById(R.id.auth_fields_layout);

        // set up behaviour for the 'go button' click
        go_button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Disabled while the request is in flight so further taps send nothing. Both
                // failure and onShown turn it back on.
                go_button.setEnabled(false);
                go_button.setText(R.string.loading);

                String deviceId = AppSettings.getDeviceId();
                ArrayList responses = new ArrayList();

                // Answers are gathered in child order, which matches prompt order because onShown
                // adds one EditText per prompt into the emptied container. Every child is cast to
                // EditText.
                for (int i = 0; i < m_fields.getChildCount(); i++)
                {
                    responses.add(((EditText) m_fields.getChildAt(i)).getText()
                            .toString());
                }

                // check the answers against the server
                ((OnboardActivity) getContext()).getBeemServerApi()
                        .checkHotloginAuth(
                                responses,
                                deviceId,
                                m_promptId,
                                new ReturnBlock()
                                {

                                    @Override
                                    public void success(Object responseObject)
                                    {
                                        // Only a String response counts as success, and it is
                                        // stored as the user's email. Any other type is routed to
                                        // failure, so the button reset and the error dialog are
                                        // handled in one place.
                                        if (responseObject instanceof String)
                                        {
                                            // save settings
                                            AppSettings
                                                    .setUserEmail((String) responseObject);
                                            // The email and the hotlogin flag are stored before
                                            // LoginTask starts. onTaskOk below reacts to a
                                            // LoginData result by leaving onboarding.
                                            AppSettings.setIsHotlogin(true);

                                            // log in
                                            LoginTask
                                                    .Execute((OnboardActivity) getContext());
                                        }
                                        else
                                        {
                                            failure(null);
                                        }
                                    }

                                    @Override
                                    public void failure(Error error)
                                    {
                                        // give them another chance
                                        go_button.setEnabled(true);
                                        go_button.setText(R.string.button_go);

                                        // build and show the error dialog
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                                                getContext());
                                        dialogBuilder
                                                .setMessage(R.string.error_hotauth);
                                        dialogBuilder.setNeutralButton(R.string.ok,
                                                null);
                                        dialogBuilder.show();
                                    }
                                });
            }
        });

        // Back moves the pager to slot 1 without replacing its fragment, so the code page already
        // there is shown again.
        back_button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ((OnboardActivity) getContext())
                        .setPage(1);
            }
        });

        return root;
    }

    @Override
    void onHide()
    {
    }

    @Override
    void onShown()
    {
        // reset the buttons (in case we've just come back to this screen)
        go_button.setEnabled(true);
        go_button.setText(R.string.button_go);

        // clear out old fields
        float scale = AppSettings.ApplicationContext.getResources()
                .getDisplayMetrics().density;

        // Fields from a previous showing are removed so that returning to this page does not
        // duplicate them.
        m_fields.removeAllViews();

        // In live builds the prompts are logged to Crashlytics, and a null list ends the method
        // early with no fields added.
        if (BeemApplication.Live)
        {
            if (m_prompts == null)
            {
                Crashlytics.log("Prompts are null");
                return;
            }

            Crashlytics.log("Prompts count: " + m_prompts.size());

            for (Object p : m_prompts)
            {
                Crashlytics.log("Prompt: " + p);
            }
        }

        for (Object prompt : m_prompts)
        {
            EditText field = new EditText(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // set up the field
            field.setLayoutParams(params);
            field.setHint((String) prompt);
            // Sizes are multiplied by the screen density. At density 2.0 this padding is 20 px,
            // and the top margin below becomes 40 px.
            int padding = (int) (10 * scale);
            field.setPadding(padding, padding, padding, padding);
            field.setGravity(Gravity.CENTER);
            field.setBackgroundResource(R.drawable.patch_edit_field);
            // The size is in scaled pixels, so it follows the user's font-size setting.
            field.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f);
            field.setLines(1);
            field.setSingleLine(true);

            // add margins
            if (m_fields.getChildCount() > 0)
            {
                // Only fields after the first get a top margin, because the child count is read
                // before this field is added. The first field therefore sits flush at the top of
                // the container.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) field.getLayoutParams();

                int topMargin = (int) (20 * scale);

                lp.setMargins(0, topMargin, 0, 0);
                field.setLayoutParams(lp);
            }

            // add the field
            m_fields.addView(field);
        }
    }

    int getPageCount()
    {
        // The adapter's getCount asks the page on screen for the total, so this keeps three slots
        // while this page shows.
        return 3;
    }

    public void setPrompts(ArrayList prompts, String promptId)
    {
        m_prompts = prompts;
        m_promptId = promptId;
    }

    /**
     * Reached through OnboardActivity.onTaskOk. Only LoginData is acted on: it opens the main
     * screen and finishes the onboarding activity.
     */
    public void onTaskOk(Object data)
    {
        if (data instanceof LoginData)
        {
            startActivity(new Intent(AppSettings.ApplicationContext,
                    SliderWrapperActivity.class));

            OnboardActivity parent = (OnboardActivity) getContext();

            // This check keeps finish from being called on an activity that has already been torn
            // down.
            if (!parent.isDestroyed())
            {
                parent.finish();
            }
        }
    }
}
