/*
 * Empty base type for the search filters that FieldKeyUtil.evaluate dispatches to a visitor.
 */
package jira.client;

public abstract class SearchCriterion {
}
