/*
 * Base activity that the app's screens extend. It holds per-activity clients for the app's own
 * server, Chatter, Yammer, Twitter and Foursquare, along with shared helpers for the top bar, the
 * blocker dialog and crash logging. onCreate records the screen size, stores a device id once, and
 * starts push registration when Play services are present. Later setup calls size the top bar and
 * menu button from that width and load the company logo on a background task. A static counter of
 * started activities detects when the app leaves the foreground: onStop then arms a daily alarm
 * and ends the server session, and the next onResume shows a blocker, logs in again and cancels
 * the alarm.
 */
package com.daldanix.beem.base;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.daldanix.beem.BeemApplication;
import com.daldanix.beem.PostActivity;
import com.daldanix.beem.R;
import com.daldanix.beem.asynch.tasks.LoginTask;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.connection.BeemServerApi;
import com.daldanix.beem.connection.BeemTemplate;
import com.daldanix.beem.foursquare.BeemFoursquareClient;
import com.daldanix.beem.foursquare.BeemFoursquareClientApi;
import com.daldanix.beem.listener.AlarmReceiver;
import com.daldanix.beem.model.CachedLogo;
import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.model.GetBitmapTaskParam;
import com.daldanix.beem.model.LoginTaskParam;
import com.daldanix.beem.model.RequestResult;
import com.daldanix.beem.model.RequestResultCodeEnum;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.beem.twitter.BeemTwitterClient;
import com.daldanix.beem.twitter.BeemTwitterClientApi;
import com.daldanix.beem.utils.RootUtil;
import com.daldanix.chatter.connection.ChatterConnectionFactory;
import com.daldanix.chatter.connection.ChatterServerApi;
import com.daldanix.core.BeemFont;
import com.daldanix.yammer.connection.YammerConnectionFactory;
import com.daldanix.yammer.connection.YammerServerApi;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutionException;

import org.springframework.social.connect.Connection;
import org.springframework.social.oauth2.AccessGrant;
import org.springframework.util.StringUtils;
import org.springframework.web.client.ResourceAccessException;

public abstract class AbstractActivity extends FragmentActivity {

    public static final String YAMMER_API_ID = "YOUR_YAMMER_API_ID";
    public static final String YAMMER_API_SECRET = "YOUR_YAMMER_API_SECRET";

    public static final String CHATTER_API_ID = "YOUR_CHATTER_API_ID";
    public static final String CHATTER_API_SECRET = "YOUR_CHATTER_API_SECRET";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Counts started activities across every subclass, because the field is static. onStart adds
	 * one and onStop removes one without going below zero, so a zero after onStop means no
	 * activity of this hierarchy is started.
	 */
	private static int sessionDepth = 0;
    protected static final long CLICK_DELAY = 1000;
    protected static final String IMAGE_CACHE_DIR = "beem-cache";

    public static boolean NeedsLogin = false;

    private final String tag = AbstractActivity.class.getSimpleName();
    
    /**
     * Set in onCreate and used for the login parameter, the top bar, the menu button and the logo
     * sizes, so subclasses must run super.onCreate before setupTopBar.
     */
    protected int screenWidth;
    protected int screenHeight;
    protected int screenHeightWithSystemTopBar;
    protected ImageView topBar;
    /**
     * Set by the onStop that brings sessionDepth to zero, on that activity only. That activity's
     * next onResume clears it and triggers a fresh login.
     */
    protected boolean isBackgrounded;
    /**
     * Guards against a second no-network dialog while one is open. createErrorDialog sets it and
     * the dialog's OK button clears it.
     */
    protected boolean isConnectionErrorDialogShown = false;
    GoogleCloudMessaging gcm;

	
	private boolean mDestroyed;
	private ImageView menuButton;
	/**
	 * Non-null exactly while the blocker from showBlocker is visible. hideBlocker dismisses and
	 * nulls it, and blockerHidden reads it.
	 */
	ProgressDialog pd;
	/**
	 * Recomputed by checkIfBeemActivity on each startActivity or startActivityForResult call, so
	 * it reflects only the most recent launch.
	 */
	private boolean beemActivityOpened = false;
    private  BeemTemplate beemServerApi;
    private ChatterServerApi chatterServerApi;
    private YammerServerApi yammerServerApi;
    private ImageView logo;
    private BeemTwitterClientApi twitterClient;
    private BeemFoursquareClientApi foursquareClient;
    /**
     * Static, so content stored through SetCurrentArticleContent is seen by every activity
     * instance until it is replaced.
     */
    static Object currentArticleContent;


