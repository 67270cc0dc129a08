// Stand-in for Google Play services' ActivityRecognitionResult (not available here): the readings
// of one activity update and its time in elapsed realtime milliseconds, as a parcel.
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import unnamed.ParcelSerializer;
import unnamed.SafeParcelCreator;
import unnamed.SafeParcelable;

public final class ActivityRecognitionResult extends SafeParcelable {
  public static final Parcelable.Creator<ActivityRecognitionResult> CREATOR =
      new SafeParcelCreator(23);
  private static final String RESULT_EXTRA =
      "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

  public final List probableActivities;
  public final long elapsedRealtimeMillis;

  public ActivityRecognitionResult(List readings, long elapsedMillis) {
    this.probableActivities = readings;
    this.elapsedRealtimeMillis = elapsedMillis;
  }

  /**
   * The result the intent carries under the result extra, as a parcel or as its bytes, in a list;
   * null when it carries none.
   */
  public static List extractResults(Intent intent) {
    Bundle extras = intent == null ? null : intent.getExtras();
    Object extra = extras == null ? null : extras.get(RESULT_EXTRA);
    if (extra instanceof byte[]) {
      extra = ParcelSerializer.fromBytes((byte[]) extra, CREATOR);
    }
    return extra instanceof ActivityRecognitionResult ? Collections.singletonList(extra) : null;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    parcel.writeTypedList(this.probableActivities);
    parcel.writeLong(this.elapsedRealtimeMillis);
  }
}
