/*
 * The voice chat service uses this to start a session: start() builds a transient focus request,
 * stores it on the service and asks for focus, and selects the microphone only when focus is
 * granted.
 */
package unnamed;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import com.jaldaria.demo.VoiceChatService;

/**
 * Opens the voice chat's audio: transient focus for voice communication, then the microphone
 * route the start intent asks for.
 */
public final class BoundTask {

  public final int kind;
  public final VoiceChatService service;
  public final Intent intent;

  public BoundTask(int kind, VoiceChatService service, Intent intent) {
    this.kind = kind;
    this.service = service;
    this.intent = intent;
  }

  public final void start() {
    AudioFocusRequest request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        .setAudioAttributes(new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            .build())
        .build();
    // The request is stored before asking, so the service holds it whether or not focus is
    // granted.
    service.focusRequest = request;
    if (service.audioManager.requestAudioFocus(request) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      // Refused focus ends start here, so no microphone route is set up.
      throw new IllegalStateException("Audiofokus für den Sprachchat wurde nicht erteilt.");
    }
    // Missing extras give microphone 0 and no Bluetooth, and then select changes nothing.
    service.audioSession.select(
        intent.getIntExtra("microphone", 0),
        intent.getBooleanExtra("bluetooth", false));
  }
}
