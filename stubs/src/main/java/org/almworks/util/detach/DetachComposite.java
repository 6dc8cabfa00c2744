// Stand-in for the maker's utility library class org.almworks.util.detach.DetachComposite, written from its callers.
package org.almworks.util.detach;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

/**
 * A lifespan that ends when detached: detach runs the added detaches once, last added first. A
 * detach added after the end runs at once.
 */
public class DetachComposite extends Detach implements Lifespan {
  private final List<Detach> detaches = Collections15.arrayList();
  private boolean ended = false;

  public DetachComposite() {
  }

  public void add(Detach detach) {
    if (detach == null)
      return;
    synchronized (this) {
      if (!ended) {
        detaches.add(detach);
        return;
      }
    }
    run(detach);
  }

  public void detach() {
    List<Detach> toRun;
    synchronized (this) {
      if (ended)
        return;
      ended = true;
      toRun = Collections15.arrayList(detaches);
      detaches.clear();
    }
    for (int i = toRun.size() - 1; i >= 0; i--)
      run(toRun.get(i));
  }

  // One failing detach does not keep the others from running.
  private static void run(Detach detach) {
    try {
      detach.detach();
    } catch (RuntimeException e) {
      Log.error("detach failed: " + detach, e);
    }
  }
}
