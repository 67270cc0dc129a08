/*
 * Decodes a bitmap through the parent BitmapDecoder and then applies options.flip, with behaviour
 * chosen by variant. Variant 0 returns the parent result when there is one. When that result is
 * null, it copies the remaining bytes, decodes them with BitmapFactory as ARGB_8888, rotates by
 * options.rotation and then flips. Any other variant flips the parent result directly.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class OrientedBitmapDecoder extends BitmapDecoder {

  public final int variant;

  public OrientedBitmapDecoder(DecoderHost host, int variant) {
    super(5, host);
    this.variant = variant;
  }

  @Override
  public final Bitmap decode(ByteBuffer buffer, DecodeOptions options) {
    switch (this.variant) {
      case 0:
        Bitmap bitmap = super.decode(buffer, options);
        // Fall back to BitmapFactory when the default decoder gives no result
        if (bitmap == null) {
          byte[] data = new byte[buffer.remaining()];
          buffer.get(data);
          ((Buffer) buffer).rewind();
          BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
          factoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
          Bitmap oriented = BitmapFactory.decodeByteArray(data, 0, data.length, factoryOptions);
          // Rotation is applied only when it is non-zero and the fallback decode produced a
          // bitmap; a null bitmap is still passed to applyOrientation.
          if (options.rotation != 0 && oriented != null) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.postRotate(options.rotation);
            Bitmap rotated = Bitmap.createBitmap(oriented, 0, 0, oriented.getWidth(), oriented.getHeight(), matrix, true);
            // The unrotated bitmap is recycled once the rotated one has been built from it.
            oriented.recycle();
            bitmap = BitmapUtils.applyOrientation(rotated, options.flip);
          } else {
            bitmap = BitmapUtils.applyOrientation(oriented, options.flip);
          }
        }
        return bitmap;
      default:
        // The parent result gets the flip but not the rotation step of variant 0.
        return BitmapUtils.applyOrientation(super.decode(buffer, options), options.flip);
    }
  }
}