    /**
     * Each of these getters delegates to the matching BeemFont typeface.
     */
    @Deprecated
    public Typeface getHelveticaNeueLightTypeface() {
        return BeemFont.HelveticaNeueLightTypeface();
    }
    @Deprecated
    public Typeface getHelveticaNeueTypeface() {
        return BeemFont.HelveticaNeueTypeface();
    }
    @Deprecated
    public Typeface getHelveticaNeueMediumTypeface() {
        return BeemFont.HelveticaNeueMediumTypeface();
    }
    @Deprecated
    public Typeface getHelveticaNeueBoldTypeface() {
        return BeemFont.HelveticaNeueBoldTypeface();
    }

    /*
    Backwards compatibility for OS's older than 4.0
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(Build.VERSION.SDK_INT < 14){
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        }
    }

    @Override
    public BeemApplication getApplicationContext() {
        // The cast throws ClassCastException if the application object is not a BeemApplication,
        // so callers can rely on the app-specific type.
        return (BeemApplication) super.getApplicationContext();
    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Reset here so a recreated activity starts without a pending re-login; only onStop sets
        // it again.
        isBackgrounded = false;
         // Both connection factories are rebuilt on every onCreate and replace whatever AppCache
         // held. Connections later built from saved tokens therefore use the factory of the most
         // recently created activity.
         ChatterConnectionFactory connectionFactory = new ChatterConnectionFactory(CHATTER_API_ID, CHATTER_API_SECRET, this);
        AppCache.getInstance().setChatterConnectionFactory(connectionFactory);

        YammerConnectionFactory yammerConnectionFactory = new YammerConnectionFactory(YAMMER_API_ID, YAMMER_API_SECRET, this);
        AppCache.getInstance().setYammerConnectionFactory(yammerConnectionFactory);

        // The candidate id joins ANDROID_ID and the current time in milliseconds, e.g. id abc at
        // time 1000 gives abc_1000. When ANDROID_ID is null the time alone is used.
        String deviceId = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
        String deviceTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
        if(deviceId != null){
            deviceId = deviceId + "_" + deviceTime;
        }else{
            deviceId = deviceTime;
        }

        // Stored only when no id was saved yet, so the first value persists across launches and
        // every later candidate is discarded.
        if(AppSettings.getDeviceId() == null)
            AppSettings.setDeviceId(deviceId);
 		Point size = new Point();
		int w,h;
		Display display = getWindowManager().getDefaultDisplay();
		// Below API 13 the size comes from the older width and height getters; from API 13 on,
		// getSize fills the same Point.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){  
		    w = display.getWidth();  // deprecated
		    h = display.getHeight();  // deprecated
		    size.set(w, h);
		}else{
		    getWindowManager().getDefaultDisplay().getSize(size);
		}
		
		this.screenWidth = size.x;
		// screenHeight excludes the status bar, e.g. a 1920 px display with a 72 px status bar
		// gives 1848, while screenHeightWithSystemTopBar keeps 1920.
		this.screenHeight = size.y - this.getStatusBarHeight(); 
        this.screenHeightWithSystemTopBar = size.y;

        // Push registration runs only when Play services report success and no usable id is
        // stored. getRegistrationId returns an empty string both when nothing is saved and when
        // the saved id belongs to another app version.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            String regid = getRegistrationId();

            if (regid.isEmpty()) {
                registerInBackground();
            }
        }
	}

    /**
     * Looks up the platform dimension by name at run time and returns 0 when no such resource
     * exists; screenHeight then equals the full display height.
     */
    public int getStatusBarHeight() { 
      int result = 0;
      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
      
      if (resourceId > 0) {
          result = getResources().getDimensionPixelSize(resourceId);
      } 
      return result;
    }

	@Override
	public void onPause(){
		super.onPause();
	}

@Override
	public void onResume(){
		super.onResume();
		
		// isBackgrounded was set by onStop when the last started activity stopped. Showing the
		// blocker before LoginTask.Execute keeps the screen covered until onTaskOk receives
		// LoginData and hides it.
		if(this.isBackgrounded){
			isBackgrounded = false;
			showBlocker();
			LoginTask.Execute(this);
		}

        // Cancels the alarm armed by setAlarm on every resume, so it stays set only while no
        // activity has come back to the front.
        clearAlarm();

		// prevent debugging
		if (RootUtil.hasDebugger())
		{
			// Finishes this activity whenever RootUtil reports a debugger; the check repeats on
			// every resume.
			finish();
		}

	}

	/**
	 * The same request code 1 and target class are used each time, so setAlarm and clearAlarm
	 * resolve to the same PendingIntent. FLAG_UPDATE_CURRENT updates that one broadcast rather
	 * than adding another.
	 */
	private PendingIntent getAlarmIntent(){
        Intent intent = new Intent(this, AlarmReceiver.class);
        return PendingIntent.getBroadcast(this, 1, intent,PendingIntent.FLAG_UPDATE_CURRENT);
	}

