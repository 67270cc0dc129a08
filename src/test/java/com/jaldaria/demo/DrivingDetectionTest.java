/*
 * Robolectric tests for driving detection, run through DartStandIn. setDrivingDetection and
 * drivingStatus answer maps, and enabling leaves registrations in RecognitionClient.registry under
 * transitions and updates. fire sends constructed recognition results through those registered
 * intents. The static DrivingRecognition fields and the registry persist within the JVM, so setUp
 * resets them before building a fresh activity.
 */
package com.jaldaria.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.google.android.gms.location.ActivityRecognitionResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.ActivityReading;
import unnamed.ApiConstants;
import unnamed.ParcelSerializer;
import unnamed.RecognitionClient;
import unnamed.TransitionEvent;
import unnamed.TransitionEventList;

@RunWith(RobolectricTestRunner.class)
public class DrivingDetectionTest {
  private static final String PERMISSION = "android.permission.ACTIVITY_RECOGNITION";
  private static final long HOUR = 3_600_000L;
  private MainActivity activity;
  private DartStandIn dart;

  @Before
  public void setUp() {
    DrivingRecognition.generation = 0;
    DrivingRecognition.starting = false;
    DrivingRecognition.active = false;
    RecognitionClient.registry.clear();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    dart = DartStandIn.attach(activity);
  }

  private void installServices() {
    // A package with this name at ApiConstants.minVersion lets the availability check pass; the
    // tests that skip this expect enabling to fail.
    PackageInfo info = new PackageInfo();
    info.packageName = "com.google.android.gms";
    info.setLongVersionCode(ApiConstants.minVersion);
    shadowOf(activity.getPackageManager()).installPackage(info);
  }

  private Map enable(boolean enabled) {
    return (Map) dart.call("setDrivingDetection", Map.of("enabled", enabled)).value;
  }

  private Map status() {
    return (Map) dart.call("drivingStatus", null).value;
  }

