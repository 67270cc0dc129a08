// Stand-in for Google Play services' ConnectionResult (not available here): the codes that
// Availability answers.
package com.google.android.gms.common;

public final class ConnectionResult {
  public static final int SUCCESS = 0;
  public static final int SERVICE_MISSING = 1;
}
