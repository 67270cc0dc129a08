/*
 * Declares an interface that adds no members of its own to those inherited from BridgeBase.
 */
package unnamed;

public interface BridgeInterface extends BridgeBase {
}
