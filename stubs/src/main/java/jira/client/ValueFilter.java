// Stand-in for the host application's filter deciding whether an editor shows a field, written from its callers.
package jira.client;

public interface ValueFilter {
  /**
   * The strength tells how the value is known: below 2 always shown, 2 a set value, above 2 unset.
   */
  boolean accept(EditModel model, int valueStrength);

  /**
   * Remembers what the decision depends on.
   */
  void capture(ModelState state);
}
