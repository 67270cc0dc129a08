/*
 * Declares an abstract subclass of Preconditions with no members of its own.
 */
package unnamed;

public abstract class BaseTask extends Preconditions {}
