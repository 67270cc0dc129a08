/*
 * Exercises the recording and voice-chat services end to end through MainActivity's channel, with
 * Robolectric shadows for the microphone, permissions, audio routing and text-to-speech. Each test
 * calls a channel method through DartStandIn, then builds the service from the intent the app
 * started. It then waits on the service's thread or on the static fields the services share. The
 * fake microphone feeds one constant sample value, so sizes, durations and levels in the WAV file
 * and the status map can be checked exactly.
 */
package com.jaldaria.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordingVoiceTest {
  static final String MIC = Manifest.permission.RECORD_AUDIO;
  Application app;
  ActivityController<MainActivity> controller;
  MainActivity activity;
  DartStandIn dart;
  volatile int chunks; // reads of 3200 bytes (samples of 1000) the microphone still gives; -1: no end
  /**
   * The audio source of the last AudioRecord created; it is set on the recording thread and polled
   * by the test, hence volatile.
   */
  volatile int source;

  @Before
  public void setUp() {
    // These static fields outlive a single service instance, so each test resets them before it
    // starts.
    MobileRecordingService.recording = false;
    MobileRecordingService.stopping = false;
    MobileRecordingService.recordingContext = null;
    VoiceChatService.instance = null;
    VoiceChatService.running = false;
    VoiceChatService.pendingResult = null;
    app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(MIC, Manifest.permission.POST_NOTIFICATIONS);
    // Every AudioRecord the services create reads from the Microphone below and records its
    // source.
    ShadowAudioRecord.setSourceProvider(record -> {
      source = record.getAudioSource();
      return new Microphone();
    });
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    dart = DartStandIn.attach(activity);
  }

  /**
   * Fills each 2-byte sample with 0xe8, 0x03, which is 1000 little-endian. When chunks is 0 it
   * sleeps 1 ms and returns no data, so the recording loop idles; at -1 the count never reaches 0,
   * so it never runs dry.
   */
  class Microphone implements ShadowAudioRecord.AudioRecordSource {
    @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
      if (chunks == 0) {
        LockSupport.parkNanos(1_000_000);
        return 0;
      }
      if (chunks > 0) chunks--;
      for (int i = offset; i < offset + size; i += 2) {
        data[i] = (byte) 0xe8;
        data[i + 1] = 3;
      }
      return size;
    }
  }

  <T extends Service> T run(Class<T> service) {
    // Needs an intent the app has already started, such as the one sent by startRecording or
    // startVoiceSession; create and startCommand then run the service as the system would.
    return Robolectric.buildService(service, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
  }

  static void until(BooleanSupplier condition) {
    // Polls up to 1000 times at 10 ms, about 10 s, and then asserts, so a timeout fails with the
    // condition still false.
    for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) LockSupport.parkNanos(10_000_000);
    assertTrue(condition.getAsBoolean());
  }

  static void ok(DartStandIn.Answer answer) {
    assertTrue(answer.answered);
    assertNull(answer.error);
  }

  /**
   * Checks that the pending permission request used this request code, then delivers the dialog's
   * result for the microphone; -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED.
   */
  void answer(int request, int result) {
    assertEquals(request, shadowOf(activity).getLastRequestedPermission().requestCode);
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
        new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {MIC})
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
  }

  Map status() {
    return (Map) dart.call("recordingStatus", null).value;
  }

  @Test
  public void recordsFedPcmIntoWavAndRecord() throws Exception {
    chunks = 5;
    ok(dart.call("startRecording", Map.of("owner", "u1", "kind", "note")));
    MobileRecordingService service = run(MobileRecordingService.class);
    // Five reads of 3200 bytes give 16000, reported as 500 ms, which is 32000 bytes per second, as
    // for 16-bit mono at 16 kHz.
    until(() -> MobileRecordingService.sampleCount == 16000);
    assertEquals(500L, ((Number) status().get("duration_ms")).longValue());
    // Refilling chunks lets the loop go on after it idled on empty reads; the count then doubles
    // to 32000, or 1000 ms.
    chunks = 5;
    until(() -> MobileRecordingService.sampleCount == 32000);
    Map status = status();
    assertEquals(true, status.get("active"));
    assertEquals(0.125, (Double) status.get("level"), 1e-9);
    assertEquals(1000L, ((Number) status.get("duration_ms")).longValue());
    ok(dart.call("stopRecording", null));
    service.recordingThread.join(10_000);
    File wav = new File(MobileRecordingService.audioDir(app), MobileRecordingService.recordingId + ".wav");
    byte[] bytes = Files.readAllBytes(wav.toPath());
    ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    // The file is a 44-byte header plus 32000 data bytes; the RIFF size at offset 4 is the file
    // length less 8, and offset 40 holds the data length.
    assertEquals(32044, bytes.length);
    assertEquals(32036, header.getInt(4));
    assertEquals(32000, header.getInt(40));
    // The first and last samples, at offsets 44 and 32042, are both the fed value 1000.
    assertEquals(1000, header.getShort(44));
    assertEquals(1000, header.getShort(32042));
    JSONArray records = new JSONArray((String) dart.call("localRecordings", null).value);
    JSONObject record = records.getJSONObject(0);
    assertEquals(1, records.length());
    assertEquals("saved", record.get("state"));
    assertEquals(1000, record.getInt("duration_ms"));
    assertEquals(wav.getAbsolutePath(), record.get("path"));
  }

  @Test
  public void startRulesPermissionAndNotificationStop() throws Exception {
    // Without an owner the call fails at once, before any permission check.
    DartStandIn.Answer answer = dart.call("startRecording", Map.of("kind", "note"));
    assertEquals("recording_error", answer.error.code);
    assertEquals("Aufnahmekontext fehlt.", answer.error.getMessage());
    shadowOf(app).denyPermissions(MIC);
    answer = dart.send("startRecording", Map.of("owner", "u1", "kind", "note"));
    assertFalse(answer.answered);
    // The start stays unanswered until the permission result arrives, and a denial answers it with
    // permission_denied.
    answer(70, -1);
    assertEquals("permission_denied", answer.await().error.code);
    answer = dart.send("startRecording", Map.of("owner", "u1", "kind", "note"));
    shadowOf(app).grantPermissions(MIC);
    answer(70, 0);
    ok(answer.await());
    // A further start, made before the granted recording's service has run, answers device_error.
    assertEquals("device_error", dart.call("startRecording", Map.of("owner", "u1", "kind", "note")).error.code);
    MobileRecordingService service = run(MobileRecordingService.class);
    // Sending the notification's first action starts the service again; running that start is what
    // lets the recording thread end.
    shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
    run(MobileRecordingService.class);
    service.recordingThread.join(10_000);
    assertEquals(false, status().get("active"));
  }

  @Test
  public void unavailableMicrophoneAndLengthLimit() throws Exception {
    // Microphone id 999 matches no input device, so the thread ends and the error is put into the
    // status map.
    ok(dart.call("startRecording", Map.of("owner", "u1", "kind", "note", "microphone", 999)));
    run(MobileRecordingService.class).recordingThread.join(10_000);
    assertEquals("Das gewählte Mikrofon ist nicht verfügbar. Bitte Systemstandard wählen.", status().get("error"));
    chunks = -1;
    ok(dart.call("startRecording", Map.of("owner", "u1", "kind", "dictation")));
    run(MobileRecordingService.class).recordingThread.join(60_000);
    JSONObject record = new JSONArray((String) dart.call("localRecordings", null).value).getJSONObject(0);
    // With chunks at -1 the dictation never runs dry and stops at its length limit: 3,840,000 data
    // bytes, which is 120 s at 32000 bytes per second, plus the 44-byte header.
    assertEquals(3_840_044, record.getLong("size"));
    assertEquals(120_000, record.getLong("duration_ms"));
  }

  @Test
  public void voiceChatStartsAndEndsAfterFiveIdleMinutes() {
    DartStandIn.Answer start = dart.send("startVoiceSession", Map.of());
    assertFalse(start.answered);
    run(VoiceChatService.class);
    ok(start.await());
    assertEquals(true, dart.call("voiceSessionStatus", null).value);
    // Advancing the main looper five minutes with no activity fires the idle timeout, which shows
    // a toast and ends the session.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
    assertEquals("Sprachchat wegen längerer Inaktivität beendet.", ShadowToast.getTextOfLatestToast());
    assertEquals(false, dart.call("voiceSessionStatus", null).value);
  }

  @Test
  public void voiceStopAnswersWaitingStartAndDeniedMicrophone() {
    shadowOf(app).denyPermissions(MIC);
    DartStandIn.Answer start = dart.send("startVoiceSession", Map.of());
    // Stopping while a start waits for the microphone permission answers that start with
    // voice_stopped.
    ok(dart.call("stopVoiceSession", null));
    assertEquals("voice_stopped", start.error.code);
    // The stopped start's permission request is still outstanding, so its result is consumed here
    // before a new start is sent.
    answer(74, -1);
    start = dart.send("startVoiceSession", Map.of());
    assertFalse(start.answered);
    answer(74, -1);
    assertEquals("permission_denied", start.await().error.code);
  }

  @Test
  public void pauseEndsChatUnlessBackground() throws Exception {
    DartStandIn.Answer start = dart.send("startVoiceSession", Map.of());
    run(VoiceChatService.class);
    ok(start.await());
    // Without background, pausing the activity disconnects the chat.
    controller.pause();
    assertFalse(VoiceChatService.isConnected());
    controller.resume();
    start = dart.send("startVoiceSession", Map.of("background", true));
    run(VoiceChatService.class);
    ok(start.await());
    ok(dart.call("startRecording", Map.of("owner", "u1", "kind", "chat")));
    MobileRecordingService recording = run(MobileRecordingService.class);
    // With a background session, pausing leaves both the chat and the chat-kind recording running.
    controller.pause();
    assertTrue(VoiceChatService.isConnected());
    assertFalse(MobileRecordingService.stopping);
    assertTrue(recording.recordingThread.isAlive());
    // Ending the session also lets the recording thread finish, as the join and the final check
    // show.
    ok(dart.call("stopVoiceSession", null));
    assertEquals(false, dart.call("voiceSessionStatus", null).value);
    recording.recordingThread.join(10_000);
    assertFalse(MobileRecordingService.recording);
  }

  @Test
  public void bluetoothRoutesRecordingAndSpeech() throws Exception {
    AudioManager audio = app.getSystemService(AudioManager.class);
    shadowOf(audio).setInputDevices(
        List.of(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build()));
    shadowOf(audio).setAvailableCommunicationDevices(
        List.of(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build()));
    ok(dart.call("startRecording", Map.of("owner", "u1", "kind", "note", "bluetooth", true)));
    MobileRecordingService recording = run(MobileRecordingService.class);
    until(() -> source != 0);
    // Source 7 is MediaRecorder.AudioSource.VOICE_COMMUNICATION, used here because Bluetooth was
    // asked for and a SCO device is present. The audio mode is in-communication while recording
    // and back to normal afterwards.
    assertEquals(7, source);
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    dart.call("stopRecording", null);
    recording.recordingThread.join(10_000);
    assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
    // Marks text-to-speech as initialized, with German available, before speak is called.
    shadowOf(activity.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    DartStandIn.Answer start = dart.send("startVoiceSession", Map.of("bluetooth", true));
    run(VoiceChatService.class);
    ok(start.await());
    dart.send("speak", Map.of("text", "Hallo"));
    // Reads the parameters of the last speak from the engine's private mParams field; during a
    // Bluetooth session they ask for voice-communication usage, and stopping the session restores
    // the normal audio mode.
    Bundle params = ReflectionHelpers.getField(activity.textToSpeech, "mParams");
    assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION,
        ((AudioAttributes) params.getParcelable("audioAttributes")).getUsage());
    ok(dart.call("stopVoiceSession", null));
    assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
  }
}
