/*
 * Keeps a voice chat alive as a foreground service holding the audio session, a wake lock and an
 * inactivity timeout. A start proceeds only while the static running flag is set; onStartCommand
 * then starts the audio task under the AudioGuard lock and answers any waiting pendingResult
 * through finishPending. The static instance lets static helpers reach the live service, and
 * isConnected reads the guard's active flag under that lock. The stop action, stopChat, a removed
 * task, destruction and a failed start all end in shutdown, which runs once per service and
 * releases what was acquired.
 */
package com.jaldaria.demo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import unnamed.ActionRunnable;
import unnamed.ActivityHolder;
import unnamed.AudioGuard;
import unnamed.BoundTask;
import unnamed.DeviceRouteCallback;
import unnamed.MicrophoneSelector;
import unnamed.PendingVoiceResult;
import unnamed.StatusRunnable;
import unnamed.UpdateCallback;
import unnamed.VoiceCompat;

public final class VoiceChatService extends Service {
    private static final int ID = 401;
    /**
     * Five minutes, 300,000 ms, of inactivity before timeoutRunnable runs; resetTimeout restarts
     * the count.
     */
    static final long TIMEOUT_MS = 5L * 60L * 1_000L;
    /**
     * Two hours, 7,200,000 ms, used as the wake-lock timeout so the lock expires even if shutdown
     * never runs.
     */
    static final long MAX_CHAT_MS = 2L * 60L * 60L * 1_000L;
    private static final String CHANNEL = "augentor-voice";
    /**
     * Volatile so static helpers on other threads see the service set in onStartCommand and
     * cleared in shutdown.
     */
    public static volatile VoiceChatService instance;
    public static boolean running;
    public static PendingVoiceResult pendingResult;
    public static ActivityHolder activityHolder;
    public static boolean isConnected() { VoiceChatService service = instance; if(service == null) return false; AudioGuard guard = service.audioGuard; if(guard == null) return false; synchronized(guard){ return guard.active; } }
    /**
     * Reads background outside the guard lock; only active is read under it.
     */
    public static boolean isBackgroundConnected() { VoiceChatService service = instance; if(service == null) return false; AudioGuard guard = service.audioGuard; if(guard == null) return false; boolean active; synchronized(guard){ active = guard.active; } return active && service.background; }
    /**
     * running is cleared first so a start command still queued shuts down instead of connecting;
     * with no live instance the service is stopped through the system, and onDestroy then runs
     * shutdown.
     */
    public static void stopChat(Context context) { running = false; finishPending("Sprachchat beendet."); if(instance != null) { instance.shutdown(null); return; } context.stopService(new Intent(context, VoiceChatService.class)); }
    /**
     * Takes and clears the result before answering, so each pending result is completed once; a
     * null message means success, any other text is reported as voice_audio_error.
     */
    public static void finishPending(String message) { PendingVoiceResult result = pendingResult; pendingResult = null; if(result == null) return; UpdateCallback handler = result.handler; if(message == null) { handler.success(null); return; } handler.error("voice_audio_error", message, null); }
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ActionRunnable timeoutRunnable = new ActionRunnable(6, this);
    public AudioGuard audioGuard;
    public final DeviceRouteCallback deviceCallback = new DeviceRouteCallback(this);
    public MicrophoneSelector audioSession;
    public AudioManager audioManager;
    public AudioFocusRequest focusRequest;
    public PowerManager.WakeLock wakeLock;
    public boolean stopped;
    public boolean background;

