/*
 * Runs one deferred action chosen by kind, casting payload to the type that action needs. Most
 * branches make one call: reporting a failed update check, prefetching fonts, announcing shared
 * content, refreshing a controller, sending lifecycle pause and stop events, or ending an idle
 * voice chat. Kind 3 is the microphone capture loop of the recording service. It writes 16 kHz
 * mono 16-bit PCM into successive WAV part files until the service's static stopping flag is set
 * or a limit is reached, and it publishes the level, input label and error through static fields
 * of the service. Its finally block releases the recorder and wake lock and stops the service.
 */
package unnamed;

import android.app.Service;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.jaldaria.demo.MainActivity;
import com.jaldaria.demo.MobileRecordingService;
import com.jaldaria.demo.VoiceChatService;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONObject;

public final class ActionRunnable implements Runnable {

  /**
   * Selects the branch in run: 0 to 5 have their own cases, and any other value goes to the voice
   * chat shutdown.
   */
  public final int kind;
  /**
   * Each branch casts this to its own type, so a payload that does not match kind throws
   * ClassCastException.
   */
  public final Object payload;

  public ActionRunnable(int kind, Object payload) {
    this.kind = kind;
    this.payload = payload;
  }

  @Override
  public final void run() {
    final Object handle = this.payload;
    switch (this.kind) {
      case 0:
        UpdateCallback callback = (UpdateCallback) handle;
        // The shared in-progress flag is cleared before the error reaches the callback.
        UpdateState.inProgress = false;
        callback.error("update_failed", "Updateprüfung oder Download fehlgeschlagen.", null);
        return;
      case 1:
        ((EngineHolder) handle).engine.fontManager.prefetchDefaultFontManager();
        return;
      case 2:
        ChannelBridge mainChannel = ((MainActivity) handle).eventChannel;
        // No event is sent while the activity has no event channel.
        if (mainChannel != null) {
          mainChannel.send("shareAvailable", null, null);
          return;
        }
        return;
      case 3:
        final MobileRecordingService service = (MobileRecordingService) handle;
        RandomAccessFile file = null;
        JSONObject meta = null;
        final MicrophoneSelector microphoneSelector = new MicrophoneSelector(service);
        try {
          // Buffer size in bytes for 16 kHz mono 16-bit audio (32000 bytes per second), at least
          // 6400 or 0.2 s; the recorder gets twice this value.
          int min = Math.max(6400, AudioRecord.getMinBufferSize(
              16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
          int microphoneOption = MobileRecordingService.recordingContext.optInt("microphone", 0);
          boolean wantsBluetooth = MobileRecordingService.recordingContext.optBoolean("bluetooth", false);
          microphoneSelector.select(microphoneOption, wantsBluetooth);
          // Bluetooth input uses the voice-communication source, and every other input uses the
          // plain microphone source.
          service.audioRecord = new AudioRecord(
              microphoneSelector.bluetoothActive
                  ? MediaRecorder.AudioSource.VOICE_COMMUNICATION
                  : MediaRecorder.AudioSource.MIC,
              16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, min * 2);
          // Any state other than STATE_INITIALIZED makes the recorder unusable. Throwing here still
          // runs the cleanup in finally.
          if (service.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new IOException("Mikrofon nicht verfügbar.");
          }
          // A non-zero option is an input device id. It must match a listed input device that the
          // recorder accepts as preferred, or recording fails before it starts.
          if (microphoneOption != 0) {
            boolean selected = false;
            AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
            for (AudioDeviceInfo inputDevice : audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
              if (inputDevice.getId() == microphoneOption) {
                selected = service.audioRecord.setPreferredDevice(inputDevice);
              }
            }
            if (!selected) {
              throw new IOException("Das gewählte Mikrofon ist nicht verfügbar. Bitte Systemstandard wählen.");
            }
          }
          service.audioRecord.startRecording();
          // Chat recordings restart the voice chat inactivity timeout when capture begins.
          if ("chat".equals(MobileRecordingService.recordingContext.optString("kind"))) {
            VoiceChatService.resetTimeout();
          }
          // 3200 bytes is 1600 samples, or 100 ms at 16 kHz.
          byte[] buffer = new byte[3200];
          // One session id links all parts written during this run.
          String capturingSessionId = java.util.UUID.randomUUID().toString();
          int part = 0;
          long lastSync = 0;
          while (!MobileRecordingService.stopping) {
            // Checked before each read, so capture stops while 20,000,000 bytes are still free,
            // and parts already written stay saved.
            if (MobileRecordingService.audioDir(service).getUsableSpace() < 20_000_000) {
              throw new IOException("Der Gerätespeicher ist fast voll. Der vorhandene Teil bleibt erhalten.");
            }
            // A null file means no part is open, either at the start or after a full part was
            // finished below.
            if (file == null) {
              MobileRecordingService.recordingId = java.util.UUID.randomUUID().toString();
              MobileRecordingService.durationSamples = 0;
              // The part's metadata copies the recording context and adds an id, the session, a
              // part number counting from 1 and the start time. It is saved before any audio is
              // written.
              meta = new JSONObject(MobileRecordingService.recordingContext.toString())
                  .put("id", MobileRecordingService.recordingId)
                  .put("session_id", capturingSessionId)
                  .put("part", ++part)
                  .put("recorded_at", java.time.Instant.now().toString())
                  .put("state", "recording");
              MobileRecordingService.saveRecord(service, meta);
              file = new RandomAccessFile(new java.io.File(MobileRecordingService.audioDir(service), MobileRecordingService.recordingId + ".wav.part"), "rw");
              // Placeholder WAV header; the PCM data starts after the 44 header bytes
              MobileRecordingService.writeWavHeader(file, 0);
              file.seek(44);
            }
            // A negative result is an AudioRecord error code and ends capture, while zero bytes
            // just retries.
            int read = service.audioRecord.read(buffer, 0, buffer.length);
            if (read < 0) {
              throw new IOException("Mikrofon wurde unterbrochen.");
            }
            if (read == 0) {
              continue;
            }
            // Only whole 16-bit samples are used
            read -= read % 2;
            final AudioDeviceInfo routedDevice = service.audioRecord.getRoutedDevice();
            // The input label follows the routed device and shows a connecting text while no
            // device is routed.
            MobileRecordingService.input = routedDevice == null
                ? "Mikrofon wird verbunden"
                : MicrophoneSelector.isBluetooth(routedDevice)
                    ? "Bluetooth-Mikrofon"
                    : routedDevice.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC
                        ? "Telefonmikrofon"
                        : "Externes Mikrofon";
            // After the first 64000 bytes, losing Bluetooth routing during a Bluetooth recording
            // ends capture instead of continuing on another microphone.
            if (microphoneSelector.bluetoothActive
                && MobileRecordingService.sampleCount > 64000
                && !MicrophoneSelector.isBluetooth(routedDevice)) {
              throw new IOException("Bluetooth-Mikrofon wurde unterbrochen. Der vorhandene Teil bleibt gesichert.");
            }
            // Input level from the RMS of the little-endian samples
            double sum = 0;
            for (int i = 0; i < read; i += 2) {
              // The low byte is masked and the high byte keeps its sign, so the bytes 0x10, 0xFF
              // give -240.
              short sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
              sum += sample * sample;
            }
            // Dividing by read / 2 averages over samples. An RMS of 4000 gives level 0.5, and 8000
            // or more gives 1.
            MobileRecordingService.level = Math.min(1, Math.sqrt(sum / (read / 2)) / 8000);
            file.write(buffer, 0, read);
            // Both counters grow by the number of bytes written: durationSamples restarts with
            // each part, and sampleCount spans the whole run.
            MobileRecordingService.durationSamples += read;
            MobileRecordingService.sampleCount += read;
            // Forces written audio to storage about every 64000 bytes, which limits what is lost
            // if the process dies.
            if (MobileRecordingService.sampleCount - lastSync > 64000) {
              file.getFD().sync();
              lastSync = MobileRecordingService.sampleCount;
            }
            // Close the current part once it is full; the next pass starts a new one
            if (MobileRecordingService.durationSamples >= 16000L * 60 * 10) {
              // The limit is 16000 * 60 * 10 = 9,600,000 on the per-part counter. Clearing file
              // and meta makes the next pass open the next part.
              service.finishRecording(file, meta, "saved", "");
              file = null;
              meta = null;
            }
            // Every kind except meeting stops once the run counter reaches 16000 * 60 * 4 =
            // 3,840,000.
            if (!"meeting".equals(MobileRecordingService.recordingContext.optString("kind"))
                && MobileRecordingService.sampleCount >= 16000L * 60 * 4) {
              MobileRecordingService.stopping = true;
            }
            // All kinds stop at 16000 * 60 * 60 * 8 = 460,800,000.
            if (MobileRecordingService.sampleCount >= 16000L * 60 * 60 * 8) {
              MobileRecordingService.stopping = true;
            }
          }
          // Saves the partly filled last part after a normal stop.
          if (file != null) {
            service.finishRecording(file, meta, "saved", "");
            file = null;
          }
        } catch (Exception error) {
          // An exception without a message gets a generic text, and the same text is passed into
          // the interrupted part's metadata.
          MobileRecordingService.error = error.getMessage() == null ? "Aufnahme wurde unterbrochen." : error.getMessage();
          if (file != null) {
            try {
              // Saving the interrupted part is best effort: if it throws, file stays set and
              // finally closes it.
              service.finishRecording(file, meta, "interrupted", MobileRecordingService.error);
              file = null;
            } catch (Exception ignored) {
            }
          }
        } finally {
          try {
            // The file is still set here when finishing the part threw.
            if (file != null) {
              file.close();
            }
          } catch (Exception ignored) {
          }
          AudioRecord recorder = service.audioRecord;
          if (recorder != null) {
            try {
              // stop can throw when the recorder never started, so its failure is ignored and
              // release still runs.
              recorder.stop();
            } catch (Exception ignored) {
            }
            service.audioRecord.release();
            service.audioRecord = null;
          }
          microphoneSelector.close();
          // Clearing these shared static fields marks capture as over for code that reads them.
          MobileRecordingService.recording = false;
          MobileRecordingService.level = 0;
          MobileRecordingService.recordingContext = null;
          if (service.wakeLock != null && service.wakeLock.isHeld()) {
            service.wakeLock.release();
          }
          // Removes the foreground notification and stops the service after the loop ends, whether
          // normally or by an exception.
          service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
          service.stopSelf();
        }
        return;
      case 4:
        ((ActivityController) handle).update(false);
        return;
      case 5:
        final LifecycleObserver observer = (LifecycleObserver) handle;
        final LifecycleRegistry lifecycleRegistry = observer.registry;
        // Pause is sent only when nothing is resumed, and stop only after a pause and when nothing
        // is started, so ON_PAUSE always comes before ON_STOP.
        if (observer.resumedCount == 0) {
          observer.paused = true;
          lifecycleRegistry.handleEvent(Event.ON_PAUSE);
        }
        if (observer.startedCount == 0 && observer.paused) {
          lifecycleRegistry.handleEvent(Event.ON_STOP);
          observer.stopped = true;
        }
        return;
      default:
        // Any kind outside 0 to 5 ends the voice chat for inactivity.
        final VoiceChatService chatService = (VoiceChatService) handle;
        chatService.shutdown("Sprachchat wegen längerer Inaktivität beendet.");
        return;
    }
  }
}
