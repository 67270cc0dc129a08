/*
 * The service registers this callback on its audio devices, and each removal batch is checked
 * against its session. The first removed Bluetooth device shuts the chat down, and the rest of the
 * batch is skipped.
 */
package unnamed;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import com.jaldaria.demo.VoiceChatService;

/**
 * Ends the voice chat when the Bluetooth microphone it routes to goes away.
 */
public final class DeviceRouteCallback extends AudioDeviceCallback {

  public final VoiceChatService service;

  public DeviceRouteCallback(VoiceChatService service) {
    this.service = service;
  }

  @Override
  public final void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
    MicrophoneSelector session = service.audioSession;
    // Without a session or a Bluetooth route, no removal can affect the chat.
    if (session == null || !session.bluetoothActive) {
      return;
    }
    for (AudioDeviceInfo device : removedDevices) {
      if (MicrophoneSelector.isBluetooth(device)) {
        service.shutdown("Bluetooth-Mikrofon wurde getrennt. Sprachchat beendet.");
        return;
      }
    }
  }
}
