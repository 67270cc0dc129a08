/*
 * Records audio in a foreground service and keeps each take as a WAV file plus a JSON record in
 * the app's mobile-v2/audio folder. A caller first hands a context to setPendingOptions, which
 * claims the single recording slot in static state, then starts the service; onStartCommand posts
 * the notification, takes a wake lock and starts a background thread. The static volatile fields
 * are the shared state that status() reports and that stop(), the stop action and onDestroy change
 * by raising the stopping flag. finishRecording patches the WAV header once the length is known,
 * renames the partial file and saves the record through saveRecord, which loadRecordings reads
 * back newest first.
 */
package com.jaldaria.demo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RecordingCompat;
import unnamed.ActionRunnable;

public final class MobileRecordingService extends Service {
    public volatile static boolean recording;
    public volatile static boolean stopping;
    public volatile static double level;
    public volatile static long sampleCount;
    public volatile static long durationSamples;
    public volatile static String error = "";
    public volatile static String input = "";
    /**
     * Set by setPendingOptions and cleared when the start fails; onStartCommand refuses to start
     * without it.
     */
    public static JSONObject recordingContext;
    public static String recordingId = "";
    public Thread recordingThread;
    public AudioRecord audioRecord;
    public PowerManager.WakeLock wakeLock;

    public static File audioDir(Context context){ File dir=new File(context.getFilesDir(),"mobile-v2/audio"); dir.mkdirs(); return dir; }

    /**
     * Synchronized so two callers cannot both pass the recording check and claim the slot at once.
     */
    public static synchronized void setPendingOptions(String json) throws JSONException {
        // Setting recording to true below is what makes a second call fail here until the flag is
        // cleared.
        if(recording) throw new IllegalStateException("Es läuft bereits eine Aufnahme.");
        JSONObject context=new JSONObject(json);
        // Owner must be non-empty and kind one of meeting, note, dictation or chat; a context with
        // kind "memo" is rejected.
        if(context.optString("owner").isEmpty() || !Arrays.asList("meeting","note","dictation","chat").contains(context.optString("kind"))) throw new IllegalArgumentException("Aufnahmekontext fehlt.");
        // Resets every counter and message from the previous take so status() reports no stale
        // values before the new one starts.
        recordingContext=context; recording=true; stopping=false; durationSamples=0; sampleCount=0; level=0.0; error=""; recordingId=""; input="";
    }

    // Writes to a temporary file first and renames it, so a crash never leaves a half-written record.
    public static void saveRecord(Context context, JSONObject record) {
        try {
            // The record must carry an id; getString throws if it is missing, and the exception
            // leaves unchecked through sneakyThrow.
            File target = new File(audioDir(context), record.getString("id") + ".json");
            File temporary = new File(audioDir(context), record.getString("id") + ".tmp");
            try (FileOutputStream output = new FileOutputStream(temporary)) {
                output.write(record.toString().getBytes(StandardCharsets.UTF_8));
                // Syncing before the rename gets the bytes onto disk before the .json name can
                // point at them.
                output.getFD().sync();
            }
            if(!temporary.renameTo(target)) throw new IOException("Aufnahmedaten konnten nicht gesichert werden.");
        } catch (Throwable exception) { throw sneakyThrow(exception); }
    }