    private void setAlarm(){
        PendingIntent alarmIntent = getAlarmIntent();
        // The first fire time is today's date at 08:00:00.000 moved eight days ahead. For example,
        // stopping on the 3rd at 22:00 gives the 11th at 08:00, after which the alarm repeats
        // daily.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(GregorianCalendar.HOUR_OF_DAY, 8);
        calendar.set(GregorianCalendar.MINUTE,0);
        calendar.set(GregorianCalendar.SECOND,0);
        calendar.set(GregorianCalendar.MILLISECOND,0);
        calendar.add(GregorianCalendar.DATE, 8);
        long startTime = calendar.getTimeInMillis();

        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device to deliver the broadcast to
        // AlarmReceiver.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    private void clearAlarm(){
        PendingIntent alarmIntent = getAlarmIntent();
        //Cancelling
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
    }

	/**
	 * Runs a waiting login and returns false only for NoNetworkConnection, after opening the
	 * network error dialog. This includes the case where login got no LoginData and rewrote the
	 * code; OtherError and success both return true.
	 */
	protected boolean initLogin()
	{
		RequestResult<LoginData> loginResult = login();

		boolean noInternet = RequestResultCodeEnum.NoNetworkConnection.equals(loginResult.getResultCode()); 
		if(noInternet)
		{
			createNetworkConnectionErrorDialog();
		}
		return !noInternet;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected RequestResult<LoginData> login(){

		// getBeemServerApi(true) always yields this activity's BeemTemplate here. The Chatter and
		// Yammer clients may be null when neither a cached connection nor a saved token exists.
		LoginTaskParam loginTaskParam = new LoginTaskParam(screenWidth, getBeemServerApi(true), getChatterServerApi(), getYammerServerApi());

        LoginTask loginTask = new LoginTask(this);
        // From API 11 on, the task runs on the thread pool executor instead of the default execute
        // path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginTaskParam);
        } else {
            loginTask.execute(loginTaskParam);
        }

		try {
			// get() waits on the calling thread until the task finishes, so login returns only
			// after the request completes.
			RequestResult<LoginData> loginResult = loginTask.get();
			// The login data is cached in AppCache even when null, replacing any earlier value.
			AppCache.getInstance().setLoginData(loginResult.getResult());

			if (loginResult.getResult() != null) {
				String email = loginResult.getResult().getEmail();
				// The email is saved only when it has non-whitespace text; otherwise the
				// previously stored email is kept.
				if (StringUtils.hasText(email))
					AppSettings.setUserEmail(email);
			}
            else
            {
                if(BeemApplication.Live) {
                    Crashlytics.setString("NULL_LOGIN_DATA_ERROR_CODE", loginResult.getErrorCode() + "");
                    Crashlytics.setString("NULL_LOGIN_DATA_RESULT_CODE", loginResult.getResultCode().toString());
                }
                // A result without LoginData is reported as NoNetworkConnection whatever its
                // original code, which makes initLogin show the network dialog. The original codes
                // go to Crashlytics only when BeemApplication.Live is set.
                loginResult = new RequestResult<LoginData>(RequestResultCodeEnum.NoNetworkConnection);
            }

			return loginResult;
		} catch (InterruptedException e) {
			// Interruption and task failure both become OtherError, so initLogin returns true and
			// shows no dialog for them.
			Log.e(tag, e.getMessage(), e);
			return new RequestResult<LoginData>(RequestResultCodeEnum.OtherError);
		} catch (ExecutionException e) {
			Log.e(tag, e.getMessage(), e);
			return new RequestResult<LoginData>(RequestResultCodeEnum.OtherError);
		}
	}
	
	/**
	 * Only the instance field is cleared while the connection stays in AppCache, so the next
	 * getChatterServerApi call takes its API from there again.
	 */
	public void clearChatterServerApi(){
		this.chatterServerApi = null;
	}
	
	/**
	 * Lookup order: this activity's field, then the connection cached in AppCache, then a new
	 * connection built from the AppSettings.getCAT token, which is cached for other activities.
	 * Returns null when all three are missing.
	 */
	public ChatterServerApi getChatterServerApi(){
		if(this.chatterServerApi == null){
            Connection<ChatterServerApi> chatterServerApiConn = AppCache.getInstance().getChatterConnection();
            if(chatterServerApiConn != null)
                this.chatterServerApi = chatterServerApiConn.getApi();
            else if(StringUtils.hasText(AppSettings.getCAT())){
                AccessGrant accessGrant =  new AccessGrant(AppSettings.getCAT());
                Connection<ChatterServerApi> connection = AppCache.getInstance().getChatterConnectionFactory().createConnection(accessGrant);
                AppCache.getInstance().setChatterConnection(connection);
                this.chatterServerApi = connection.getApi();
            }
		}
		
		return this.chatterServerApi;
	}

