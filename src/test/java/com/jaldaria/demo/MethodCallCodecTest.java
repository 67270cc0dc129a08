/*
 * Round-trips method calls and result envelopes through MethodCallCodec, and checks which
 * malformed or unsupported input gives null and which throws.
 */
package com.jaldaria.demo;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.ExposedByteArrayOutputStream;
import unnamed.FlutterException;
import unnamed.MethodCall;
import unnamed.MethodCallCodec;
import unnamed.ValueCodec;

@RunWith(RobolectricTestRunner.class)
public class MethodCallCodecTest {
  private final MethodCallCodec codec = MethodCallCodec.INSTANCE;

  /**
   * Encoders leave the position after the last byte written; flipping sets the limit there and
   * rewinds to 0, which is how a receiver reads the buffer.
   */
  private static ByteBuffer received(ByteBuffer sent) {
    sent.flip();
    return sent;
  }

  @Test
  public void callRoundTrips() {
    Map<String, Object> args = new HashMap<>();
    // Mixes int, long, double, a multibyte string, null and a boolean, so each of these value
    // kinds must survive the round trip.
    args.put("list", Arrays.asList(1, 2L, 3.5, "Grüße", null, false));
    args.put("map", Map.of("bytes", new byte[] {1, 2}));
    args.put("none", null);
    MethodCall call = codec.decodeMethodCall(received(codec.encodeMethodCall(new MethodCall(9, "m", args))));
    assertEquals("m", call.method);
    assertEquals(args.get("list"), call.argument("list"));
    assertArrayEquals(new byte[] {1, 2}, (byte[]) ((Map) call.argument("map")).get("bytes"));
    // A key whose value is null must still be present after decoding.
    assertTrue(((Map) call.arguments).containsKey("none"));
  }

  @Test
  public void envelopes() {
    assertEquals(List.of("ok"), codec.decodeResponse(received(codec.encodeSuccessResult(List.of("ok")))));
    FlutterException e = assertThrows(FlutterException.class, () -> codec.decodeResponse(
        received(codec.encodeErrorEnvelopeWithDetails("c", "m", Map.of("k", 1)))));
    assertEquals("c", e.code);
    assertEquals("m", e.getMessage());
    assertEquals(Map.of("k", 1), e.details);
  }

  @Test
  public void corruptOrUnsupported() {
    assertNull(codec.decodeResponse(ByteBuffer.wrap(new byte[] {5})));
    ExposedByteArrayOutputStream out = new ExposedByteArrayOutputStream();
    ValueCodec.writeValue(out, "m");
    ValueCodec.writeValue(out, null);
    // A trailing byte after the method name and the arguments makes the whole message decode to
    // null.
    out.write(0);
    assertNull(codec.decodeMethodCall(ByteBuffer.wrap(out.toByteArray())));
    // An object of a type the codec has no encoding for is refused with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> codec.encodeSuccessResult(new Object()));
  }
}
