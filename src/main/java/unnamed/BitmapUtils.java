package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public abstract class BitmapUtils {
  /**
   * Returns a horizontally mirrored copy when flip is set, otherwise the bitmap itself. A null
   * bitmap stays null.
   */
  public static Bitmap applyOrientation(Bitmap bitmap, boolean flip) {
    if (bitmap == null || !flip) {
      return bitmap;
    }
    Matrix matrix = new Matrix();
    matrix.preScale(-1, 1);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }
}
