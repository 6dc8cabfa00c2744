// Stand-in for the host application's filter of edited items, written from its callers.
package jira.client;

public interface ItemFilter {
  boolean matches(EditModel model);
}
