package jira.client;

/**
 * A condition made of other conditions. An item with no counterpart (the second item is null) is
 * tested by testFirst, a pair of items by testSecond.
 */
public abstract class CompositeCondition implements Condition {
  public boolean test(Item i, Item s, IssueContext2 l, ActionEnvironment c) {
    // Only a null second item selects testFirst, which therefore always receives s as null.
    return s == null ? testFirst(i, s, l, c) : testSecond(i, s, l, c);
  }

  protected abstract boolean testFirst(Item i, Item s, IssueContext2 l, ActionEnvironment c);

  protected abstract boolean testSecond(Item i, Item s, IssueContext2 l, ActionEnvironment c);
}
