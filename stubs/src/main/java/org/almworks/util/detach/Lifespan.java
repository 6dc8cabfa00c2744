// Stand-in for the maker's utility library class org.almworks.util.detach.Lifespan, written from its callers.
package org.almworks.util.detach;

/**
 * A period after which the detaches added to it are run. FOREVER never ends, so what is added to it
 * is never detached.
 */
public interface Lifespan {
  Lifespan FOREVER = new Lifespan() {
    public void add(Detach detach) {
    }

    public String toString() {
      return "Lifespan.FOREVER";
    }
  };

  /**
   * Adds a detach to run when the lifespan ends; it runs at once if the lifespan has already ended.
   */
  void add(Detach detach);
}
