// A stand-in for Google Play services' GooglePlayServicesUtil, written for this project from the calls the app makes,
// not the library's code. The push client is the on-device stand-in GoogleCloudMessaging, which is always
// present, so the check answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
