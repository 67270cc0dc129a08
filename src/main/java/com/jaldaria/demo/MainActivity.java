/*
 * Hosts the Dart engine's native side: it installs a method-channel handler and keeps an event
 * channel for notifications such as "paused". Each pending request (file save, recording, speech,
 * voice chat, driving recognition) is held as an UpdateCallback field, answered once, then set to
 * null. Permission and activity results resume the stored request by request code, while onResume
 * and onPause start or stop voice chat, recording and speech depending on whether VoiceChatService
 * has a background connection. A session value is also encrypted with an AES-GCM key kept in the
 * Android Keystore and stored in private preferences.
 */
package com.jaldaria.demo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.view.WindowManager;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

import unnamed.ActivityHolder;
import unnamed.ChannelBridge;
import unnamed.NativeMethodHandler;
import unnamed.SpeechListener;
import unnamed.ShareIntentTask;
import unnamed.UpdateCallback;
import unnamed.Logger;
import unnamed.ContextHost;
import unnamed.CallbackConsumer;
import unnamed.PendingVoiceResult;

public final class MainActivity extends ContextHost {
  /**
   * Only recordings of this kind may start while the activity is not resumed.
   */
  private static final String AUDIO_TYPE_CHAT = "chat";

  public static final int INITIAL_STATE = 0;
  public static final String METHOD_CHANNEL = "com.jaldaria.demo/native";
  public static final String EVENT_CHANNEL = "com.jaldaria.demo/events";

  public ChannelBridge eventChannel;
  public TextToSpeech textToSpeech;
  public boolean keepScreenOn;
  public boolean resumed;
  public boolean pendingState;
  public UpdateCallback saveCallback;
  public byte[] pendingSaveData;
  public UpdateCallback recordingCallback;
  public Map recordingOptions;
  public UpdateCallback speechCallback;
  public String[] speechChunks;
  public int speechIndex;
  public String utteranceId;
  public UpdateCallback voiceCallback;
  public Map voiceOptions;
  public UpdateCallback drivingCallback;
  public boolean microphonePending;
  public boolean speechReady;

