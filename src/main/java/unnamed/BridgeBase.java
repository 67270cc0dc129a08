/*
 * A marker interface with no members; implementors share only the type.
 */
package unnamed;

public interface BridgeBase {
}
