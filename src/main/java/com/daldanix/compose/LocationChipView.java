/*
 * Shows a row of nearby venues as chips that follow the device location. The owning activity
 * drives it: onStart connects a Google Play services location client, onStop removes updates and
 * disconnects, and permission results are forwarded to it. Once connected and permitted, it uses
 * the last known location and then asks for high-accuracy updates every 5 seconds. Each new
 * location starts a Foursquare venue lookup whose results replace the chips. setChipList is
 * overridden so that a venue the user already picked stays selected across refreshes.
 */
package com.daldanix.compose;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.plumillonforge.android.chipview.Chip;
import com.plumillonforge.android.chipview.ChipView;
import com.daldanix.beem.R;
import com.daldanix.beem.asynch.tasks.GetFoursquareVenuesTask;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.model.GetFoursquareVenuesTaskParam;
import com.daldanix.beem.model.GetFoursquareVenuesTaskResult;

import java.util.List;

public class LocationChipView extends ChipView implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    /**
     * Request code for the location permission prompt; onRequestPermissionsResult ignores any
     * other code.
     */
    private final static int LOCATION_CODE = 1;
    private GoogleApiClient m_googleApiClient;
    private LocationRequest m_locationRequest;
    /**
     * The location the last venue lookup was started for; a repeat of it starts no new lookup.
     */
    Location m_currentLocation;
    private AbstractActivity m_context;
    
    public LocationChipView(Context context)
    {
        super (context);
        init(context, null);
    }

    public LocationChipView(Context context, AttributeSet attrs)
    {
        super (context, attrs);
        init(context, attrs);
    }

    public LocationChipView(Context context, AttributeSet attrs, int defStyle)
    {
        super (context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        // The view must be inflated inside an AbstractActivity; otherwise the cast throws
        // ClassCastException.
        m_context = (AbstractActivity)context;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        // The client is built once per view; onStart and onStop can connect and disconnect it many
        // times.
        m_googleApiClient = builder.build();
    }

    public void onStart()
    {
        m_googleApiClient.connect();
    }

    public void onStop()
    {
        // Updates are removed before disconnecting, since the removal call needs the connected
        // client; before the connection completes, or after it failed, none were requested.
        if (m_googleApiClient.isConnected())
        {
            LocationServices.FusedLocationApi.removeLocationUpdates(m_googleApiClient, this);
        }
        m_googleApiClient.disconnect();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == LOCATION_CODE)
        {
            // A grant makes the client reconnect, so onConnected runs again and now passes the
            // permission check. After a denial nothing more happens, and no venues load.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Permission granted, connect again to start location updates
                m_googleApiClient.reconnect();
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        // A request is made only when both fine and coarse permission are missing; with coarse
        // alone, updates go ahead. The rationale dialog and the system request are shown at the
        // same time.
        if (ActivityCompat.checkSelfPermission(m_context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(m_context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(m_context, Manifest.permission.ACCESS_FINE_LOCATION))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setMessage(R.string.error_location);
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
            }

            ActivityCompat.requestPermissions(m_context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_CODE);
            // No updates are requested here; a later grant restarts this path through reconnect.
            return;
        }

        // The last known location can be null, and onLocationChanged skips null.
        onLocationChanged(LocationServices.FusedLocationApi.getLastLocation(m_googleApiClient));

        m_locationRequest = LocationRequest.create();
        m_locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Interval is in milliseconds: 5000 means updates about every 5 seconds.
        m_locationRequest.setInterval(5000);
        LocationServices.FusedLocationApi.requestLocationUpdates(m_googleApiClient, m_locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // Suspension and failure are only logged; no retry is made here.
        Log.d("", "" + cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        Log.d("", "");
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Null and a location equal to the last one are skipped, so a lookup starts only when the
        // location changes.
        if (location != null && location.equals(m_currentLocation) == false)
        {
            m_currentLocation = location;

            // The task's parameter takes longitude first, then latitude.
            new GetFoursquareVenuesTask(m_context)
            {
                @Override
                protected void onPostExecute(GetFoursquareVenuesTaskResult result)
                {
                    List venues = result.getVenues();
                    // Goes through the override below, so any current selection survives the
                    // refresh.
                    LocationChipView.this.setChipList(venues);
                    hideLoading();
                }
            }.execute(new GetFoursquareVenuesTaskParam(m_currentLocation.getLongitude(), m_currentLocation.getLatitude()));
        }
    }

    @Override
    public void setChipList(List<Chip> chipList)
    {
        // Matching is by chip text. If "Central Park" is selected and the new list has a chip with
        // that text, the new object becomes the selected one.
        Chip selectedChip = getSelectedChip();

        // With nothing selected, the list simply replaces the old one.
        if (selectedChip == null)
        {
            super.setChipList(chipList);
            return;
        }

        for (Chip chip : chipList)
        {
            if (chip.getText().equals(selectedChip.getText()))
            {
                super.setChipList(chipList);
                setSelectedChip(chip);
                return;
            }
        }

        // Keep the current selection in the list even if the new venues don't contain it
        chipList.add(0, selectedChip);
        super.setChipList(chipList);
        setSelectedChip(selectedChip);
    }

    private void showLoading()
    {
    }

    private void hideLoading()
    {
    }

    /**
     * Opens the system location source settings, asking the activity for a result with the request
     * code from resources; a context that isn't an Activity just closes the dialog.
     */
    private void showSettingsAlert(final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.error_title);
        builder.setMessage(R.string.error_location);
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                if (context instanceof Activity)
                {
                    ((Activity) context).startActivityForResult(intent, getResources().getInteger(R.integer.open_location_services_settings_activity_request));
                }
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        builder.show();
    }
}
