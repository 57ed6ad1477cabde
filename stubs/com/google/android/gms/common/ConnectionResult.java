// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the result
// code of a check or connection; this build's services always answer SUCCESS.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
