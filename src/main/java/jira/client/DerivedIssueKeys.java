/*
 * Adds no keys of its own, only those of IssueKeyGroup.
 */
package jira.client;

public class DerivedIssueKeys extends IssueKeyGroup {
}
