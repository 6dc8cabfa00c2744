// Stand-in for the host application's helpers for item hints, written from its callers.
package jira.client;

public class Hints {
  public static void add(HintSet hints, ItemHint hint) {
    if (hints != null)
      hints.add(hint);
  }
}
