// Stand-in for the host application's filter factories: filters by the class of the object.
package jira.client;

public class AcceptFilter {
  private AcceptFilter() {
  }

  /**
   * Accepts instances of the class (its subclasses included); null is not accepted.
   */
  public static ElementFilter isInstance(final Class c) {
    return new ElementFilter() {
      public boolean isAccepted(Object object) {
        return c.isInstance(object);
      }
    };
  }
}
