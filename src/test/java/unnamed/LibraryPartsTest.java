/*
 * Checks small library classes against hand-built input: stream decoding in either byte order,
 * value equality of wrapper types, saved fragment state, bitmap orientation, view and lifecycle
 * callbacks, and a linked-node iterator. The tests read package-level fields directly, which is
 * why they sit in the same package.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Insets;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
  private static final ByteOrder[] ORDERS = {ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN};

  @Test
  public void byteOrderedStreamReadsBothOrdersSkipsAndEnds() throws IOException {
    // Each order writes 4+2+8+8 = 22 bytes, 44 in all, which leaves 3 zero bytes at the end of the
    // 47.
    ByteBuffer data = ByteBuffer.allocate(47);
    for (ByteOrder order : ORDERS) {
      data.order(order).putInt(-2).putShort((short) -3).putLong(Long.MIN_VALUE + 5).putDouble(1.5);
    }
    ByteOrderedInputStream in = new ByteOrderedInputStream(
        new FilterInputStream(new ByteArrayInputStream(data.array())) {
          // Because skip never advances, skipFully has to get past the bytes some other way;
          // bytesRead reaching 46 shows that it did.
          @Override
          public long skip(long n) {
            return 0;
          }
        });
    for (ByteOrder order : ORDERS) {
      // The order can be switched between reads, and each pass decodes the values written in that
      // order.
      in.byteOrder = order;
      assertEquals(-2, in.readInt());
      assertEquals(-3, in.readShort());
      assertEquals(Long.MIN_VALUE + 5, in.readLong());
      assertEquals(1.5, in.readDouble(), 0);
    }
    in.skipFully(2);
    assertEquals(46, in.bytesRead);
    assertNotNull(in.buffer);
    // Only 1 of the 47 bytes remains, which is too few for a short.
    assertThrows(EOFException.class, in::readShort);
  }

  @Test
  public void closedResultComparesCausesAndPrints() {
    IllegalStateException cause = new IllegalStateException("zu");
    assertEquals(new ClosedResult(cause), new ClosedResult(cause));
    assertEquals(new ClosedResult(cause).hashCode(), new ClosedResult(cause).hashCode());
    // Throwable equality is identity, so a cause that looks the same and has the same message
    // still counts as different.
    assertNotEquals(new ClosedResult(cause), new ClosedResult(new IllegalStateException("zu")));
    assertEquals("Closed(java.lang.IllegalStateException: zu)", new ClosedResult(cause).toString());
  }

  @Test
  public void lifecycleFragmentSavesOneBundlePerCallback() {
    LifecycleFragment fragment = new LifecycleFragment();
    fragment.lifecycleCallbacks.put("a", new LifecycleCallback());
    fragment.lifecycleCallbacks.put("b", new LifecycleCallback());
    Bundle state = new Bundle();
    fragment.onSaveInstanceState(state);
    // Each callback's state is saved in its own bundle under its key.
    assertEquals(Set.of("a", "b"), state.keySet());
    assertNotNull(state.getBundle("a"));
    assertNotNull(state.getBundle("b"));
  }

  // Robolectric's default (legacy) graphics keep no pixels through a Matrix, so a mirror is read
  // from the matrix a bitmap was made with; its ImageDecoder cannot read a direct buffer, so
  // variant 0 then falls back to BitmapFactory.
  @Test
  public void orientedDecoderRotatesOnFallbackAndFlips() {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    ByteBuffer direct = ByteBuffer.allocateDirect(png.size()).put(png.toByteArray());
    DecodeOptions options = new DecodeOptions();
    options.rotation = 90;
    Bitmap rotated = new OrientedBitmapDecoder(null, 0).decode(direct.rewind(), options);
    // The 4 by 2 image comes back 2 by 4 after the 90-degree turn.
    assertEquals(2, rotated.getWidth());
    assertEquals(4, rotated.getHeight());
    options.rotation = 0;
    options.flip = true;
    assertTrue(mirrored(new OrientedBitmapDecoder(null, 0).decode(direct.rewind(), options)));
    options.rotation = 90;
    // With variant 1 the width stays 4 even though rotation is 90, so only the flip is applied.
    Bitmap flipped = new OrientedBitmapDecoder(null, 1).decode(ByteBuffer.wrap(png.toByteArray()), options);
    assertEquals(4, flipped.getWidth());
    assertTrue(mirrored(flipped));
    // Bytes that no decoder can read give no bitmap, also with a rotation.
    ShadowBitmapFactory.setAllowInvalidImageData(false);
    options.rotation = 90;
    assertNull(new OrientedBitmapDecoder(null, 0).decode(ByteBuffer.allocateDirect(3), options));
  }

  private static boolean mirrored(Bitmap bitmap) {
    // Maps the two ends of the top edge through the matrix the bitmap was created from; a mirror
    // swaps their order.
    float[] leftAndRight = {0, 0, bitmap.getWidth(), 0};
    shadowOf(bitmap).getCreatedFromMatrix().mapPoints(leftAndRight);
    return leftAndRight[0] > leftAndRight[2];
  }

  @Test
  public void preDrawListenerCancelsUntilReadyThenRemovesItself() {
    ObservedView view = new ObservedView(RuntimeEnvironment.getApplication());
    ViewTreeObserver observer = view.getViewTreeObserver();
    PreDrawState state = new PreDrawState();
    state.pending = "start";
    observer.addOnPreDrawListener(new PreDrawListener(state, view));
    // dispatchOnPreDraw returns true when a listener cancels the draw, as this one does while it
    // is not ready.
    assertTrue(observer.dispatchOnPreDraw());
    state.ready = true;
    // Once ready, the listener lets the draw through, clears pending and removes itself, so
    // clearing ready afterwards cancels nothing.
    assertFalse(observer.dispatchOnPreDraw());
    assertNull(state.pending);
    state.ready = false;
    assertFalse(observer.dispatchOnPreDraw());
  }

  @Test
  public void rootFlagNodeHasNoParentAndNoFlag() {
    RootFlagNode node = new RootFlagNode();
    assertNull(JobBase.PARENT_HANDLE.get(node));
    assertFalse(node.hasFlag());
  }

  @Test
  public void treeNodeIteratorWalksBothWaysAndSurvivesRemoval() {
    TreeNode[] n = new TreeNode[4];
    for (int i = 0; i < 4; i++) {
      n[i] = new TreeNode();
      if (i > 0) {
        n[i].previous = n[i - 1];
        n[i - 1].next = n[i];
      }
    }
    // Direction 0 follows next from the start to the inclusive end node; direction 1 follows
    // previous.
    assertEquals(List.of(n[0], n[1], n[2]), walk(new TreeNodeIterator(n[0], n[2], 0)));
    assertEquals(List.of(n[3], n[2], n[1]), walk(new TreeNodeIterator(n[3], n[1], 1)));
    TreeNodeIterator it = new TreeNodeIterator(n[0], n[3], 0);
    assertSame(n[0], it.next());
    // After n0 has been returned, n1 is unlinked and reported, and then the end node n3 is too;
    // the walk goes on at n2 and stops there.
    n[0].next = n[2];
    n[2].previous = n[0];
    it.onNodeRemoved(n[1]);
    n[2].next = null;
    it.onNodeRemoved(n[3]);
    assertEquals(List.of(n[2]), walk(it));
  }

  private static List<Object> walk(Iterator<?> it) {
    List<Object> nodes = new ArrayList<>();
    it.forEachRemaining(nodes::add);
    return nodes;
  }

  @Test
  public void windowInsetsCompatEqualityAndDetachedView() {
    WindowInsetsCompat a = new WindowInsetsCompat(insets(1));
    WindowInsetsCompat b = new WindowInsetsCompat(insets(1));
    // Wrappers of insets with equal values are equal and hash alike, while a different top inset
    // makes them unequal.
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    assertNotEquals(a, new WindowInsetsCompat(insets(2)));
    WindowInsets insets = insets(1);
    WindowInsetsCompat applied =
        WindowInsetsCompat.applyToView(new View(RuntimeEnvironment.getApplication()), insets);
    // On a view with no window, the applied result wraps the given insets object itself and has no
    // root insets or root view.
    assertSame(insets, ((Api21WindowInsetsImpl) applied.impl).insets);
    assertNull(applied.impl.rootInsets);
    assertNull(applied.impl.rootView);
  }

  private static WindowInsets insets(int top) {
    return new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, top, 0, 0)).build();
  }

  @Test
  public void lifecycleRunnableStopsOnlyWhenNothingStarted() {
    LifecycleObserver idle = new LifecycleObserver();
    // With no started count, the runnable moves the registry to CREATED and marks the observer
    // stopped; a started count of one keeps it at STARTED.
    new ActionRunnable(5, idle).run();
    assertEquals("CREATED", idle.registry.state);
    assertTrue(idle.stopped);
    LifecycleObserver started = new LifecycleObserver();
    started.startedCount = 1;
    new ActionRunnable(5, started).run();
    assertEquals("STARTED", started.registry.state);
    assertFalse(started.stopped);
  }
}
