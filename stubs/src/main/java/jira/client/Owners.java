// Stand-in for the host application's owners of shown items.
package jira.client;

public class Owners {
  /** No owner. */
  public static final Owner NONE = new Owner() {
  };
}
