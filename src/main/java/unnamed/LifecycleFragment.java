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
   * Keys are the names under which each callback's state Bundle is stored in the fragment's saved
   * state.
   */
  public final Map lifecycleCallbacks = Collections.synchronizedMap(new CompactMap(0));

  static {
    new WeakHashMap<>();
  }

  @Override
  public final void dump(String str, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] strArr) {
    super.dump(str, fileDescriptor, printWriter, strArr);
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) this.lifecycleCallbacks.values()) {
      callback.getClass();
    }
  }

  @Override
  public final void onActivityResult(int i, int i2, Intent intent) {
    super.onActivityResult(i, i2, intent);
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) this.lifecycleCallbacks.values()) {
      callback.getClass();
    }
  }

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    for (Map.Entry entry : (Set<Map.Entry>) this.lifecycleCallbacks.entrySet()) {
      LifecycleCallback lifecycleCallback = (LifecycleCallback) entry.getValue();
      // The bundle is null on first creation, so saved state is only looked up when the fragment
      // is recreated.
      if (bundle != null) {
        bundle.getBundle((String) entry.getKey());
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
  public final void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    // Every key gets its own nested Bundle under its name, so a later onCreate finds one entry per
    // registered callback.
    if (bundle != null) {
      for (Map.Entry entry : (Set<Map.Entry>) this.lifecycleCallbacks.entrySet()) {
        Bundle bundle2 = new Bundle();
        ((LifecycleCallback) entry.getValue()).getClass();
        bundle.putBundle((String) entry.getKey(), bundle2);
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
