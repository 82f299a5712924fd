// A stand-in for Google Play services' ConnectionResult, written for this project from the calls the app makes,
// not the library's code.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
