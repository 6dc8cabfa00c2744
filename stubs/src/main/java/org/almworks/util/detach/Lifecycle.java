// Stand-in for the maker's utility library class org.almworks.util.detach.Lifecycle, written from its callers.
package org.almworks.util.detach;

/**
 * Owns a lifespan and ends it on dispose; after dispose, lifespan() returns the ended lifespan, so
 * anything added then is detached at once.
 */
public class Lifecycle {
  private final DetachComposite life = new DetachComposite();

  public Lifecycle() {
  }

  public Lifespan lifespan() {
    return life;
  }

  public void dispose() {
    life.detach();
  }
}
