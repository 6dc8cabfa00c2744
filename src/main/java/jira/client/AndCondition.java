/*
 * Condition that passes only when every held condition passes, and it runs the same check for both
 * test phases.
 */
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class AndCondition extends CompositeCondition {
  private final List items; // of Condition

  public AndCondition(Condition... items) {
    this.items = Collections15.unmodifiableListCopy(items);
  }

  @Override
  protected boolean testFirst(Item i, Item s, IssueContext2 l, ActionEnvironment c) {
    return allPass(i, s, l, c);
  }

  @Override
  protected boolean testSecond(Item i, Item s, IssueContext2 l, ActionEnvironment c) {
    return allPass(i, s, l, c);
  }

  /**
   * Stops at the first failing condition, so later ones are not tested; an empty list passes.
   */
  private boolean allPass(Item i, Item s, IssueContext2 l, ActionEnvironment c) {
    for (Object q : items) {
      Condition condition = (Condition) q;
      if (!condition.test(i, s, l, c))
        return false;
    }
    return true;
  }
}
