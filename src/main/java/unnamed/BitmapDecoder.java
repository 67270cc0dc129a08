package unnamed;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

import java.nio.ByteBuffer;

/**
 * The default decoder: the platform's ImageDecoder. Subclasses adjust its result.
 */
public class BitmapDecoder {
  public final int kind;
  public final DecoderHost host;

  public BitmapDecoder(int kind, DecoderHost host) {
    this.kind = kind;
    this.host = host;
  }

  /**
   * Decodes the buffer's remaining bytes, or returns null when ImageDecoder cannot decode them.
   */
  public Bitmap decode(ByteBuffer buffer, DecodeOptions options) {
    try {
      return ImageDecoder.decodeBitmap(ImageDecoder.createSource(buffer));
    } catch (Exception e) {
      return null;
    }
  }
}
