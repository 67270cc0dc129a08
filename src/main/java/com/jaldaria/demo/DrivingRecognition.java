/*
 * Receives Google Play services activity-transition and activity-update broadcasts and keeps a
 * small "in vehicle" state in private preferences, which the status query reads back. setEnabled
 * either tears everything down or checks permission and Play services before startRecognition
 * registers two requests: one for entering and leaving a vehicle, and one for periodic activity
 * updates. Both requests point at the same broadcast PendingIntent, so their results come back to
 * onReceive. onReceive decodes either kind of result and passes vehicle or on-foot readings to
 * saveVehicleState, which rejects stale, future and out-of-order events and assigns a trip id.
 * getStatus combines the stored flag, permission, service availability and event freshness into a
 * map, and restarts recognition when it should be running but is neither active nor starting.
 */
package com.jaldaria.demo;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.ActivityRecognitionResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import unnamed.ActivityFilter;
import unnamed.ActivityReading;
import unnamed.ActivityRequest;
import unnamed.ActivityRequestConfig;
import unnamed.ApiBinding;
import unnamed.ApiConstants;
import unnamed.Availability;
import unnamed.ClientOptions;
import unnamed.ClientSettings;
import unnamed.DrivingRecognitionCallback;
import unnamed.ParcelSerializer;
import unnamed.PendingTask;
import unnamed.RecognitionClient;
import unnamed.RemoveActivityTransitions;
import unnamed.RemoveActivityUpdates;
import unnamed.RequestBuilder;
import unnamed.RequestDefaults;
import unnamed.ResultConsumer;
import unnamed.ResultObserver;
import unnamed.Scheduler;
import unnamed.Schedulers;
import unnamed.TaskUtils;
import unnamed.TransitionEvent;
import unnamed.TransitionEventList;

public final class DrivingRecognition extends BroadcastReceiver {
  /**
   * onReceive ignores any intent that does not carry this action.
   */
  private static final String ACTION = "com.jaldaria.demo.DRIVING_ACTIVITY";
  private static final String PREFERENCES = "mobile-v2-driving";
  /**
   * Extra keys under which Play services places a serialized transition result and an activity
   * result in the delivered intent.
   */
  private static final String TRANSITION_EXTRA =
      "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT";
  private static final String RESULT_EXTRA =
      "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";
  /**
   * onReceive drops readings whose confidence is below this value.
   */
  private static final int MINIMUM_CONFIDENCE = 75;
  /**
   * Six hours, which is 21,600,000 ms of elapsedRealtime. Older events are not saved, and
   * getStatus treats them as not current.
   */
  private static final long MAXIMUM_EVENT_AGE_MILLISECONDS = 6L * 60L * 60L * 1000L;

  // Activity types and transition directions as reported by Play services.
  private static final int IN_VEHICLE = 0;
  private static final int ON_BICYCLE = 1;
  private static final int ON_FOOT = 2;
  private static final int WALKING = 7;
  private static final int RUNNING = 8;
  private static final int TRANSITION_ENTER = 0;
  private static final int TRANSITION_EXIT = 1;

  /**
   * Incremented on each start and each disable. Each start hands its own value to
   * DrivingRecognitionCallback.
   */
  public static int generation;
  /**
   * True from the start of startRecognition until it is reset. While it is true, a second start is
   * refused.
   */
  public static boolean starting;
  /**
   * getStatus reads this to decide whether to restart recognition. It is cleared here on disable
   * and on a failed start.
   */
  public static boolean active;

