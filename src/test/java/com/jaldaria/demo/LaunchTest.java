/*
 * Drives MainActivity's channel from the Dart side: a known method answers with the app's
 * mobile-v2 folder, an unknown one is marked not implemented, and pausing the activity sends a
 * paused event.
 */
package com.jaldaria.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
  @Test
  public void directoryThroughChannel() {
    var launch = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = launch.get();
    DartStandIn dart = DartStandIn.attach(activity);
    Object value = dart.call("directory", null).value;
    System.out.println("directory -> " + value);
    assertEquals(new File(activity.getFilesDir(), "mobile-v2").getAbsolutePath(), value);
    // An unknown method name gets a not-implemented answer, not an error.
    assertTrue(dart.call("noSuchMethod", null).notImplemented);
    launch.pause();
    assertEquals(List.of("paused"), dart.events);
  }
}
