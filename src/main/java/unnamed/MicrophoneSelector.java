package unnamed;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * Routes communication audio to a Bluetooth microphone when one is wanted and present, and undoes
 * that on close.
 */
public final class MicrophoneSelector {

  public final AudioManager audioManager;
  public boolean bluetoothActive;
  public boolean communicationMode;
  private int previousMode;

  public MicrophoneSelector(Context context) {
    this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }

  public static boolean isBluetooth(AudioDeviceInfo device) {
    if (device == null) {
      return false;
    }
    return device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
        || device.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET;
  }

  /**
   * A non-zero microphone picks the Bluetooth input with that id; 0 takes any Bluetooth input.
   * Without a match nothing changes.
   */
  public final void select(int microphone, boolean bluetooth) {
    if (!bluetooth) {
      return;
    }
    for (AudioDeviceInfo input : audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
      if (isBluetooth(input) && (microphone == 0 || input.getId() == microphone)) {
        // Communication is routed to the headset's communication device of the same type.
        for (AudioDeviceInfo device : audioManager.getAvailableCommunicationDevices()) {
          if (device.getType() == input.getType()) {
            previousMode = audioManager.getMode();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setCommunicationDevice(device);
            communicationMode = true;
            bluetoothActive = true;
            return;
          }
        }
      }
    }
  }

  public final void close() {
    if (!communicationMode) {
      return;
    }
    audioManager.clearCommunicationDevice();
    audioManager.setMode(previousMode);
    communicationMode = false;
    bluetoothActive = false;
  }
}
