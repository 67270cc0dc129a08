/*
 * Checks that an EngineGroup runs its first engine's main entrypoint with the initial route sent
 * over the navigation channel. Later engines are spawned from the first engine's bridge, and
 * destroying an engine drops it from the group and detaches it.
 */
package com.jaldaria.demo;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.EngineConfig;
import unnamed.EngineGroup;
import unnamed.FlutterEngineImpl;
import unnamed.MethodCall;
import unnamed.MethodCallCodec;

@RunWith(RobolectricTestRunner.class)
public class EngineGroupTest {
  @Test
  public void firstCreatedSecondSpawnedDestroyedLeaves() {
    MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
    EngineGroup group = new EngineGroup(host, null);
    FlutterEngineImpl first = group.createEngine(new EngineConfig(host, null, "/start", null, true, false));
    List<String> dart = new ArrayList<>();
    // The receiver is set only after the engine was created, so the route message seen here is one
    // the bridge held back and delivered on registration.
    first.jni.setDartReceiver((channel, message, reply) -> {
      MethodCall call = MethodCallCodec.INSTANCE.decodeMethodCall(message);
      dart.add(channel + " " + call.method + " " + call.arguments);
    });
    assertEquals(List.of("flutter/navigation setInitialRoute /start"), dart);
    assertEquals("main", first.jni.entrypoint);
    FlutterEngineImpl second = group.createEngine(new EngineConfig(host, null, "/next", null, true, false));
    // The second engine is not run anew but spawned from the first bridge, and takes its route
    // directly.
    assertSame(first.jni, second.jni.spawnedFrom);
    assertEquals("/next", second.jni.initialRoute);
    second.destroy();
    assertEquals(List.of(first), group.engines);
    assertFalse(second.jni.isAttached());
  }
}
