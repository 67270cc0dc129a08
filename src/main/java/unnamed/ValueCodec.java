/*
 * Serializes a tree of values into a byte stream and reads it back. writeValue picks a branch by
 * runtime type, writes one type byte and then the payload, and recurses into list items and map
 * entries. readValue switches on that byte and rebuilds the same tree. Both sides must share the
 * type constants and the byte order: writers always use native order, while the reader uses
 * whatever order the caller set on the buffer.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes and reads single values: a type byte, then the value. Numbers, sizes included, are in
 * this device's native byte order; a String is its UTF-8 bytes after their count. Lists and maps
 * hold values of the same types, nested.
 */
public final class ValueCodec {
  /**
   * Type tags shared with readValue's switch; changing a tag on one side only makes reads throw or
   * misread.
   */
  private static final byte NULL = 0;
  private static final byte TRUE = 1;
  private static final byte FALSE = 2;
  private static final byte INT = 3;
  private static final byte LONG = 4;
  private static final byte DOUBLE = 6;
  private static final byte STRING = 7;
  private static final byte BYTES = 8;
  private static final byte LIST = 12;
  private static final byte MAP = 13;

  /**
   * Branches are tested by instanceof in this order. Any other class, such as a Float or a Set,
   * throws IllegalArgumentException, and by then the earlier parts of an enclosing list or map are
   * already in the stream.
   */
  public static void writeValue(ExposedByteArrayOutputStream stream, Object value) {
    if (value == null) {
      stream.write(NULL);
    } else if (value instanceof Boolean) {
      stream.write((Boolean) value ? TRUE : FALSE);
    } else if (value instanceof Integer) {
      stream.write(INT);
      // Example on a little-endian device: 5 becomes the five bytes 03 05 00 00 00.
      writeInt(stream, (Integer) value);
    } else if (value instanceof Long) {
      stream.write(LONG);
      write(stream, ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong((Long) value));
    } else if (value instanceof Double) {
      stream.write(DOUBLE);
      write(stream, ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putDouble((Double) value));
    } else if (value instanceof String) {
      stream.write(STRING);
      // The count is of UTF-8 bytes, not characters, so "ab" is 07, then 02 00 00 00 on a
      // little-endian device, then 61 62.
      writeBytes(stream, ((String) value).getBytes(StandardCharsets.UTF_8));
    } else if (value instanceof byte[]) {
      stream.write(BYTES);
      writeBytes(stream, (byte[]) value);
    } else if (value instanceof List) {
      List list = (List) value;
      stream.write(LIST);
      // The element count goes before the items so the reader knows how many values to read back.
      writeInt(stream, list.size());
      for (Object item : list) {
        writeValue(stream, item);
      }
    } else if (value instanceof Map) {
      Map map = (Map) value;
      stream.write(MAP);
      writeInt(stream, map.size());
      // Key and value alternate, in the map's own iteration order.
      for (Object entry : map.entrySet()) {
        writeValue(stream, ((Map.Entry) entry).getKey());
        writeValue(stream, ((Map.Entry) entry).getValue());
      }
    } else {
      throw new IllegalArgumentException("Unsupported value: " + value);
    }
  }

  /** Reads one value in the buffer's byte order, which the caller sets. */
  public static Object readValue(ByteBuffer buffer) {
    byte type = buffer.get();
    // A tag that none of these cases matches throws "Message corrupted".
    switch (type) {
      case NULL:
        return null;
      case TRUE:
        return true;
      case FALSE:
        return false;
      case INT:
        return buffer.getInt();
      case LONG:
        return buffer.getLong();
      case DOUBLE:
        return buffer.getDouble();
      case STRING:
        return new String(readBytes(buffer), StandardCharsets.UTF_8);
      case BYTES:
        return readBytes(buffer);
      case LIST:
        int count = buffer.getInt();
        // A negative count from corrupt input makes the ArrayList constructor throw
        // IllegalArgumentException.
        ArrayList list = new ArrayList(count);
        for (int i = 0; i < count; i++) {
          list.add(readValue(buffer));
        }
        return list;
      case MAP:
        int size = buffer.getInt();
        // A key that appears twice in the input keeps its later value, because put replaces.
        HashMap map = new HashMap();
        for (int i = 0; i < size; i++) {
          // Java evaluates arguments left to right, so the key is read before its value, matching
          // the write order.
          map.put(readValue(buffer), readValue(buffer));
        }
        return map;
      default:
        throw new IllegalArgumentException("Message corrupted");
    }
  }

  private static void writeInt(ExposedByteArrayOutputStream stream, int value) {
    write(stream, ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(value));
  }

  private static void writeBytes(ExposedByteArrayOutputStream stream, byte[] bytes) {
    writeInt(stream, bytes.length);
    stream.write(bytes, 0, bytes.length);
  }

  private static void write(ExposedByteArrayOutputStream stream, ByteBuffer number) {
    // After a put, position() equals the bytes written (4 or 8), so exactly the number's bytes are
    // copied from the backing array.
    stream.write(number.array(), 0, number.position());
  }

  private static byte[] readBytes(ByteBuffer buffer) {
    // A negative length throws NegativeArraySizeException; a length longer than what remains makes
    // get throw BufferUnderflowException.
    byte[] bytes = new byte[buffer.getInt()];
    buffer.get(bytes);
    return bytes;
  }
}
