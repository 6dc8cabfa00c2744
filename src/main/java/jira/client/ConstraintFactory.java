/*
 * Declares a factory that builds a DateRange from a filter Item.
 */
package jira.client;

public interface ConstraintFactory {
  DateRange create(Item filter);
}
