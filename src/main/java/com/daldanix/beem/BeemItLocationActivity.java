package com.daldanix.beem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.daldanix.beem.adapter.FoursquareVenuesEmptyAdapter;
import com.daldanix.beem.asynch.tasks.GetFoursquareVenuesTask;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.listener.beemit.BeemItVenuesListOnOverScrollByListener;
import com.daldanix.beem.listener.beemit.BeemItVenuesListOnTouchActionUpListener;
import com.daldanix.beem.listener.beemit.BeemItVenuesListOnTouchListener;
import com.daldanix.beem.model.GetFoursquareVenuesTaskParam;
import com.daldanix.beem.model.GetFoursquareVenuesTaskResult;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.beem.view.BeemItLocationActionStatus;
import com.daldanix.beem.view.BeemItPosition;
import com.daldanix.beem.view.OverScrollListView;

import java.util.List;

/**
 * Centres a gesture-locked map on the device location and loads nearby venues for each accepted
 * fix. Fixes come from fused location updates on the Google API client.
 */
public class BeemItLocationActivity extends AbstractActivity implements GoogleApiClient.ConnectionCallbacks, //
        GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMyLocationButtonClickListener
{

    private static final String tag = BeemItLocationActivity.class.getName();

    /**
     * In milliseconds. isBetterLocation uses it as the cutoff for a fix being significantly newer
     * or older.
     */
    private static final int TWO_MINUTES = 2 * 60 * 1000;
    private static final LocationRequest REQUEST = LocationRequest.create()//
            .setInterval( 5000 ) // 5 seconds
            .setFastestInterval( 16 ) // 16ms = 60fps
            .setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );
    /**
     * Stays null until onConnected gets a last known fix or the first update arrives.
     */
    private Location currentLocation = null;

    /**
     * Variables
     */
    private BeemItLocationActionStatus beemItLocationActionStatus;
    /**
     * Callers set this through setBeemItPosition. While it is TOP, new fixes update
     * currentLocation only, with no venue load and no camera move.
     */
    private BeemItPosition beemItPosition;

    /**
     * Layout variables
     */
    private int foursquareVenuesListCenterPosition;
    private int foursquareVenuesListTopPosition;
    private int topBarHeight;
    private int mapInitHeight;

    private ProgressDialog pdLoading;

    private GoogleMap mMap;

    private GoogleApiClient mGoogleApiClient;

    private LocationRequest mLocationRequest;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {

        super.onCreate( savedInstanceState );

        // Set the view
        setContentView( R.layout.activity_beem_it_location );

        // Assign button size variable
        topBarHeight = (int) (getScreenWidth() / 5.93);

        // Initialize the layout
        setupTopBar();
        // setupGoBackButton reads the top bar height that setupTopBar has just assigned, so this
        // order must stay. Both need topBarHeight, which is set above.
        setupGoBackButton();
        setupClearTextButton();

        // Assigns FoursquareVenuesListCenter position
        foursquareVenuesListCenterPosition = (int) (getScreenWidth() / 10.5F) + (int) (getScreenWidth() * 0.5);

        // Assigns FoursquareVenuesListTop position
        foursquareVenuesListTopPosition = (int) (getScreenWidth() / 10.5F);

        // Example for a 1080 px wide screen: the map is 540 px tall and the top offset is
        // 1080/10.5 = 102. The list centre is 102 + 540 = 642, so the list starts directly under
        // the map.
        mapInitHeight = (int)( getScreenWidth() * 0.5 ) ;

        // Sets the map top position
        Fragment mapFragment = getSupportFragmentManager().findFragmentById( R.id.map );
        FrameLayout.LayoutParams params = //
                new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, mapInitHeight, Gravity.TOP );
        params.topMargin = foursquareVenuesListTopPosition;
        mapFragment.getView().setLayoutParams( params );

        // Sets the FoursquareVensList central position
        OverScrollListView foursquareVenuesListView = (OverScrollListView) findViewById( R.id.foursquareVenuesListView );
        foursquareVenuesListView.setWrapperLinearLayoutTopPostion( foursquareVenuesListTopPosition );
        LinearLayout foursquareVenuesListViewLinearLayout = (LinearLayout) findViewById( R.id.foursquareVenuesListViewLinearLayout );
        foursquareVenuesListView.setWrapperLinearLayout( foursquareVenuesListViewLinearLayout );
        // The wrapper is the screen height minus the top offset, e.g. 1920 - 102 = 1818 px. Placed
        // at the centre position, part of it extends below the screen.
        FrameLayout.LayoutParams paramsListLayout = //
                new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,//
                        getScreenHeight() - foursquareVenuesListTopPosition, Gravity.TOP );
        paramsListLayout.topMargin = foursquareVenuesListCenterPosition;
        foursquareVenuesListViewLinearLayout.setLayoutParams( paramsListLayout );

        // Assigns left Padding Size
        foursquareVenuesListView.setPadding( (int) (0.046875 * screenWidth), //
                0, 0, 0 );

        // Initialize the foursquare venues list
        foursquareVenuesListView.setAdapter( new FoursquareVenuesEmptyAdapter( this ) );

        // Init the listview 3 listeners:
        // OnTouch
        foursquareVenuesListView.setOnTouchListener( new BeemItVenuesListOnTouchListener( this ) );

        // OnOverScrollBy
        foursquareVenuesListView.setOnOverScrollByListener( new BeemItVenuesListOnOverScrollByListener( this ) );

        // OnTouchActionUp
        foursquareVenuesListView.addOnTouchActionUpListener( new BeemItVenuesListOnTouchActionUpListener( this ) );

        // alert dialog if neither GPS nor network location is active
        LocationManager lm = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        // Passing false lists disabled providers too, so each one is checked with
        // isProviderEnabled.
        List<String> providers = lm.getProviders( false );
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        for ( String provider : providers )
        {
            boolean enabled = lm.isProviderEnabled( provider );
            if ( "gps".equals( provider ) && enabled )
            {
                gpsEnabled = true;
            }
            if ( "network".equals( provider ) && enabled )
            {
                networkEnabled = true;
            }
            Log.d( tag, "BeemItLocationActivity - provider: " + provider + " " + enabled );
        }

        // With both gps and network off, the settings dialog replaces the loading dialog. The API
        // client is built in either case.
        if ( !gpsEnabled && !networkEnabled )
        {
            showSettingsAlert();
        }
        else
        {
            showLoading();
        }

        // Create the GoogleApiClient instance
        mGoogleApiClient = new GoogleApiClient.Builder( this ) //
                .addApi( LocationServices.API ) //
                .addConnectionCallbacks( this ) //
                .addOnConnectionFailedListener( this ) //
                .build();
    }

    @Override
    protected void onStart()
    {
        // onStop disconnects the client, so every connect here leads to a new onConnected call
        // that requests location updates again.
        super.onStart();
        // Connect the client.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop()
    {

        // Disconnecting the client invalidates it.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Repeated on every resume because getMap can return null until the map is ready.
        setUpMapIfNeeded();
    }

    private void showLoading()
    {
        // Indeterminate and not cancelable, so only hideLoading removes it, after a venue task
        // finishes or when no location can come.
        this.pdLoading = ProgressDialog.show( BeemItLocationActivity.this, null, getString( R.string.loading_locations ), true,
                false );
    }

    private void hideLoading()
    {
        if ( this.pdLoading != null )
        {
            this.pdLoading.hide();
            // Cleared so that later calls do nothing.
            pdLoading = null;
        }
    }

    /**
     * Obtains the map from the {@link SupportMapFragment} and configures it, if it has not been obtained yet.
     * Called from {@link #onResume()} so that it is retried whenever the activity comes back to the foreground.
     */
    private void setUpMapIfNeeded()
    {
        // Do a null check to confirm that we have not already instantiated the map.
        if ( mMap == null )
        {

            // Try to obtain the map from the SupportMapFragment.
            mMap = ( (SupportMapFragment) getSupportFragmentManager().findFragmentById( R.id.map ) ).getMap();

            // Check if we were successful in obtaining the map.
            if ( mMap != null )
            {
                mMap.setMyLocationEnabled( true );

                // Set the listeners
                mMap.setOnMyLocationButtonClickListener( this );
                // With all gestures off, the camera moves only through animateCamera in
                // onLocationChanged.
                mMap.getUiSettings().setRotateGesturesEnabled( false );
                mMap.getUiSettings().setMyLocationButtonEnabled( false );
                mMap.getUiSettings().setAllGesturesEnabled( false );
                mMap.getUiSettings().setZoomControlsEnabled( false );
            }
        }
    }

    @Override
    public void onLocationChanged( Location location )
    {

        Log.d( tag, location.toString() );

        // Compared with the previous fix before currentLocation is replaced.
        boolean isBetterLocation = isBetterLocation( location, currentLocation );

        Log.d( tag, "Lon: " + location.getLongitude() + " lat: " + location.getLatitude() + " alt: " + location.getAltitude() );

        // An equal fix is skipped, so no duplicate venue request starts.
        if ( isBetterLocation && !location.equals( currentLocation ) )
        {
            currentLocation = location;
            // only if the Beem It position is not on the top
            if ( !BeemItPosition.TOP.equals( beemItPosition ) )
            {

                // Each accepted fix starts a new venue task, and each task's completion hides the
                // loading dialog.
                new GetFoursquareVenuesTask( BeemItLocationActivity.this ) {

                    @Override
                    protected void onPostExecute( GetFoursquareVenuesTaskResult result )
                    {
                        super.onPostExecute( result );
                        // Dismiss the progressdialog
                        hideLoading();
                    }

                }.execute( new GetFoursquareVenuesTaskParam( currentLocation.getLongitude(), currentLocation.getLatitude() ) );

                LatLng myLocation = new LatLng( currentLocation.getLatitude(), currentLocation.getLongitude() );
                // The map can still be missing (see setUpMapIfNeeded); the camera then stays put.
                if ( mMap != null )
                {
                    mMap.animateCamera( CameraUpdateFactory.newLatLngZoom( myLocation, 15 ) );
                }

            }
        }
    }

    @Override
    public void onConnected( Bundle bundle )
    {

        // Either fine or coarse permission is enough. Only when both are missing is the alert
        // shown in place of the loading dialog, and then no updates are requested.
        if ( ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
        {
            hideLoading();
            this.showSettingsAlert();
            return;
        }
        // This can be null. Otherwise the first update must beat this last known fix before venues
        // load.
        currentLocation = LocationServices.FusedLocationApi.getLastLocation( mGoogleApiClient );

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );
        // Fixes are delivered to onLocationChanged every 5 seconds at high accuracy.
        mLocationRequest.setInterval( 5000 ); // Update location every 5 seconds

        LocationServices.FusedLocationApi.requestLocationUpdates( //
                mGoogleApiClient, mLocationRequest, this );
    }

    @Override
    public void onConnectionFailed( ConnectionResult connectionResult )
    {
        Log.d( tag, connectionResult.toString() );
        // No fix and so no venue task will come to hide it.
        hideLoading();
    }

    @Override
    public void onConnectionSuspended( int i )
    {
        Log.i( tag, "GoogleApiClient connection has been suspend" );
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location
     *            The new Location that you want to evaluate
     * @param currentBestLocation
     *            The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation( Location location, Location currentBestLocation )
    {
        // Times are in milliseconds. Example: a fix 150000 ms newer than the current one exceeds
        // TWO_MINUTES and is accepted whatever its accuracy.
        if ( currentBestLocation == null )
        {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved
        if ( isSignificantlyNewer )
        {
            return true;
            // If the new location is more than two minutes older, it must be worse
        }
        else if ( isSignificantlyOlder )
        {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) ( location.getAccuracy() - currentBestLocation.getAccuracy() );
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // Example: 250 m vs 30 m gives 220. A newer fix from the same provider is then still
        // rejected.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider( location.getProvider(), currentBestLocation.getProvider() );

        // Determine location quality using a combination of timeliness and accuracy
        if ( isMoreAccurate )
        {
            return true;
        }
        else if ( isNewer && !isLessAccurate )
        {
            return true;
        }
        else if ( isNewer && !isSignificantlyLessAccurate && isFromSameProvider )
        {
            return true;
        }
        return false;
    }

    /** Checks whether two providers are the same */
    private boolean isSameProvider( String provider1, String provider2 )
    {
        // Two null providers count as the same.
        if ( provider1 == null )
        {
            return provider2 == null;
        }
        return provider1.equals( provider2 );
    }

    @Override
    protected void setupTopBar()
    {

        // Sets the Top Bar as image
        ImageView topBar = (ImageView) findViewById( R.id.topBar );
        // Example: 1080 / 5.93 gives 182 px.
        topBar.getLayoutParams().height = topBarHeight;
        topBar.setImageResource( R.drawable.topbarwhite_simple );
    }

    protected void setupGoBackButton()
    {

        ImageView topBar = (ImageView) findViewById( R.id.topBar );

        final ImageView goBackButton = (ImageView) findViewById( R.id.goBackButtonImageView );
        // The button is square. Example: 182 / 1.588 gives 114 px.
        goBackButton.getLayoutParams().width = goBackButton.getLayoutParams().height = (int) (topBar.getLayoutParams().height / 1.588);

        goBackButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v )
            {
                // Close this activity
                goBackButton.setBackgroundResource( R.drawable.gobackbutton_pressed );

                finish();
            }
        } );
    }

    /**
     * Assigns the style for clear text button
     */
    private void setupClearTextButton()
    {

        // Creates the clearTextButton
        TextView clearTextButton = (TextView) findViewById( R.id.clearTextButton );
        // Division happens before multiplication. Example: 182 / 3 = 60, then 60 * 2 = 120, not
        // 121.
        clearTextButton.getLayoutParams().height = topBarHeight / 3 * 2;

        // Styles the clearTextButton
        clearTextButton.setTypeface( getHelveticaNeueTypeface() );
        // Example: 182 / 5 gives 36 px of top padding.
        clearTextButton.setPadding( 0, topBarHeight / 5, 0, 0 );
        clearTextButton.setTextColor( AppSettings.getSentimentPositiveColor() );

        // When the clear text button is clicked this method is launched
        clearTextButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v )
            {

                // Clears the beemItLocation
                AppCache.getInstance().setBeemItLocation( null );

                // Finish the activity
                finish();

            }
        } );
    }

    /**
     * @return the beemItLocationActionStatus
     */
    public BeemItLocationActionStatus getBeemItLocationActionStatus()
    {
        return beemItLocationActionStatus;
    }

    /**
     * @param beemItLocationActionStatus
     *            the beemItLocationActionStatus to set
     */
    public void setBeemItLocationActionStatus( BeemItLocationActionStatus beemItLocationActionStatus )
    {
        this.beemItLocationActionStatus = beemItLocationActionStatus;
    }

    /**
     * @return the beemItPosition
     */
    public BeemItPosition getBeemItPosition()
    {
        return beemItPosition;
    }

    /**
     * @param beemItPosition
     *            the beemItPosition to set
     */
    public void setBeemItPosition( BeemItPosition beemItPosition )
    {
        this.beemItPosition = beemItPosition;
    }

    /**
     * @return the foursquareVenuesListCenterPosition
     */
    public int getFoursquareVenuesListCenterPosition()
    {
        return foursquareVenuesListCenterPosition;
    }

    /**
     * @return the foursquareVenuesListTopPosition
     */
    public int getFoursquareVenuesListTopPosition()
    {
        return foursquareVenuesListTopPosition;
    }

    /**
     * @return the mapInitHeight
     */
    public int getMapInitHeight()
    {
        return mapInitHeight;
    }

    /**
     * @return the currentLocation
     */
    public Location getCurrentLocation()
    {
        return currentLocation;
    }

    @Override
    public boolean onMyLocationButtonClick()
    {

        // Returning false lets the map run its default my-location behaviour.
        return false;
    }

    private void showSettingsAlert()
    {
        // build the location settings alert dialog
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder( this );

        // Setting Dialog Title
        alertDialog.setTitle( R.string.error_title );

        // Setting Dialog Message
        alertDialog.setMessage( R.string.error_location );

        // On pressing Settings button
        alertDialog.setPositiveButton( R.string.settings, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which )
            {
                Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                // onActivityResult matches on the same integer resource, so both places must use
                // it.
                startActivityForResult( intent, getResources().getInteger( R.integer.open_location_services_settings_activity_request ) );
            }
        } );

        // on pressing cancel button
        alertDialog.setNegativeButton( R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which )
            {
                dialog.cancel();
            }
        } );

        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Checks what activity he landed from.
        super.onActivityResult( requestCode, resultCode, data );

        if ( requestCode == this.getResources().getInteger( R.integer.open_location_services_settings_activity_request ) )
        {
            // Nothing to do here: location updates are requested when the API client connects.
        }

    }
}