    /**
     * Unlike clearChatterServerApi, this also drops the cached Yammer connection. The next
     * getYammerServerApi call rebuilds it from the saved token, or returns null if there is none.
     */
    public void clearYammerServerApi(){
        this.yammerServerApi = null;
        AppCache.getInstance().setYammerConnection(null);
    }

    /**
     * Same lookup order as getChatterServerApi, with the token taken from AppSettings.getYAT.
     */
    public YammerServerApi getYammerServerApi(){
        if(this.yammerServerApi == null){
            Connection<YammerServerApi> yammerServerApiConn = AppCache.getInstance().getYammerConnection();
            if(yammerServerApiConn != null)
                this.yammerServerApi = yammerServerApiConn.getApi();
            else if(StringUtils.hasText(AppSettings.getYAT())){
                AccessGrant accessGrant =  new AccessGrant(AppSettings.getYAT());
                Connection<YammerServerApi> connection = AppCache.getInstance().getYammerConnectionFactory().createConnection(accessGrant);
                AppCache.getInstance().setYammerConnection(connection);
                this.yammerServerApi = connection.getApi();
            }
        }

        return this.yammerServerApi;
    }
	
    /**
     * With forceBeem true the Chatter lookup is skipped. With false, a Chatter API that resolves
     * takes the place of the BeemTemplate, which relies on ChatterServerApi being a BeemServerApi.
     */
    private BeemServerApi getBeemServerApi(boolean forceBeem){
        if(forceBeem || this.getChatterServerApi() == null) {
            return getForcedBeemServerApi();
        }
        return this.getChatterServerApi();

    }
	
	@Deprecated
	public BeemServerApi getForcedBeemServerApi(){
		// Created on first use and kept for the life of this activity instance.
		if(this.beemServerApi == null){
			this.beemServerApi = new BeemTemplate();
		}
		return this.beemServerApi;
	}

    public BeemTemplate getBeemServerApi()
    {
       // The cast holds because forceBeem true always routes to getForcedBeemServerApi, which
       // returns a BeemTemplate.
       return (BeemTemplate) getBeemServerApi(true);
    }

    public BeemServerApi getServerApi(ExternalSystem system)
    {
        // Returns null when no case matches. The Chatter and Yammer branches can also return null
        // when no connection or token is available.
        switch (system)
        {
            case Beem:
                return getForcedBeemServerApi();
            case Chatter:
                return getChatterServerApi();
            case Yammer:
                return getYammerServerApi();
        }
        return null;
    }
	
    /**
     * The Twitter and Foursquare clients are created lazily, once per activity instance, and are
     * not shared through AppCache.
     */
    public BeemTwitterClientApi getTwitterClient(){
    	if(this.twitterClient == null)
    		this.twitterClient = new BeemTwitterClient(this);
    	return this.twitterClient;
    }

    public BeemFoursquareClientApi getFoursquareClientApi() {
        if (this.foursquareClient == null)
            this.foursquareClient = new BeemFoursquareClient();
        return this.foursquareClient;
    }


	/**
	 * Empty hook for subclasses that react to task failures.
	 */
	public void onTaskError(Object object, RequestResultCodeEnum requestResultCode) {
	}

	/**
	 * Hides the blocker when a LoginData result arrives, ending the reconnect sequence started in
	 * onResume; other results are left to subclasses.
	 */
	public void onTaskOk(Object object){
		if(object instanceof LoginData)
			hideBlocker();
	}
	
    /**
     * Points the logo field at topBarLogo before starting GetBitmapAsyncTask, whose onPostExecute
     * draws into that field. The parent height is converted from dp, e.g. at density 2.0 it
     * becomes 96 px with a logo URL and 148 px without.
     */
    protected void loadCompanyLogo(ImageView topBarLogo, ImageView topBar){
        this.logo = topBarLogo;
        
        String logoUrl = AppSettings.getLogoImageUrl();
        
        float scale = this.getResources().getDisplayMetrics().density;
        if(logoUrl != null && logoUrl.length() > 0){
            new GetBitmapAsyncTask().execute(new GetBitmapTaskParam(logoUrl));

            topBar.setImageResource(R.drawable.topbarwhite_simple);
            ((RelativeLayout) topBar.getParent()).getLayoutParams().height = (int) (48 * scale);
        }else
        {
            topBarLogo.setImageResource(R.drawable.new_beem_logo_flat_2x_cropped);
            topBar.setImageResource(R.drawable.topbarwhite_nologo);
            ((RelativeLayout) topBar.getParent()).getLayoutParams().height = (int) (74 * scale);
        }

    }


