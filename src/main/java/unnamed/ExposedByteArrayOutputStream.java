package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream whose array can be read without a copy; only its first size() bytes
 * are written.
 */
public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
  public final byte[] getBuffer() {
    return buf;
  }
}
