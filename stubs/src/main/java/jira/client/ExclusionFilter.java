// Stand-in for the host application's filter that excludes choices of an editor field, written from its callers.
package jira.client;

public interface ExclusionFilter {
  boolean isExcluded(Object item);
}
