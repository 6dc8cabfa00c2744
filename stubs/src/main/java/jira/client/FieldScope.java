// Stand-in for the host application's query framework: where a queryable field comes from.
package jira.client;

public enum FieldScope {
  SYSTEM, CUSTOM
}