  /**
   * Every call uses the same component, action and request code, so each call yields an equivalent
   * PendingIntent. That is what lets cancelRequests remove the registrations made by
   * startRecognition. On Android 12 and later the intent must be declared mutable so Play services
   * can add its result extras.
   */
  public static PendingIntent buildPendingIntent(Context context) {
    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      flags |= PendingIntent.FLAG_MUTABLE;
    }
    Intent intent = new Intent(context, DrivingRecognition.class).setAction(ACTION);
    return PendingIntent.getBroadcast(context, 395, intent, flags);
  }

  /**
   * The runtime ACTIVITY_RECOGNITION permission exists only from Android 10 on, so earlier
   * versions count as granted.
   */
  public static boolean hasActivityPermission(Context context) {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        || context.checkSelfPermission("android.permission.ACTIVITY_RECOGNITION")
            == PackageManager.PERMISSION_GRANTED;
  }

  public static void startRecognition(Context context, Consumer success, Consumer error) {
    // Refusing here keeps two starts from overlapping. The caller gets an error and the start
    // already running continues.
    if (starting) {
      error.accept("Bewegungserkennung startet bereits.");
      return;
    }
    starting = true;
    // Pre-increment, so if generation was 3, this start and its callback carry 4.
    int currentGeneration = ++generation;
    try {
      // Two filters are built: entering a vehicle and exiting one. No other activity type produces
      // transition events.
      ActivityFilter[] filterArray = new ActivityFilter[2];
      ActivityFilter.checkTransitionType(TRANSITION_ENTER);
      filterArray[0] = new ActivityFilter(IN_VEHICLE, TRANSITION_ENTER);
      ActivityFilter.checkTransitionType(TRANSITION_EXIT);
      filterArray[1] = new ActivityFilter(IN_VEHICLE, TRANSITION_EXIT);
      List filters = Arrays.asList(filterArray);
      ActivityRequest activityRequest =
          new ActivityRequest(filters, null, null, null);
      PendingTask[] registrations = new PendingTask[2];
      ApiBinding api = RecognitionClient.API;
      ClientOptions options = RequestDefaults.options;
      ClientSettings settings = ClientSettings.DEFAULT;

      // Each registration uses its own client but the same PendingIntent, and each is submitted as
      // a task collected in registrations.
      RecognitionClient transitionClient = new RecognitionClient(context, api, options, settings);
      PendingIntent transitionIntent = buildPendingIntent(context);
      activityRequest.contextTag = transitionClient.contextTag;
      RequestBuilder transitionCall = RequestBuilder.create();
      transitionCall.body = new ApiBinding(activityRequest, transitionIntent, 27);
      transitionCall.methodKey = 2405;
      registrations[0] = transitionClient.submit(1, transitionCall.build());

      RecognitionClient updateClient = new RecognitionClient(context, api, options, settings);
      PendingIntent updateIntent = buildPendingIntent(context);
      ActivityRequestConfig config =
          new ActivityRequestConfig(60_000L, true, null, null, null, false, null, 0L, null);
      config.contextTag = updateClient.contextTag;
      RequestBuilder updateCall = RequestBuilder.create();
      updateCall.body = new ApiBinding(config, updateIntent, 28);
      updateCall.methodKey = 2401;
      registrations[1] = updateClient.submit(1, updateCall.build());

      // The combined task completes only after both registrations do. Its observer runs the
      // callback with this start's generation, context and both handlers, and notifyListeners is
      // called right after the observer is added.
      PendingTask registration = TaskUtils.whenAll(registrations);
      DrivingRecognitionCallback callback =
          new DrivingRecognitionCallback(currentGeneration, context, error, success);
      Scheduler scheduler = Schedulers.DEFAULT;
      ResultObserver observer = new ResultObserver(scheduler, callback);
      registration.listeners.add(observer);
      registration.notifyListeners();
    } catch (RuntimeException e) {
      active = false;
      starting = false;
      cancelRequests(context);
      context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
          .edit()
          .putBoolean("enabled", false)
          .apply();
      error.accept(
          "Erkennung konnte nicht gestartet werden. Die Fahrseite bleibt manuell verfügbar.");
    }
  }

  /**
   * Best effort: both removals are submitted without waiting for their results. Runtime exceptions
   * are swallowed, so callers in failure and disable paths never get a second exception.
   */
  public static void cancelRequests(Context context) {
    try {
      ApiBinding api = RecognitionClient.API;
      ClientOptions options = RequestDefaults.options;
      ClientSettings settings = ClientSettings.DEFAULT;

      RecognitionClient transitionClient = new RecognitionClient(context, api, options, settings);
      PendingIntent transitionIntent = buildPendingIntent(context);
      RequestBuilder transitionCall = RequestBuilder.create();
      transitionCall.body = new RemoveActivityTransitions(26, transitionIntent);
      transitionCall.methodKey = 2406;
      transitionClient.submit(1, transitionCall.build());

      RecognitionClient updateClient = new RecognitionClient(context, api, options, settings);
      PendingIntent updateIntent = buildPendingIntent(context);
      RequestBuilder updateCall = RequestBuilder.create();
      updateCall.body = new RemoveActivityUpdates(27, updateIntent);
      updateCall.methodKey = 2402;
      updateClient.submit(1, updateCall.build());
    } catch (RuntimeException ignored) {
    }
  }

  public static void setEnabled(
      Context context,
      boolean enabled,
      Consumer success,
      Consumer error) {
    // Disabling bumps generation so any start still in flight carries an older number. It also
    // clears both flags and the stored vehicle state. The boot key is kept.
    if (!enabled) {
      generation++;
      starting = false;
      active = false;
      // commit runs synchronously, so success is reported only after the disabled state is
      // actually stored.
      boolean saved =
          context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
              .edit()
              .putBoolean("enabled", false)
              .remove("vehicle")
              .remove("trip")
              .remove("elapsed")
              .remove("error")
              .commit();
      if (!saved) {
        error.accept("Einstellung konnte nicht gesichert werden.");
        return;
      }
      cancelRequests(context);
      success.accept(getStatus(context));
      return;
    }
    // Enabling checks permission first and then Play services. Either failure is reported without
    // touching preferences, and the start result arrives asynchronously through success or error.
    if (!hasActivityPermission(context)) {
      error.accept(
          "Bewegungserkennung wurde nicht freigegeben. Die Fahrseite bleibt manuell verfügbar.");
      return;
    }
    if (Availability.INSTANCE.isAvailable(context, ApiConstants.minVersion)
        != ConnectionResult.SUCCESS) {
      error.accept(
          "Google Play-Dienste sind nicht verfügbar. Die Fahrseite bitte manuell öffnen.");
      return;
    }
    startRecognition(context, success, error);
  }

  public static HashMap<String, Object> getStatus(Context context) {
    SharedPreferences preferences =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    boolean enabledByUser = preferences.getBoolean("enabled", false);
    boolean permissionGranted = hasActivityPermission(context);
    boolean servicesAvailable =
        Availability.INSTANCE.isAvailable(context, ApiConstants.minVersion)
            == ConnectionResult.SUCCESS;
    boolean ready = enabledByUser && permissionGranted && servicesAvailable;
    // Querying the status can restart recognition as a side effect, with ResultConsumer instances
    // standing in for the two handlers.
    if (ready && !active && !starting) {
      startRecognition(context, new ResultConsumer(0), new ResultConsumer(1));
    }
    long since = preferences.getLong("elapsed", -1);
    long now = SystemClock.elapsedRealtime();
    // elapsedRealtime restarts at each boot, so stored times can only be compared within the same
    // boot count. The default of -1 here and -2 for the stored value mean a missing value on
    // either side never matches.
    int currentBoot =
        Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, -1);
    int storedBoot = preferences.getInt("boot", -2);
    // Example: since is 1,000,000 and now is 22,600,000. The difference is exactly 21,600,000, so
    // the event is still current; one millisecond later it is not.
    boolean eventCurrent =
        storedBoot == currentBoot
            && since >= 0
            && now >= since
            && now - since <= MAXIMUM_EVENT_AGE_MILLISECONDS;
    HashMap<String, Object> status = new HashMap<>();
    status.put("enabled", ready);
    status.put("in_vehicle", ready && eventCurrent && preferences.getBoolean("vehicle", false));
    status.put("trip", eventCurrent ? preferences.getString("trip", "") : "");
    status.put("recording", MobileRecordingService.recording);
    String error = preferences.getString("error", "");
    // Checked in order: user switch, permission, Play services, stored error text, then the
    // vehicle state. The first failing check decides the message.
    status.put(
        "status",
        !enabledByUser
            ? "Automatische Erkennung ausgeschaltet"
            : !permissionGranted
                ? "Bewegungserkennung nicht freigegeben · manuell öffnen"
                : !servicesAvailable
                    ? "Google Play-Dienste nicht verfügbar · manuell öffnen"
                    : !error.isEmpty()
                        ? error
                        : eventCurrent && preferences.getBoolean("vehicle", false)
                            ? "Bewegung im Fahrzeug erkannt"
                            : "Wartet auf erkannte Bewegung im Fahrzeug");
    return status;
  }

  public static void saveVehicleState(Context context, boolean vehicle, long eventTime) {
    SharedPreferences preferences =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    int bootId =
        Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, -1);
    long now = SystemClock.elapsedRealtime();
    // Ignore the event if recognition is disabled, the time is negative, the time lies in the
    // future, or the event is more than six hours old.
    if (!preferences.getBoolean("enabled", false)
        || eventTime < 0
        || eventTime > now
        || now - eventTime > MAXIMUM_EVENT_AGE_MILLISECONDS) {
      return;
    }
    int storedBoot = preferences.getInt("boot", -2);
    long storedEventTime = preferences.getLong("elapsed", -1);
    // Older events of the current boot never overwrite a newer state.
    if (storedBoot == bootId && eventTime < storedEventTime) {
      return;
    }
    // A trip counts as ongoing only if the stored state is from this boot and says vehicle.
    boolean wasTracking = storedBoot == bootId && preferences.getBoolean("vehicle", false);
    // Entering while no trip is ongoing starts a new trip id "boot:eventTime", e.g. boot 12 and
    // event 5000 give "12:5000". A repeated enter keeps the existing id, and leaving clears it.
    String trip = vehicle
        ? (wasTracking ? preferences.getString("trip", "") : bootId + ":" + eventTime)
        : "";
    preferences
        .edit()
        .putBoolean("vehicle", vehicle)
        .putLong("elapsed", eventTime)
        .putInt("boot", bootId)
        .putString("trip", trip)
        .apply();
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // Broadcasts without the action, and any broadcast arriving after the permission was revoked,
    // are ignored.
    if (intent == null || !ACTION.equals(intent.getAction()) || !hasActivityPermission(context)) {
      return;
    }
    if (intent.hasExtra(TRANSITION_EXTRA)) {
      byte[] bytes = intent.getByteArrayExtra(TRANSITION_EXTRA);
      TransitionEventList result =
          bytes == null
              ? null
              : (TransitionEventList) ParcelSerializer.fromBytes(bytes, TransitionEventList.CREATOR);
      if (result != null) {
        for (TransitionEvent event : (List<TransitionEvent>) result.transitionEvents) {
          if (event.activityType == IN_VEHICLE) {
            // The event timestamp is in nanoseconds of elapsed realtime. Dividing by 1,000,000
            // gives milliseconds, e.g. 7,200,000,000,000 ns becomes 7,200,000 ms.
            saveVehicleState(
                context,
                event.transitionType == TRANSITION_ENTER,
                event.timestamp / 1_000_000L);
          }
        }
      }
    }
    // Without the result extra, stop unless the library can still extract results. This ends
    // processing for transition-only broadcasts.
    if (!intent.hasExtra(RESULT_EXTRA)) {
      List items = ActivityRecognitionResult.extractResults(intent);
      if (items == null || items.isEmpty()) {
        return;
      }
    }
    // The activity result arrives either serialized or as a parcelable extra.
    ActivityRecognitionResult update = null;
    BaseBundle extras = intent.getExtras();
    if (extras != null) {
      Object extra = extras.get(RESULT_EXTRA);
      if (extra instanceof byte[]) {
        update = (ActivityRecognitionResult)
            ParcelSerializer.fromBytes((byte[]) extra, ActivityRecognitionResult.CREATOR);
      } else if (extra instanceof ActivityRecognitionResult) {
        update = (ActivityRecognitionResult) extra;
      }
    }
    // Fallback when the extra is missing or undecodable: use the last result the library extracts
    // from the intent.
    if (update == null) {
      List items = ActivityRecognitionResult.extractResults(intent);
      update = items == null || items.isEmpty()
          ? null
          : (ActivityRecognitionResult) items.get(items.size() - 1);
    }
    if (update == null) {
      return;
    }
    long eventTime = update.elapsedRealtimeMillis;
    // Only the first entry of probableActivities is considered.
    ActivityReading activity = (ActivityReading) update.probableActivities.get(0);
    if (activity.confidence < MINIMUM_CONFIDENCE) {
      return;
    }
    // A vehicle reading marks vehicle. Walking, running, cycling and on-foot readings clear it,
    // and any other type leaves the stored state unchanged.
    if (activity.getType() == IN_VEHICLE) {
      saveVehicleState(context, true, eventTime);
    } else if (activity.getType() == WALKING
        || activity.getType() == RUNNING
        || activity.getType() == ON_BICYCLE
        || activity.getType() == ON_FOOT) {
      saveVehicleState(context, false, eventTime);
    }
  }
}
