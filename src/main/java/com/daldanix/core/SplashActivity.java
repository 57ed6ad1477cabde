/*
 * Shows the splash screen and decides between signing in and onboarding. On the first window
 * focus, unless the root check failed, the background starts a slow zoom. With no stored email it
 * shows "tap to start", which leads to onboarding. Otherwise it pulses the logo, schedules a
 * delayed "connecting" label and runs the login task. onTaskOk cancels that label and opens the
 * slider on success, or falls back to "tap to start". onTaskError offers a retry or a logout.
 */
package com.daldanix.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanix.beem.R;
import com.daldanix.beem.SliderWrapperActivity;
import com.daldanix.beem.asynch.tasks.LoginTask;
import com.daldanix.beem.asynch.tasks.LogoutTask;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.beem.utils.RootUtil;

public class SplashActivity extends AbstractActivity {

    /*******************************************************************************************
     * INSTANCE VARIABLES
     ******************************************************************************************/
    ImageView splash_beem_logo, intro_splash;
    TextView loading_label, title_label;
    boolean m_isRooted;
    boolean m_started;
    RelativeLayout m_root;

    /*******************************************************************************************
     * ONCREATE
     ******************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //Controls
        m_root = (RelativeLayout)findViewById(R.id.activity_splash);
        splash_beem_logo = (ImageView) findViewByString("splash_beem_logo");
        intro_splash = (ImageView) findViewById(R.id.intro_splash);
        loading_label = (TextView) findViewById(R.id.loading_label);
        title_label = (TextView) findViewById(R.id.title_label);

        //Font
        loading_label.setTypeface(BeemFont.HelveticaNeueLightTypeface());
        loading_label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        if (title_label != null) title_label.setTypeface(BeemFont.HelveticaNeueLightTypeface());

        // Check device root status
        m_isRooted = RootUtil.isDeviceRooted() && RootUtil.isAppDebuggable(this);

        if(m_isRooted) {
            loading_label.setText(R.string.error_rooted);
        }

    }

    /*******************************************************************************************
     * ONWINDOWFOCUSCHANGED
     ******************************************************************************************/
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        //Check Root first
        if(hasFocus && !m_isRooted && !m_started) {
        // Set first, so later focus changes, such as a dialog closing, skip the whole block.
        m_started = true;

        //Loading indicator
        loading_label.setText(null);
        // The block runs on the first focus gain only: a dialog closing does not start a second
        // login (Continue retries by itself). The tap listener is cleared so a tap during login
        // cannot jump to onboarding.
        m_root.setOnClickListener(null);

        //Clear anims
        Animation backgroundZoom = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Scales from 1.0 to 1.5 around the centre over 90 seconds. fillAfter keeps the final
        // scale once the animation ends.
        backgroundZoom.setDuration(90000);
        backgroundZoom.setFillAfter(true);
        intro_splash.clearAnimation();
        intro_splash.startAnimation(backgroundZoom);

        //Check connection etc. if user exists else show tap to start

        if (AppSettings.getUserEmail() == null) {

            //Cookie splash
            this.startNew();

        } else {

            //Update splash
            Animation pulse = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Each half-cycle grows or shrinks the logo by 10% over 800 ms, and the reverse repeat
            // makes a 1.6-second pulse that never ends.
            pulse.setDuration(800);
            pulse.setRepeatCount(Animation.INFINITE);
            pulse.setRepeatMode(Animation.REVERSE);
            if (splash_beem_logo != null) {
                splash_beem_logo.clearAnimation();
                splash_beem_logo.startAnimation(pulse);
            }

            //Show connecting label
            showLoadingLabel = new Runnable() {
                @Override
                public void run() {
                    loading_label.setText(R.string.connecting_to_beem);
                    SplashActivity.this.show(loading_label);
                }
            };
            // The label appears only if login has not answered within 4000 ms, because onTaskOk
            // removes this callback.
            handler = new Handler();
            handler.postDelayed(showLoadingLabel, 4000);

            //Login to Beem
            this.loginToBeem();

        }

        }

        // The superclass still receives every focus change, not only the first.
        super.onWindowFocusChanged(hasFocus);

    }

    /*******************************************************************************************
     * SHOW
     ******************************************************************************************/
    private void show(View view) {
        // Fades the view from invisible to fully opaque over 500 ms.
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);
        view.startAnimation(fadeIn);
    }

    /*******************************************************************************************
     * LOGIN TO BEEM
     ******************************************************************************************/
    private void loginToBeem() {

        //Async
        LoginTask.Execute(this);

    }

    Runnable showLoadingLabel;
    Handler handler;
    @Override
    public void onTaskOk(Object data) {

        //Stop the loading label onscreen
        if (handler != null) handler.removeCallbacks(showLoadingLabel);
        handler = null;
        showLoadingLabel = null;

        //Data
        if (data instanceof LoginData) {

            //Data
            LoginData ld = (LoginData) data;
            // An authorised user or a Vanilla account leaves for the slider. Any other result,
            // including non-LoginData data, falls through to "tap to start".
            if (ld.getUser_auth() || ld.accountType == LoginData.AccountType.AccountType_Vanilla) {

                //Leave splash
                finish();

                //Next
                this.startActivity(new Intent(this, SliderWrapperActivity.class));

                return;
            }

        }

        //New method to go onboarding
        this.startNew();
    }

    /**
     * Continue starts a fresh login; the focus guard keeps the dialog's closing from starting a
     * second one. Cancel runs the logout task. The delayed connecting label is not cancelled on
     * this path.
     */
    @Override
    public void onTaskError(Object error, RequestResultCodeEnum resultCode) {

        // Show dialog saying login failed
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.error_body_nologin);
        builder.setTitle(R.string.error_title);
        builder.setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SplashActivity.this.loginToBeem();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new LogoutTask(SplashActivity.this).execute();
                dialog.dismiss();
            }
        });

        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /*******************************************************************************************
     * NEW METHOD: INTRO ANIMATIONS
     ******************************************************************************************/

    private void startNew() {

        //Tap to start
        this.loading_label.setText(R.string.tap_to_start);
        show(this.loading_label);

        //Check connection etc. and also tap
        m_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoOnboarding();
            }
        });

    }

    /**
     * finish and startActivity both take effect once this method returns, so the splash leaves the
     * back stack as onboarding opens.
     */
    public void gotoOnboarding() {

        //Cancel this activity
        finish();

        //Go to onboarding
        this.startActivity(new Intent(this, OnboardActivity.class));

    }

    /*******************************************************************************************
     * ONRESUME
     ******************************************************************************************/
    @Override
    public void onResume() {

        //Reset background flag
        isBackgrounded = false;

        //Superlative behaviour
        super.onResume();

    }
}
