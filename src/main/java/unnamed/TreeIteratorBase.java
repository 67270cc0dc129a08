package unnamed;

/**
 * An iterator over TreeNodes that is told when a node is removed, so it can stay valid.
 */
public abstract class TreeIteratorBase {
  public abstract void onNodeRemoved(TreeNode treeNode);
}
