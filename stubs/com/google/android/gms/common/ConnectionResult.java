// Stand-in for Google Play services' ConnectionResult (a program of the device, not served as a library):
// only the result codes that the SDK and the stand-in GooglePlayServicesUtil use.
package com.google.android.gms.common;

/**
 * Only constants here, unlike Play services, whose ConnectionResult also holds an error code and
 * an optional resolution.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