    /**
     * Removing before reposting keeps a single pending timeout, so each call moves the deadline to
     * five minutes from now.
     */
    public static void resetTimeout() { VoiceChatService service = instance; if(service == null) return; service.handler.removeCallbacks(service.timeoutRunnable); service.handler.postDelayed(service.timeoutRunnable, TIMEOUT_MS); }
    @Override public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, the stop action or a cleared running flag all end the chat with the
        // closing message instead of connecting.
        if(intent == null || "stop".equals(intent.getAction()) || !running) { shutdown("Sprachchat beendet."); return START_NOT_STICKY; }
        // instance is set before isConnected because that check reads the static instance; a
        // second start while connected changes nothing, and background keeps its first value.
        instance = this; if(isConnected()) return START_NOT_STICKY; background = intent.getBooleanExtra("background", false);
        NotificationManager manager = getSystemService(NotificationManager.class); manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Sprachchat", NotificationManager.IMPORTANCE_LOW));
        // Request codes 401 and 402 keep the stop and open-app PendingIntents distinct.
        PendingIntent stopPending = PendingIntent.getService(this, 401, new Intent(this, VoiceChatService.class).setAction("stop"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent activityPending = PendingIntent.getActivity(this, 402, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this, CHANNEL).setSmallIcon(android.R.drawable.ic_btn_speak_now).setContentTitle("augentor Sprachchat aktiv").setContentText(background ? "Zuhören und Antworten auch bei gesperrtem Bildschirm." : "Andere Medien bleiben während des Gesprächs pausiert.").setContentIntent(activityPending).setOngoing(true).addAction(new Notification.Action.Builder(null, "Sprachchat beenden", stopPending).build()).build();
        // From Android Q on, the foreground start goes through VoiceCompat, older versions use
        // notification id 401; any exception in this block, including one rethrown from the
        // guarded start, answers the caller with its message or a fallback and shuts down.
        try { if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) VoiceCompat.startForeground(this, notification); else startForeground(ID, notification); audioManager = getSystemService(AudioManager.class); audioSession = new MicrophoneSelector(this);
            // The guard is stored before the task starts so the cleanup below and shutdown can
            // reach it.
            BoundTask task; AudioGuard guard = new AudioGuard(task = new BoundTask(21, this, intent)); audioGuard = guard;
            // On a failed start the audio resources are released before the error propagates.
            synchronized(guard) { if(!guard.active) { try { task.start(); guard.active = true; } catch (Exception exception) { VoiceChatService service = guard.owner.service; MicrophoneSelector session = service.audioSession; if(session != null) session.close(); AudioFocusRequest request = service.focusRequest; if(request != null) { service.audioManager.abandonAudioFocusRequest(request); service.focusRequest = null; } throw exception; } } }
            // These steps run only after the task started; finishPending(null) reports success to
            // the waiting caller, and the timeout begins counting.
            audioManager.registerAudioDeviceCallback(deviceCallback, handler); wakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "augentor:voice-chat"); wakeLock.acquire(MAX_CHAT_MS); resetTimeout(); finishPending(null); return START_NOT_STICKY; }
        catch(Exception exception) { finishPending(exception.getMessage() == null ? "Audioverbindung nicht verfügbar." : exception.getMessage()); shutdown(null); return START_NOT_STICKY; }
    }

    @Override public final IBinder onBind(Intent intent) { return null; }
    /**
     * Covers stopService from outside; if shutdown already ran, the stopped flag makes this a
     * no-op.
     */
    @Override public final void onDestroy() { shutdown(null); super.onDestroy(); }
    /**
     * Swiping the app away ends the chat and shows the closing message.
     */
    @Override public final void onTaskRemoved(Intent intent) { shutdown("Sprachchat beendet."); }
    public final void shutdown(String message) {
        // The stopped flag makes repeated calls no-ops; the chat's end also asks an active
        // non-meeting recording to stop.
        if(stopped) return; stopped = true; running = false; handler.removeCallbacks(timeoutRunnable); MobileRecordingService.stop();
        // The message is shown on the UI thread through the held activity; with no holder it is
        // dropped.
        if(message != null) { ActivityHolder holder = activityHolder; if(holder != null) { MainActivity activity = holder.activity; activity.runOnUiThread(new StatusRunnable(activity, message, 5)); } }
        // Audio resources are released only if the guard still marks the task active, and active
        // is cleared under the same lock isConnected uses.
        if(audioManager != null) audioManager.unregisterAudioDeviceCallback(deviceCallback); AudioGuard guard = audioGuard; if(guard != null) synchronized(guard){if(guard.active){guard.active=false;VoiceChatService service=guard.owner.service;MicrophoneSelector session=service.audioSession;if(session!=null) session.close();AudioFocusRequest request=service.focusRequest;if(request!=null){service.audioManager.abandonAudioFocusRequest(request);service.focusRequest=null;}}}
        // instance is cleared only if it still points here, so a newer service stays reachable;
        // any result still pending receives the closing error.
        if(wakeLock != null && wakeLock.isHeld()) wakeLock.release(); if(instance == this) instance = null; finishPending("Sprachchat beendet."); stopForeground(STOP_FOREGROUND_REMOVE); stopSelf();
    }
}
