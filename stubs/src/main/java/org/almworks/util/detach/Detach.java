// Stand-in for the maker's utility library class org.almworks.util.detach.Detach, written from its callers.
package org.almworks.util.detach;

/**
 * An action that undoes an attachment: removes a listener, closes a resource and the like.
 */
public abstract class Detach {
  public abstract void detach();
}
