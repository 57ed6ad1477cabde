/*
 * Takes a code typed by the user, checks it with the server and, on a valid reply, moves the
 * onboarding pager to a new HotloginAuthFragment. A successful reply is an ArrayList with the
 * prompt list at index 0 and the prompt id at index 1, and both are handed to that fragment before
 * it replaces slot 2 through OnboardActivity.setPage. Any other reply or a server failure
 * re-enables the button and shows an error dialog. Back clears the static hotlogin flag and swaps
 * slot 1 for a fresh email fragment.
 */
package com.daldanix.core;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.BeemApplication;
import com.daldanix.beem.R;

import java.util.ArrayList;

public class HotloginCodeFragment
        extends
        OnboardActivity.OnboardPageAdapter.OnboardPageFragment
{
    // Layout
    TextView go_button;
    TextView back_button;
    EditText code_field;

    public HotloginCodeFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // the fragment's layout
        root = (ViewGroup) inflater.inflate(R.layout.fragment_hotlogin_code,
                container, false);

        // find the child views
        go_button = (TextView) root.findViewById(R.id.go_button);
        back_button = (TextView) root.findViewById(R.id.back_button);
        code_field = (EditText) root.findViewById(R.id.code_field);

        // some text formatting
        code_field.setSingleLine(true);

        // set up behaviour for the 'go button' click
        go_button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Disabled until the server answers, with failure and onShown turning it back on.
                // The code is then upper-cased and trimmed, so " ab12 " is sent as "AB12".
                go_button.setEnabled(false);
                go_button.setText(R.string.loading);

                // get the code
                final String code = code_field.getText().toString().toUpperCase().trim();

                // check the code against the server
                ((OnboardActivity) getContext()).getBeemServerApi()
                        .checkHotloginCode(code,
                                new ReturnBlock()
                                {
                                    @Override
                                    public void success(Object data)
                                    {
                                        // Anything but an ArrayList goes to failure, keeping the
                                        // button reset and the dialog in one place. The casts
                                        // below require an ArrayList at index 0 and a String at
                                        // index 1.
                                        if (data instanceof ArrayList)
                                        {
                                            // parse the array
                                            ArrayList response = (ArrayList) data;
                                            ArrayList prompts = (ArrayList) response.get(0);
                                            String promptId = (String) response.get(1);

                                            // log the response
                                            if (BeemApplication.Live)
                                            {
                                                // The raw reply goes to Crashlytics only in live
                                                // builds.
                                                Crashlytics.log("Hotlogin Response: "
                                                        + data);
                                            }

                                            // show the next page
                                            HotloginAuthFragment fragment = new HotloginAuthFragment();
                                            // A new fragment is built for each reply so it carries
                                            // the latest prompts. setPage(2, fragment) removes
                                            // whatever fragment held slot 2 and scrolls the pager
                                            // there.
                                            fragment.setPrompts(prompts,
                                                    promptId);

                                            // set the page
                                            ((OnboardActivity) getContext())
                                                    .setPage(2, fragment);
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
                                                .setMessage(R.string.error_hotcode);
                                        dialogBuilder.setNeutralButton(R.string.ok,
                                                null);
                                        dialogBuilder.show();
                                    }
                                });
            }
        });

        back_button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                // The static flag is cleared before the swap because OnboardPageAdapter.getItem
                // reads it whenever it creates the fragments for slots 1 and 2.
                OnboardEmailFragment.hotlogin = false;

                ((OnboardActivity) getContext())
                        .setPage(1, new OnboardEmailFragment());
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
    }

    @Override
    int getPageCount()
    {
        // The adapter's getCount asks the page on screen for the total, so three slots stay
        // available while this page shows.
        return 3;
    }
}
