/*
 * Holds two process-wide atomic booleans, both starting false, and a DEFAULT_MODE constant of 0.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RuntimeFlags {
    public static final AtomicBoolean active = new AtomicBoolean(false);
    public static final AtomicBoolean pending = new AtomicBoolean(false);

    public static final int DEFAULT_MODE = 0;
}
