/*
 * An abstract base with no members, so it carries type only and no state.
 */
package unnamed;

public abstract class Result {
}
