// Stand-in for the host application's resolver of a field value that a field definition is decorated with, written from its callers.
package jira.client;

public interface Resolver {
  void prepare(DBReader reader, ValueHolder holder);

  boolean isApplicable(ValueHolder holder);
}