    /**
     * Runs once per activity: a non-null topBar means setup already happened. The bar height
     * follows the screen width, e.g. 1080 px gives 1080 / 5.93 = 182 px.
     */
    protected void setupTopBar(){
		if(this.topBar != null)
			return;
		String logoUrl = AppSettings.getLogoImageUrl();
		
		int topBarHeight = (int)(this.screenWidth / 5.93);
		
		topBar = (ImageView)findViewById(R.id.topBar);
		topBar.getLayoutParams().height = topBarHeight;
		logo = (ImageView)findViewById(R.id.topBarLogo);
        // Clearing the bitmap first leaves the view empty until the background load or the bundled
        // logo fills it.
        logo.setImageBitmap(null);
        logo.invalidate();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)logo.getLayoutParams();
		if(logoUrl != null && logoUrl.length() > 0){
			new GetBitmapAsyncTask().execute(new GetBitmapTaskParam(logoUrl));
			topBar.setImageResource(R.drawable.topbarwhite_simple);
            // At 1080 px width the top margin is 16 px, 16.875 truncated.
            layoutParams.setMargins(0, (int) (0.015625 * screenWidth), 0, 0);
		}else
		{
			//set no-logo bar here
			topBar.setImageResource(R.drawable.topbarwhite_nologo);
            logo.setImageResource(R.drawable.new_beem_logo_flat_2x_cropped);
            // At 1080 px width the bundled logo is 118 px wide and as tall as the bar.
            layoutParams.width = (int) (0.109375 * this.screenWidth);
            layoutParams.height = topBarHeight;
		}

