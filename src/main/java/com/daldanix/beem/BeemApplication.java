/*
 * Sets up the app process at startup: it installs MultiDex, gives AppSettings the application
 * context, and caches this package's PackageInfo. It then sets the static Live and Dev flags from
 * whether the version name contains "dev", and starts Crashlytics through Fabric only for non-dev
 * builds. GetDeviceData reads the cached package info to build a map of device and app version
 * details.
 */
package com.daldanix.beem;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.daldanix.beem.settings.AppSettings;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BeemApplication extends Application
{
    public static final String CRASHLYTICS_ADDRESSBOOK_QUERY = "last_addressbook_query";

    private static final String tag = BeemApplication.class.getName();

    boolean mInBackground = false;

    /**
     * Filled once in onCreate; GetDeviceData uses fallback values while it is still null.
     */
    static PackageInfo pInfo;

    /**
     * Before onCreate runs, these defaults describe a dev build; onCreate then always assigns the
     * two as opposites.
     */
    public static boolean Live = false;
    public static boolean Dev = true;

    public boolean isApplicationInBackground()
    {
        Log.d( tag, String.format( "%s isApplicationInBackground", BeemApplication.class.getSimpleName() ) );
        return mInBackground;
    }

    public static Map<String, String> GetDeviceData()
    {
        // If package info is not loaded yet, the version reads "?.?.?" and the code reads 0.
        String app_ver_str = pInfo == null ? "?.?.?" : pInfo.versionName;
        int app_ver_num = pInfo == null ? 0 : pInfo.versionCode;

        Map<String, String> data = new HashMap<>();
        data.put( "Firmware", String.format( Locale.US, "Android %s (SDK %d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT ) );
        data.put( "Machine", String.format( Locale.US, "%s %s", Build.MANUFACTURER, Build.MODEL ) );
        data.put( "App Version Str", app_ver_str );
        // Locale.US keeps the digits ASCII, e.g. 20505001 becomes "20505001" on any device locale.
        data.put( "App Version Num", String.format( Locale.US, "%d", app_ver_num ) );
        return data;
    }

    @Override
    protected void attachBaseContext( Context base )
    {
        super.attachBaseContext( base );
        // Runs before onCreate, so classes in secondary dex files can be loaded by the time any
        // other startup code runs.
        MultiDex.install( this );
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        AppSettings.ApplicationContext = this.getApplicationContext();

        try
        {
            BeemApplication.pInfo = this.getPackageManager().getPackageInfo( this.getPackageName(), 0 );
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
        }

        // For example, "2.5.5-dev" selects Dev and skips crash reporting, while "2.5.5" selects
        // Live and starts Crashlytics.
        if ( BeemApplication.pInfo.versionName.contains( "dev" ) )
        {
            BeemApplication.Live = false;
            BeemApplication.Dev = true;
        }
        else
        {
            BeemApplication.Live = true;
            BeemApplication.Dev = false;

            // Fabric crashalytics from here
            Fabric.with( this, new Crashlytics() );
        }
    }
}