  private void answerPermission(int result) {
    // The permission request must use code 73. The shadow records it as a started activity, which
    // is answered here with the names and results extras.
    assertEquals(73, shadowOf(activity).getLastRequestedPermission().requestCode);
    Intent answer = new Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {PERMISSION})
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
    shadowOf(activity).receiveResult(
        shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, answer);
  }

  private static byte[] bytes(Parcelable value) {
    Parcel parcel = Parcel.obtain();
    value.writeToParcel(parcel, 0);
    byte[] bytes = parcel.marshall();
    parcel.recycle();
    return bytes;
  }

  private void fire(String extra, Object value) throws Exception {
    Intent fillIn = new Intent();
    String registration = "updates";
    // Byte arrays go to the transitions registration and Parcelables to updates.
    if (value instanceof byte[]) {
      fillIn.putExtra(extra, (byte[]) value);
      registration = "transitions";
    } else {
      fillIn.putExtra(extra, (Parcelable) value);
    }
    // send merges fillIn's extra into the registered intent, and idling lets the app handle it on
    // the main looper.
    RecognitionClient.registry.get(registration).send(activity, 0, fillIn);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void transition(int direction, long millis) throws Exception {
    // Milliseconds become nanoseconds, so 5000 ms is 5_000_000_000.
    ArrayList events = new ArrayList(List.of(new TransitionEvent(0, direction, millis * 1_000_000L)));
    fire("com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT",
        bytes(new TransitionEventList(events, null)));
  }

  private void reading(int type, int confidence, long millis) throws Exception {
    fire("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
        new ActivityRecognitionResult(List.of(new ActivityReading(type, confidence)), millis));
  }

  @Test
  public void enableRegistersBothRequests() {
    shadowOf(activity.getApplication()).grantPermissions(PERMISSION);
    installServices();
    Map answer = enable(true);
    assertEquals(true, answer.get("enabled"));
    assertEquals("Wartet auf erkannte Bewegung im Fahrzeug", answer.get("status"));
    // drivingStatus answers the same map as the enable call.
    assertEquals(answer, status());
    assertTrue(RecognitionClient.registry.containsKey("transitions"));
    assertTrue(RecognitionClient.registry.containsKey("updates"));
  }

  @Test
  public void eventsSetAndClearTheVehicleState() throws Exception {
    shadowOf(activity.getApplication()).grantPermissions(PERMISSION);
    installServices();
    enable(true);
    // Boot count 3 becomes the prefix of the trip id.
    Settings.Global.putInt(activity.getContentResolver(), Settings.Global.BOOT_COUNT, 3);
    ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
    transition(0, 5000);
    Map entered = status();
    assertEquals(true, entered.get("in_vehicle"));
    // The trip id joins the boot count and the event's milliseconds: 3 and 5000 give "3:5000".
    assertEquals("3:5000", entered.get("trip"));
    assertEquals("Bewegung im Fahrzeug erkannt", entered.get("status"));
    // Direction 1 clears the in-vehicle state.
    transition(1, 6000);
    assertEquals(false, status().get("in_vehicle"));
    transition(0, 7000);
    // A type 7 reading at confidence 70 keeps the state set, and the same type at 80 clears it.
    reading(7, 70, 8000);
    assertEquals(true, status().get("in_vehicle"));
    reading(7, 80, 9000);
    assertEquals(false, status().get("in_vehicle"));
    ShadowSystemClock.advanceBy(Duration.ofHours(6));
    transition(0, 10_099);
    // After six more hours and a new transition, the stored elapsed value is expected to stay at
    // 9000, from the last reading.
    assertEquals(9000, activity.getSharedPreferences("mobile-v2-driving", 0).getLong("elapsed", -1));
  }

  @Test
  public void permissionAndAvailability() {
    // Without the permission, the call waits on the permission request and stays unanswered.
    DartStandIn.Answer denied = dart.send("setDrivingDetection", Map.of("enabled", true));
    assertFalse(denied.answered);
    answerPermission(PackageManager.PERMISSION_DENIED);
    denied.await();
    assertEquals("permission_denied", denied.error.code);
    assertTrue(denied.error.getMessage().startsWith("Bewegungserkennung wurde nicht freigegeben"));

    DartStandIn.Answer missing = dart.send("setDrivingDetection", Map.of("enabled", true));
    shadowOf(activity.getApplication()).grantPermissions(PERMISSION);
    answerPermission(PackageManager.PERMISSION_GRANTED);
    missing.await();
    // The permission is granted but no services package is installed, so the answer is the
    // availability error.
    assertTrue(missing.error.getMessage().startsWith("Google Play-Dienste sind nicht verfügbar"));

    // Denied again so that the next call asks for the permission once more.
    shadowOf(activity.getApplication()).denyPermissions(PERMISSION);
    installServices();
    DartStandIn.Answer granted = dart.send("setDrivingDetection", Map.of("enabled", true));
    shadowOf(activity.getApplication()).grantPermissions(PERMISSION);
    answerPermission(PackageManager.PERMISSION_GRANTED);
    granted.await();
    assertEquals(true, ((Map) granted.value).get("enabled"));
  }

  @Test
  public void disableRemovesBothRegistrations() {
    shadowOf(activity.getApplication()).grantPermissions(PERMISSION);
    installServices();
    enable(true);
    Map answer = enable(false);
    assertEquals(false, answer.get("enabled"));
    assertEquals("Automatische Erkennung ausgeschaltet", answer.get("status"));
    // Disabling removes both registrations.
    assertTrue(RecognitionClient.registry.isEmpty());
  }

  @Test
  public void transitionEventListOrderAndParcel() {
    // Equal timestamps are accepted, so the order only has to be non-decreasing.
    ArrayList ordered = new ArrayList(List.of(
        new TransitionEvent(0, 0, 5), new TransitionEvent(0, 1, 5), new TransitionEvent(0, 0, 7)));
    Bundle extras = new Bundle();
    extras.putString("k", "v");
    TransitionEventList list = new TransitionEventList(ordered, extras);
    TransitionEventList copy =
        (TransitionEventList) ParcelSerializer.fromBytes(bytes(list), TransitionEventList.CREATOR);
    // A round trip through a Parcel must give an equal list with its extras kept.
    assertEquals(list, copy);
    assertEquals("v", copy.extras.getString("k"));
    ArrayList reversed = new ArrayList(List.of(new TransitionEvent(0, 0, 7), new TransitionEvent(0, 0, 5)));
    IllegalArgumentException e =
        assertThrows(IllegalArgumentException.class, () -> new TransitionEventList(reversed, null));
    assertTrue(e.getMessage().endsWith("ts1=5, ts2=7"));
  }
}
