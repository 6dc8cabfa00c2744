/*
 * Test on two items with issue context and action environment.
 */
package jira.client;

public interface Condition {
  boolean test(Item i, Item s, IssueContext2 l, ActionEnvironment c);
}