  /**
   * The key is generated once under a fixed alias for AES/GCM without padding, and later calls
   * reuse it. Keystore keys are used through the Cipher API without their material being exported.
   */
  public static SecretKey getOrCreateSecretKey()
      throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
          NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
          CertificateException {
    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    keyStore.load(null);
    if (!keyStore.containsAlias("augentor-mobile-v2-session")) {
      KeyGenerator generator = KeyGenerator.getInstance(
          KeyProperties.KEY_ALGORITHM_AES,
          "AndroidKeyStore");
      generator.init(new KeyGenParameterSpec.Builder(
          "augentor-mobile-v2-session",
          KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
          .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
          .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
          .build());
      generator.generateKey();
    }
    return (SecretKey) keyStore.getKey("augentor-mobile-v2-session", null);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Calls from the Dart side go to NativeMethodHandler. The event channel is kept in a field so
    // lifecycle events can be sent later.
    new ChannelBridge(engine.dartExecutor, METHOD_CHANNEL)
        .setMethodHandler(new NativeMethodHandler(this));
    eventChannel = new ChannelBridge(engine.dartExecutor, EVENT_CHANNEL);
    // A static holder lets VoiceChatService reach this activity. onDestroy clears it.
    VoiceChatService.activityHolder = new ActivityHolder(this);
    SpeechListener speechListener = new SpeechListener(this);
    // The same listener receives both engine initialization and utterance progress.
    textToSpeech = new TextToSpeech(this, speechListener);
    textToSpeech.setOnUtteranceProgressListener(speechListener);
    handleShareIntent(getIntent());
  }

  public final void updateKeepScreenOn() {
    // The screen stays on only while it is requested and the activity is resumed. Both onPause and
    // onResume call this method.
    if (keepScreenOn && resumed) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      return;
    }
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  public final void handleShareIntent(Intent intent) {
    // && binds tighter than ||, so this returns on a null intent or an action that is neither SEND
    // nor SEND_MULTIPLE.
    if (intent == null
        || !Intent.ACTION_SEND.equals(intent.getAction())
            && !Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
      return;
    }
    // Consume the share intent so it is not handled again later.
    setIntent(new Intent(Intent.ACTION_MAIN));
    // Reading shared content runs on its own named thread, off the UI thread.
    new Thread(new ShareIntentTask(this, intent, 4), "document-share").start();
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // For request code 71 with a save waiting, pendingSaveData is written to the chosen URI. A
    // cancel or a missing result becomes an error, and the finally block clears both fields so the
    // next save starts fresh.
    boolean save = requestCode == 71 && saveCallback != null;
    if (save) {
      try {
        if (resultCode != Activity.RESULT_OK || data == null) {
          throw new IOException("Speichern abgebrochen.");
        }
        try (OutputStream stream = getContentResolver().openOutputStream(data.getData())) {
          if (stream == null) {
            throw new IOException("Datei nicht zugänglich.");
          }
          stream.write(pendingSaveData);
        }
        saveCallback.success(null);
      } catch (Exception error) {
        saveCallback.error("save_failed", error.getMessage(), null);
      } finally {
        saveCallback = null;
        pendingSaveData = null;
      }
    }
  }

  @Override
  public final void onDestroy() {
    // The static holder is cleared before voice chat is stopped. Speech is stopped and the TTS
    // engine shut down before the superclass teardown.
    VoiceChatService.activityHolder = null;
    VoiceChatService.stopChat(this);
    stopSpeech();
    if (textToSpeech != null) {
      textToSpeech.shutdown();
    }
    super.onDestroy();
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    handleShareIntent(intent);
  }

  @Override
  public final void onPause() {
    resumed = false;
    updateKeepScreenOn();
    // Recording stops when leaving the foreground unless the voice chat service is connected in
    // the background. The lock is the same class monitor that startRecordingService uses to reset
    // recording state.
    synchronized (MobileRecordingService.class) {
      if (!VoiceChatService.isBackgroundConnected()) {
        MobileRecordingService.stop();
      }
    }
    if (!VoiceChatService.isBackgroundConnected()) {
      stopSpeech();
      // Voice chat is stopped only when no voice request is waiting. A waiting request is retried
      // by onResume through startVoiceChat.
      if (voiceCallback == null) {
        VoiceChatService.stopChat(this);
      }
    }
    if (eventChannel != null) {
      eventChannel.send("paused", null, null);
    }
    super.onPause();
  }

  @Override
  public final void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Code 74 is the microphone request for voice chat. The pending flag is cleared first because
    // startVoiceChat returns early while it is set.
    if (requestCode == 74) {
      microphonePending = false;
    }
    if (requestCode == 74 && voiceCallback != null) {
      if (checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
          == PackageManager.PERMISSION_GRANTED) {
        startVoiceChat();
      } else {
        voiceCallback.error(
            "permission_denied",
            "Mikrofonfreigabe wurde nicht erteilt.",
            null);
        voiceCallback = null;
        voiceOptions = null;
      }
    }
    // Code 73 is the activity-recognition request. A grant enables driving recognition and routes
    // its result through CallbackConsumer, while a denial is reported and drops the callback.
    if (requestCode == 73) {
      UpdateCallback callback = drivingCallback;
      if (callback != null) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          if (callback != null) {
            DrivingRecognition.setEnabled(
                this,
                true,
                new CallbackConsumer(this, callback, 0),
                new CallbackConsumer(this, callback, 1));
          }
        } else {
          callback.error(
              "permission_denied",
              "Bewegungserkennung wurde nicht freigegeben. Die Fahrseite bleibt manuell verfügbar.",
              null);
          drivingCallback = null;
        }
      }
    }
    // Code 70 is the microphone request for recording. A denial is reported and clears both the
    // callback and its options.
    if (requestCode == 70) {
      UpdateCallback callback = recordingCallback;
      if (callback != null) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startRecordingService();
        } else {
          callback.error(
              "permission_denied",
              "Mikrofonfreigabe wurde nicht erteilt.",
              null);
          recordingCallback = null;
          recordingOptions = null;
        }
      }
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    resumed = true;
    updateKeepScreenOn();
    // With microphone access already granted, a voice chat or recording request left waiting while
    // paused is retried here.
    if (checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
        == PackageManager.PERMISSION_GRANTED) {
      startVoiceChat();
      if (recordingCallback != null) {
        startRecordingService();
      }
    }
  }

  public final void saveEncryptedSession(String value)
      throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
          KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
          UnrecoverableKeyException, CertificateException, BadPaddingException,
          IllegalBlockSizeException, NoSuchPaddingException {
    // Accepts the empty string or a cookie-style value whose token is 20 to 100 characters of
    // letters, digits, '_' or '-'. Any other value goes to Logger.fail.
    if (value != null
        && (value.isEmpty()
            || value.matches("__Host-augentor_dev=[a-zA-Z0-9_-]{20,100}"))) {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      // Initializing without parameters lets the cipher pick a fresh IV. It is stored as
      // Base64(iv):Base64(ciphertext with tag).
      cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey());
      String encrypted =
          Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP)
              + ":"
              + Base64.encodeToString(
                  cipher.doFinal(value.getBytes("UTF-8")),
                  Base64.NO_WRAP);
      // commit is synchronous, so a failed write becomes an IOException instead of being lost.
      if (!getSharedPreferences("mobile-v2-session", MODE_PRIVATE)
          .edit()
          .putString("encrypted", encrypted)
          .commit()) {
        throw new IOException("Sitzung konnte nicht gesichert werden.");
      }
      return;
    }
    Logger.fail("Ungültige Sitzung.");
  }

  public final String loadEncryptedSession()
      throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
          KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
          UnrecoverableKeyException, CertificateException, BadPaddingException,
          IllegalBlockSizeException, NoSuchPaddingException {
    String value =
        getSharedPreferences("mobile-v2-session", MODE_PRIVATE)
            .getString("encrypted", "");
    // If nothing is stored, this returns "" without touching the keystore.
    if (value.isEmpty()) {
      return "";
    }
    // Base64 output has no ':', so the split yields the IV and the ciphertext. The 128-bit tag
    // length matches the cipher's default for encryption.
    String[] parts = value.split(":");
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    GCMParameterSpec specification =
        new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP));
    cipher.init(Cipher.DECRYPT_MODE, getOrCreateSecretKey(), specification);
    return new String(
        cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)),
        "UTF-8");
  }

  public final void speakNext() {
    // Precondition: speechChunks is set and speechIndex is in range. QUEUE_FLUSH replaces whatever
    // is being spoken, and utteranceId lets the progress listener tie callbacks to this request.
    String segment = speechChunks[speechIndex];
    int result = textToSpeech.speak(
        segment,
        TextToSpeech.QUEUE_FLUSH,
        null,
        utteranceId);
    // If speaking cannot be queued, the waiting caller gets an error and the utterance id is
    // cleared.
    if (result == TextToSpeech.ERROR) {
      if (speechCallback != null) {
        speechCallback.error("speech_error", "Vorlesen nicht verfügbar.", null);
      }
      speechCallback = null;
      utteranceId = null;
    }
  }

  public final void startRecordingService() {
    // While paused, start only when the voice chat service is connected in the background, and
    // then only for a "chat" recording. Otherwise the callback stays pending for onResume.
    if (!resumed && !VoiceChatService.isBackgroundConnected()) {
      return;
    }
    if (!resumed && (recordingOptions == null
        || !AUDIO_TYPE_CHAT.equals(recordingOptions.get("kind")))) {
      return;
    }
    try {
      // The options map is handed to the service as a JSON string before the foreground service is
      // started.
      MobileRecordingService.setPendingOptions(new JSONObject(recordingOptions).toString());
      startForegroundService(new Intent(this, MobileRecordingService.class));
      recordingCallback.success(null);
    } catch (Exception error) {
      // After a failed start, the static recording state is reset under the class lock.
      synchronized (MobileRecordingService.class) {
        MobileRecordingService.recordingContext = null;
        MobileRecordingService.recording = false;
        MobileRecordingService.stopping = true;
      }
      recordingCallback.error("recording_error", error.getMessage(), null);
    } finally {
      // Either way the request is answered once, so its callback and options are dropped.
      recordingCallback = null;
      recordingOptions = null;
    }
  }

  public final void startVoiceChat() {
    // Nothing happens until the activity is resumed, microphone permission is settled, and a
    // request is waiting.
    if (!resumed || microphonePending || voiceCallback == null) {
      return;
    }
    UpdateCallback callback = voiceCallback;
    Map options = voiceOptions;
    // The fields are cleared before any outcome, so each request is answered at most once.
    voiceCallback = null;
    voiceOptions = null;
    boolean shareBluetooth = Boolean.TRUE.equals(options.get("bluetooth"));
    // When "microphone" is absent, 0 is used. A value that is present must be a Number.
    int microphone = ((Number) options.getOrDefault("microphone", 0)).intValue();
    boolean background = Boolean.TRUE.equals(options.get("background"));
    PendingVoiceResult result = new PendingVoiceResult(callback);
    // If the service is already connected, its timeout is reset and success is reported at once.
    if (VoiceChatService.isConnected()) {
      VoiceChatService.resetTimeout();
      callback.success(null);
      return;
    }
    // A start already waiting on VoiceChatService refuses a second request.
    if (VoiceChatService.pendingResult != null) {
      callback.error(
          "voice_audio_error",
          "Sprachchat wird bereits gestartet.",
          null);
      return;
    }
    // running and pendingResult are set before the service starts. If the start throws, running is
    // reset and finishPending receives the error message.
    VoiceChatService.running = true;
    VoiceChatService.pendingResult = result;
    try {
      startForegroundService(
          new Intent(this, VoiceChatService.class)
              .putExtra("bluetooth", shareBluetooth)
              .putExtra("microphone", microphone)
              .putExtra("background", background));
    } catch (RuntimeException error) {
      VoiceChatService.running = false;
      VoiceChatService.finishPending("Sprachchat konnte nicht gestartet werden.");
    }
  }

  public final void stopSpeech() {
    if (textToSpeech != null) {
      textToSpeech.stop();
    }
    // A caller still waiting for speech learns that it was stopped, and then its callback is
    // dropped.
    if (speechCallback != null) {
      speechCallback.error("speech_stopped", "Vorlesen beendet.", null);
    }
    speechCallback = null;
    utteranceId = null;
  }
}