    public static JSONArray loadRecordings(Context context) {
        JSONArray result=new JSONArray();
        // listFiles returns null when the folder cannot be read, which yields an empty array.
        File[] files=audioDir(context).listFiles();
        // Only .json files are read, so .tmp and .wav files are skipped, and a file that fails to
        // read or parse is left out silently.
        if(files!=null) { Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed()); for(File file: files) if(file.getName().endsWith(".json")) try { result.put(new JSONObject(new String(Files.readAllBytes(file.toPath()),StandardCharsets.UTF_8))); } catch(Exception ignored) {} }
        return result;
    }

    // WAV header for 16 kHz, mono, 16-bit PCM.
    public static void writeWavHeader(RandomAccessFile output,long audioBytes) {
        try {
            // The RIFF size counts the 36 header bytes after this field plus the audio, so 64,000
            // audio bytes give 64,036.
            output.seek(0); output.writeBytes("RIFF"); writeLittleEndian(output,36+audioBytes,4); output.writeBytes("WAVEfmt "); writeLittleEndian(output,16,4);
            // Byte rate 32,000 is 16,000 samples × 2 bytes, and block align 2 is one 16-bit mono
            // frame.
            writeLittleEndian(output,1,2); writeLittleEndian(output,1,2); writeLittleEndian(output,16_000,4); writeLittleEndian(output,32_000,4); writeLittleEndian(output,2,2); writeLittleEndian(output,16,2); output.writeBytes("data"); writeLittleEndian(output,audioBytes,4);
        } catch (Throwable exception) { throw sneakyThrow(exception); }
    }
    /**
     * Writes the lowest byte first; 16,000 (0x3E80) becomes 0x80, 0x3E, 0x00, 0x00.
     */
    public static void writeLittleEndian(RandomAccessFile output,long value,int bytes) throws IOException { for(int index=0; index<bytes; index++) output.write((int)(value>>(8*index))&0xff); }

    /**
     * Expects output to hold a 44-byte header slot followed by raw PCM; the header is filled only
     * now because the audio length is known only at the end.
     */
    public final void finishRecording(RandomAccessFile output, JSONObject meta, String state, String error) throws IOException, JSONException {
        // A 64,044-byte file yields 64,000 audio bytes; syncing before close makes the patched
        // header durable before the rename publishes the file.
        long size=output.length(); long audioBytes=size-44; writeWavHeader(output,audioBytes); output.getFD().sync(); output.close();
        File partial=new File(audioDir(this),meta.getString("id")+".wav.part"); File target=new File(audioDir(this),meta.getString("id")+".wav");
        // If the rename fails, no JSON record is saved for this take.
        if(!partial.renameTo(target)) throw new IOException("Aufnahme konnte nicht abgeschlossen werden.");
        // size keeps the full file length including the header, while duration_ms uses audio bytes
        // only: 64,000 × 1000 / 32,000 = 2,000 ms.
        meta.put("state",state).put("size",size).put("duration_ms",audioBytes*1000/32_000).put("error",error).put("path",target.getAbsolutePath()); saveRecord(this,meta);
    }

    // Duration is derived from recorded bytes at 32000 bytes per second.
    public static HashMap status() { HashMap result=new HashMap<>(); result.put("active",recording); result.put("stopping",stopping); result.put("level",level); result.put("duration_ms",durationSamples*1000/32_000); result.put("id",recordingId); result.put("error",error); result.put("input",input); return result; }
    /**
     * Raises the stopping flag only when a context exists and its kind is not meeting, so a
     * meeting take keeps running through this call.
     */
    public static synchronized void stop() { JSONObject context=recordingContext; if(context!=null && !"meeting".equals(context.optString("kind"))) stopping=true; }

    @Override public final int onStartCommand(Intent intent,int flags,int startId) {
        // The notification's stop action arrives here and only raises the flag for the recording
        // thread to act on.
        if(intent!=null && "stop".equals(intent.getAction())) { stopping=true; return START_NOT_STICKY; }
        // A repeated start while the thread exists is ignored, and a start without a pending
        // context stops the service at once.
        if(recordingThread!=null || recordingContext==null){ if(recordingThread==null) stopSelf(); return START_NOT_STICKY; }
        NotificationManager manager=getSystemService(NotificationManager.class); manager.createNotificationChannel(new NotificationChannel("augentor-recording","Aufnahmen",NotificationManager.IMPORTANCE_LOW));
        Intent stopIntent=new Intent(this,MobileRecordingService.class).setAction("stop"); PendingIntent stopPending=PendingIntent.getService(this,1,stopIntent,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        Intent activityIntent=new Intent(this,MainActivity.class); PendingIntent activityPending=PendingIntent.getActivity(this,2,activityIntent,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification=new Notification.Builder(this,"augentor-recording").setSmallIcon(android.R.drawable.ic_btn_speak_now).setContentTitle("augentor nimmt auf").setContentText("Die Aufnahme wird auf diesem Gerät gesichert.").setContentIntent(activityPending).setOngoing(true).addAction(new Notification.Action.Builder(null,"Aufnahme beenden",stopPending).build()).build();
        try {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) RecordingCompat.startForeground(this,notification); else startForeground(390,notification);
            // The wake lock expires on its own after 4 × 60 × 60 × 1000 = 14,400,000 ms, four
            // hours.
            wakeLock=((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"augentor:recording"); wakeLock.acquire(4*60*60*1000L);
            // Any failure in these steps clears recording and recordingContext so
            // setPendingOptions can accept a new take, and stops the service.
            recordingThread=new Thread(new ActionRunnable(3,this),"augentor-audio"); recordingThread.start(); return START_NOT_STICKY;
        } catch(Exception exception){ error="Aufnahme konnte nicht gestartet werden."; recording=false; recordingContext=null; stopSelf(); return START_NOT_STICKY; }
    }

    @Override public final IBinder onBind(Intent intent){ return null; }
    /**
     * Only raises the stopping flag; the recording thread is not joined here.
     */
    @Override public final void onDestroy(){ stopping=true; super.onDestroy(); }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T { throw (T) thrown; }
}
