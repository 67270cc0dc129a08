/*
 * A doubly linked node; TreeIteratorBase is told when one is removed.
 */
package unnamed;

public final class TreeNode {
  public TreeNode next;
  public TreeNode previous;
}
