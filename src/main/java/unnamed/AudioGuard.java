package unnamed;

/**
 * Marks whether the owner's audio is open; active is read and written under the guard's own lock.
 */
public final class AudioGuard {

  public final BoundTask owner;
  public boolean active;

  public AudioGuard(BoundTask owner) {
    this.owner = owner;
  }
}
