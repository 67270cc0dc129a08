package unnamed;

import java.util.Iterator;

// An Iterator over linked TreeNodes that runs from next up to end and stays valid when nodes are removed.
public final class TreeNodeIterator extends TreeIteratorBase implements Iterator {
  public TreeNode end;
  public final int direction;
  public TreeNode next;

  // direction 0 follows the next links, any other value follows the previous links
  public TreeNodeIterator(TreeNode first, TreeNode end, int direction) {
    this.direction = direction;
    this.end = end;
    this.next = first;
  }

  @Override
  public final void onNodeRemoved(TreeNode treeNode) {
    if (end == treeNode && treeNode == next) {
      next = end = null;
    }
    // The end steps back one node in iteration order, so the node before the removed one becomes
    // the last.
    if (end == treeNode) {
      end = (direction == 0) ? treeNode.previous : treeNode.next;
    }
    if (next == treeNode) {
      next = (next == end || end == null) ? null : successor(next);
    }
  }

  public final TreeNode successor(TreeNode treeNode) {
    return (direction == 0) ? treeNode.next : treeNode.previous;
  }

  /** {@inheritDoc} */
  @Override
  public final boolean hasNext() {
    return next != null;
  }

  /** {@inheritDoc} */
  @Override
  public final Object next() {
    TreeNode node = next;
    // Once next reaches end, or end is null, this call returns the last node.
    next = (node == end || end == null) ? null : successor(next);
    return node;
  }
}