		findViewById(R.id.searchButton);

	}
	
	/**
	 * Needs topBar already sized by setupTopBar, since the square button side comes from its
	 * height, e.g. 182 / 1.588 gives 114 px.
	 */
	protected void setupMenuButton(){


		ImageView topBar = (ImageView)findViewById(R.id.topBar);
		menuButton = (ImageView)findViewById(R.id.menuButton);
		menuButton.setBackgroundResource(R.drawable.menubutton);
		ViewGroup.LayoutParams topParams = menuButton.getLayoutParams();
		topParams.width = topParams.height = (int)(topBar.getLayoutParams().height / 1.588);
		
		menuButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The sliding menu is looked up at click time, so the layout must contain
				// slidingmenulayout by then.
				SlidingMenu menu = (SlidingMenu)findViewById(R.id.slidingmenulayout);
				View responseListView = menu.getSecondaryMenu().findViewById(R.id.weebo_list_view);
				// Clicks are ignored while the secondary menu's weebo_list_view is visible.
				if(responseListView != null && responseListView.isShown()){
					return;
				}

				// The debounce reuses the join-with-email timestamp in AppCache, so this button
				// shares one CLICK_DELAY window with any other code using that timestamp. A click
				// 600 ms after the last accepted one is dropped.
				long lastClickTime = AppCache.getInstance().getJoinWithEmailLastClick();
				long currentTime = System.currentTimeMillis();
				long clickDelta = currentTime - lastClickTime; 
				
				if(clickDelta > CLICK_DELAY)
				{				
					AppCache.getInstance().setJoinWithEmailLastClick(currentTime);
					menuButton.setBackgroundResource(R.drawable.menubutton_pressed);
					menu.showMenu();
				}	

			}});		
	}
	
    /**
     * Takes the bounds already read by getOptions and decodes from a second, unread stream, which
     * it closes after decoding. If the recorded width is below boxWidth, the loop never runs and
     * the sample size stays 1.
     */
    private Bitmap decode(int boxHeight, int boxWidth, BufferedInputStream bis, BitmapFactory.Options options) throws IOException
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The loop doubles the sample size while the scaled width is at least boxWidth and the
        // scaled height at least boxHeight, so it stops at the first power of two that takes one
        // side below its bound. With boxWidth 1 only the height matters: a 2000x1000 image with
        // boxHeight 317 goes 1, 2, 4 and decodes at 500x250.
        while ((width / inSampleSize) >= boxWidth &&
               (height /inSampleSize) >= boxHeight) {
        	inSampleSize *= 2;
        }

        // This decodes the image into a smaller size in memory.
        BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
        // A fresh Options object is used so the inJustDecodeBounds flag from the bounds pass is
        // not carried over; only the sample size is set.
        scaledOptions.inSampleSize = inSampleSize;
        Bitmap b = BitmapFactory.decodeStream(bis,null,scaledOptions);
        bis.close();
        
        return b;
    }

    
    /**
     * Takes boxHeight before boxWidth, and GetBitmapAsyncTask passes its target width as boxHeight
     * with boxWidth 1. Returns null when either fetch fails with IOException.
     */
    private Bitmap decodeFile(URL imageUrl, int boxHeight, int boxWidth)
	{
		Bitmap b =null;
		//Decode image size
		try{
			// The URL content is fetched twice, because the first stream is consumed and closed by
			// the bounds pass and decode needs a fresh one.
			BitmapFactory.Options options = getOptions(new BufferedInputStream((InputStream)(imageUrl.getContent())));
			//Find the correct scale value. It should be the power of 2.
			b = decode(boxHeight,boxWidth,new BufferedInputStream((InputStream)imageUrl.getContent()),options);		
			return b;

		} catch (IOException e) {
			Log.e(tag, e.getMessage(), e);
		}

		return b;
	}
		
	/**
	 * With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and allocates no
	 * bitmap.
	 */
	private BitmapFactory.Options getOptions(BufferedInputStream bis) throws IOException
	{
	    //Decode image size
	     
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
	    BitmapFactory.decodeStream(bis,null,o);
        bis.close();
	    return o;
	}

	/**
	 * Both launch paths run checkIfBeemActivity first, so isBeemActivityOpened describes the
	 * activity about to start.
	 */
	public void startActivity(Intent intent) {
		checkIfBeemActivity(intent);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent,int requestCode){
		checkIfBeemActivity(intent);
		super.startActivityForResult(intent,requestCode);
	}

	/**
	 * The flag starts false and becomes true when any rule matches: a component package starting
	 * with the app's prefix, the named gallery package, the image-capture action, or a data URI
	 * whose text contains twitter. An intent with no component and no data counts as external
	 * unless it is an image capture.
	 */
	private void checkIfBeemActivity(Intent i) {
		ComponentName callerName = i.getComponent();
		beemActivityOpened = false;
		if (callerName != null && callerName.getPackageName() != null && callerName.getPackageName().startsWith("com.daldanix.beem"))
			beemActivityOpened = true;

		if (callerName != null && callerName.getPackageName() != null && callerName.getPackageName().equals("com.sec.android.gallery3d"))
			beemActivityOpened = true;

		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()))
			beemActivityOpened = true;

		if (i.getData() != null) {
			
			if(i.getData().toString().contains("twitter"))
				beemActivityOpened = true;
		}
	}

	public boolean isBeemActivityOpened(){
		return beemActivityOpened;
	}
		
	public boolean isApplicationInBackground(){
		return ((BeemApplication)this.getApplication()).isApplicationInBackground();
	}



    /**
     * Returns true only when Play services report SUCCESS. A user-recoverable error shows the
     * resolution dialog only while the AppCache flag is unset; any other error finishes this
     * activity. Both failure paths return false, so onCreate skips push registration.
     */
    private boolean checkPlayServices() {

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                if(!AppCache.getInstance().isPlayServicesChecked()) {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                    AppCache.getInstance().setPlayServicesChecked(true);
                }
            } else {
                this.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Saves the id together with the current version code, so getRegistrationId can reject it
     * after an update.
     */
    private void storeRegistrationId(String regId) {
        final int appVersion = getAppVersion();
        AppSettings.setRegId(regId);
        AppSettings.setAppVersion(appVersion);
    }

    private String getRegistrationId() {
        String registrationId = AppSettings.getRegId();
        // Null and empty are both treated as not registered.
        if (registrationId == null || registrationId.isEmpty()) {
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        if (AppSettings.getAppVersion() != getAppVersion()) {
            return "";
        }
        return registrationId;
    }

    /**
     * Registration runs on a background AsyncTask. On IOException nothing is stored, so the next
     * onCreate sees an empty id and registers again.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    // The sender id comes from the variant_sender_id string resource.
                    String senderId = getResources().getString(R.string.variant_sender_id);
                    String regId = gcm.register(senderId);

                    // Persist the regID - no need to register again.
                    storeRegistrationId(regId);
                } catch (IOException ex) {
                }
                return null;
            }
        }.execute(null, null, null);
    }


    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            // Returns 0 if the package lookup fails, and getRegistrationId compares that value
            // like any other version.
            return 0;
        }
    }

    /**
     * Sets isConnectionErrorDialogShown before building the dialog, so later calls through
     * createNetworkConnectionErrorDialog are ignored at once. Any exception while building or
     * showing is swallowed.
     */
    private void createErrorDialog(int title, int body){
    	isConnectionErrorDialogShown = true;
    	try{
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    alertDialog.setMessage(body);
	    alertDialog.setTitle(title);
	    alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK clears the guard and sets the refresh-after-internet-check flag in AppCache
				// for other code to read.
				isConnectionErrorDialogShown = false;
                AppCache.getInstance().setRefreshAfterInternetCheckNecessary(true);
	            dialog.dismiss();
			}
		});
	    AlertDialog myDialog = alertDialog.create();

	    myDialog.show();
		
    	}catch(Exception e) {
    		
    	}
    }
    
    /**
     * Opens at most one no-network dialog per activity instance at a time; calls made while the
     * guard is set do nothing.
     */
    public void createNetworkConnectionErrorDialog(){
    	if(!isConnectionErrorDialogShown){
	    	createErrorDialog(R.string.error_no_internet_title,R.string.error_no_internet_body);
    	}
    }
    
    protected void onStart(){
    	super.onStart();
    	// Paired with the decrement in onStop; see sessionDepth.
    	sessionDepth++;

    }

    protected void onStop(){
    	super.onStop();
    	// The guard keeps the counter from going negative if onStop runs more often than onStart.
    	if(sessionDepth > 0) sessionDepth--;
    	if(sessionDepth == 0){
    		// Only the stop that empties the counter marks backgrounding, arms the alarm, drops
    		// any blocker, and reports the session end for PostActivity.CurrentArticleId.
    		isBackgrounded = true;
            setAlarm();
    		hideBlocker();

            getBeemServerApi().onEndSession(PostActivity.CurrentArticleId, null);

    	}

    }

    /**
     * Has this Activity been destroyed by the Android runtime?
     */
	@Override
    public boolean isDestroyed() {
        // Returns the flag set by onDestroy, so the result is true from the start of onDestroy on
        // any API level, independent of the platform's own tracking.
        return mDestroyed;
    }

    protected void onDestroy() {
        // Set before super.onDestroy so code reached during teardown already sees the activity as
        // destroyed.
        mDestroyed = true;
        
        
        super.onDestroy();
    }

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}
	
	protected void preventFullScreen()
	{
		//prevent fullscreen mode this way
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Adding FLAG_FORCE_NOT_FULLSCREEN and clearing FLAG_FULLSCREEN together keeps the status
		// bar visible.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Builds a dialog separate from the pd field, so showBlocker and hideBlocker do not track it.
	 * show runs before setContentView, and a BadTokenException from show is swallowed, leaving the
	 * dialog returned unshown.
	 */
	protected ProgressDialog createProgressDialog(Context context) {
		ProgressDialog pd = new ProgressDialog(context);
		
		try{
			pd.show();
		}catch(WindowManager.BadTokenException e){
			
		}
		pd.setCancelable(false);
		pd.setContentView(R.layout.progress_dialog);
		return pd;
	}



    /**
     * Loads the logo requested by setupTopBar or loadCompanyLogo off the UI thread and sizes the
     * logo view from the result.
     */
    private class GetBitmapAsyncTask extends AsyncTask<GetBitmapTaskParam, Void, RequestResult<Bitmap>>{

		@Override
		protected RequestResult<Bitmap> doInBackground(GetBitmapTaskParam...params) {
			GetBitmapTaskParam getBitmapTaskParam = params[0];
			RequestResult<Bitmap> requestResult;
			try{	   
				URL imageUrl =  new URL(getBitmapTaskParam.getImageUrl());

                // Bitmaps are cached in AppCache by URL, so only the first request for a given
                // logo downloads it.
                CachedLogo cachedLogo = AppCache.getInstance().getCachedLogo(imageUrl);
                Bitmap result = null;
                if(cachedLogo == null){
                    //Decode image size
                    int targetImageWidth = (int)(0.29375 * getScreenWidth());

                    // The target width, 0.29375 of the screen width (317 px at 1080), goes in as
                    // decodeFile's boxHeight with boxWidth 1, so only the height drives the sample
                    // size.
                    result = decodeFile(imageUrl,targetImageWidth,1);
                    // Only non-null results are cached, so a failed download is tried again on the
                    // next request.
                    if(result != null && imageUrl != null){
                        cachedLogo = new CachedLogo();
                        cachedLogo.setBitmap(result);
                        cachedLogo.setImageUrl(imageUrl);
                        AppCache.getInstance().setCachedLogo(cachedLogo);
                    }
                }else{
                    result = cachedLogo.getBitmap();
                }

				
				// A null bitmap from decodeFile still yields Ok; onPostExecute then leaves the
				// logo empty.
				requestResult = new RequestResult<Bitmap>(result, RequestResultCodeEnum.Ok);
			}catch(MalformedURLException e){
				e.printStackTrace();
				requestResult = new RequestResult<Bitmap>(RequestResultCodeEnum.OtherError);
			}catch(ResourceAccessException e){
				e.printStackTrace();
        		requestResult = new RequestResult<Bitmap>(RequestResultCodeEnum.NoNetworkConnection);
            }catch(Exception e){
               e.printStackTrace();
               requestResult = new RequestResult<Bitmap>(RequestResultCodeEnum.OtherError);
            }
			return requestResult;
		}
    	
		protected void onPostExecute(RequestResult<Bitmap> requestResult) {
    		super.onPostExecute(requestResult);
    		if(RequestResultCodeEnum.NoNetworkConnection.equals(requestResult.getResultCode())){
    				AbstractActivity.this.createNetworkConnectionErrorDialog();
    		}else if(RequestResultCodeEnum.Ok.equals(requestResult.getResultCode())){
    			Bitmap bitmap = requestResult.getResult();
                if(bitmap != null){
                    // Resizing applies only when the logo sits in a FrameLayout; otherwise the
                    // bitmap is set at the view's current size.
                    if(logo.getLayoutParams() instanceof FrameLayout.LayoutParams){
                        int bitWidth = bitmap.getWidth();
                        int bitHeight = bitmap.getHeight();

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) logo.getLayoutParams();
                        float ratio = bitWidth * 1.0f / bitHeight;
                        // The width-to-height ratio picks which side is fixed: above 3.481481 the
                        // height, otherwise the width. At 1080 px screen width, an 800x100 logo
                        // (ratio 8) gets height 91 and width 316, while a 400x200 logo (ratio 2)
                        // gets width 317 and height 91.
                        if(ratio > 3.481481f){
                            layoutParams.height = (int)((0.084375f * (AbstractActivity.this.getScreenWidth()*1.0f)));
                            layoutParams.width = (int)(layoutParams.height * 1.0f * 3.481481f);
                        }else{
                            layoutParams.width = (int)((0.29375f * (AbstractActivity.this.getScreenWidth()*1.0f)));
                            layoutParams.height = (int)(layoutParams.width * 1.0f /3.481481f);
                        }
                    }
    				logo.setImageBitmap(bitmap);
    				logo.invalidate();
                }
           }
    	}
    }

	/**
	 * Uses the reconnecting message, the same one onResume shows while logging in again.
	 */
	public void showBlocker() {
		showBlocker(R.string.info_reconnecting);
	}

	public void showBlocker(int message) {
		// A call while a blocker is up does nothing, so there is at most one. The dialog is
		// indeterminate and not cancelable, so only hideBlocker removes it.
		if (null == pd) {
			pd = ProgressDialog.show(this, null, getString(message), true, false);
		}
	}

	public void hideBlocker() {
		// Does nothing when no blocker is up. Nulling pd lets the next showBlocker create a new
		// one.
		if (null != pd) {
			pd.dismiss();
			pd = null;
	    }
	}

	public boolean blockerHidden() {
		return null == pd;
	}

    protected boolean isBeemItMoveBlocked = false;

    public static Object GetCurrentArticleContent() {
        return currentArticleContent;
    }

    public static void SetCurrentArticleContent(Object currentArticleContent) {
        AbstractActivity.currentArticleContent = currentArticleContent;
    }

    /**
     * Resolves an id name such as topBar to its resource id at run time. A result of 0 means this
     * package has no id of that name, and null is returned.
     */
    public View findViewByString(String id){
        int resID = this.getResources().getIdentifier(id, "id", this.getPackageName());
        if( resID != 0)
            return this.findViewById(resID);
        else
            return null;
    }

    /**
     * Same lookup, but the search is limited to parentView's subtree.
     */
    public View findViewByString(String id, View parentView){
        int resID = this.getResources().getIdentifier(id, "id", this.getPackageName());
        if( resID != 0)
            return parentView.findViewById(resID);
        else
            return null;
    }

    /**
     * Each Crashlog overload sends data to Crashlytics only when BeemApplication.Live is set.
     * Otherwise it writes to Logcat or prints the stack trace, so non-Live builds report nothing
     * through these methods.
     */
    public void Crashlog(String message) {
        if(BeemApplication.Live)
        Crashlytics.log(message);
        else {
            Log.d("Crashlytics.log", message);
        }
    }

    public void Crashlog(Exception exception) {
        if(BeemApplication.Live)
            Crashlytics.logException(exception);
        else
            exception.printStackTrace();
    }

    public void Crashlog(String key, String value) {
        if(BeemApplication.Live)
            Crashlytics.setString(key, value);
        else
            Log.d("Crashlytics.log", key + ":" + value);
    }

}
