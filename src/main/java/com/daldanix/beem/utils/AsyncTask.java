package com.daldanix.beem.utils;

/**
 * The task the API templates subclass: Android's AsyncTask under the app's own name.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
