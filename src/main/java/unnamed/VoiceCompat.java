package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/**
 * From API 29 a foreground service names its type; the voice chat runs as a microphone service.
 */
public final class VoiceCompat {

  public static void startForeground(Service service, Notification notification) {
    service.startForeground(401, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
  }
}
