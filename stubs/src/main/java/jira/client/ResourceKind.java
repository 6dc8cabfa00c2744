// Stand-in for the host application's kind of resource bundle, written from its callers.
package jira.client;

public enum ResourceKind {
  /** A plain properties bundle found through a class loader. */
  DEFAULT
}
