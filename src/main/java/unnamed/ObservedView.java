package unnamed;

import android.content.Context;
import android.view.View;

/**
 * The view whose ViewTreeObserver a PreDrawListener is registered with.
 */
public class ObservedView extends View {
  public ObservedView(Context context) {
    super(context);
  }
}
