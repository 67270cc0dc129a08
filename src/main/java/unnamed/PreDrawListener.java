/*
 * Blocks each draw pass of the observed view by returning false until state.ready is true. Once
 * ready and a pending value is set, the listener removes itself from the view tree observer and
 * clears pending, so that step happens once.
 */
package unnamed;

import android.view.ViewTreeObserver;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final PreDrawState state;
    public final ObservedView view;

    public PreDrawListener(PreDrawState preDrawState, ObservedView observedView) {
        this.state = preDrawState;
        this.view = observedView;
    }

    @Override
    public final boolean onPreDraw() {
        if (this.state.ready) {
            if (this.state.pending != null) {
                this.view.getViewTreeObserver().removeOnPreDrawListener(this);
                this.state.pending = null;
            }
        }
        // Returning false makes Android cancel the current draw pass.
        return this.state.ready;
    }
}
