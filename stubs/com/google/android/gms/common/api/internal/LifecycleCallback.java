// Stand-in for Google Play services' LifecycleCallback (not available here): the callbacks that
// LifecycleFragment keeps; no member is used, so it is a plain class.
package com.google.android.gms.common.api.internal;

public class LifecycleCallback {
}
