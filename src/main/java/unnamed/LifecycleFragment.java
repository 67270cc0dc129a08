/*
 * A platform Fragment that keeps named LifecycleCallback objects in a synchronized map. In every
 * lifecycle step it overrides, it visits each callback after calling the superclass.
 * onSaveInstanceState stores a Bundle under each callback's key, and onCreate looks up that same
 * key in the restored state. So the map keys tie saved state to callbacks across recreation.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

// The registered callbacks are only checked for null in each lifecycle step.
public final class LifecycleFragment extends Fragment implements LifecycleFragmentHost {
  /**
   * Keys must be Strings and values LifecycleCallbacks, since the loops below cast them to those
   * types.
   */
  public final Map lifecycleCallbacks = Collections.synchronizedMap(new CompactMap(0));

  static {
    new WeakHashMap<>();
  }

  @Override
  public final void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    super.dump(prefix, fd, writer, args);
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) this.lifecycleCallbacks.values()) {
      callback.getClass();
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // super runs first in each override, so the platform handles the event before the callbacks
    // are visited.
    super.onActivityResult(requestCode, resultCode, data);
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) this.lifecycleCallbacks.values()) {
      callback.getClass();
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    for (Map.Entry entry : (Set<Map.Entry>) this.lifecycleCallbacks.entrySet()) {
      LifecycleCallback lifecycleCallback = (LifecycleCallback) entry.getValue();
      // savedInstanceState is null on a first creation, so the per-key lookup only happens when
      // restoring.
      if (savedInstanceState != null) {
        savedInstanceState.getBundle((String) entry.getKey());
      }
      lifecycleCallback.getClass();
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) this.lifecycleCallbacks.values()) {
      callback.getClass();
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) this.lifecycleCallbacks.values()) {
      callback.getClass();
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Each callback gets its own new Bundle under its key, which replaces any earlier entry with
    // that key.
    if (outState != null) {
      for (Map.Entry entry : (Set<Map.Entry>) this.lifecycleCallbacks.entrySet()) {
        Bundle callbackState = new Bundle();
        ((LifecycleCallback) entry.getValue()).getClass();
        outState.putBundle((String) entry.getKey(), callbackState);
      }
    }
  }

  @Override
  public final void onStart() {
    super.onStart();
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) this.lifecycleCallbacks.values()) {
      callback.getClass();
    }
  }

  @Override
  public final void onStop() {
    super.onStop();
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) this.lifecycleCallbacks.values()) {
      callback.getClass();
    }
  }
}
