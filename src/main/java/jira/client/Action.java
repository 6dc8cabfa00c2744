/*
 * Actions that write state; used as a Condition, they always pass after applying.
 */
package jira.client;

public abstract class Action implements Condition {
  @Override
  public final boolean test(Item i, Item s, IssueContext2 l, ActionEnvironment c) {
    apply(i, s, l);
    return true;
  }

  public abstract void apply(Item i, Item s, ActionStateSink l);
}
