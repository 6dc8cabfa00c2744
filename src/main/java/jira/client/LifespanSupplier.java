/*
 * Supplies the connection entry that IssueTask puts in its store. Each get call asks FieldKeyUtil
 * for a connector bound to the lifespan of the task's lifecycle, which execute disposes at the
 * end.
 */
package jira.client;

class LifespanSupplier implements ValueSupplier {
  final AuthContext services;
  final ComponentContext scope;
  final IssueTask task;

  LifespanSupplier(IssueTask task, AuthContext services, ComponentContext scope) {
    this.task = task;
    this.services = services;
    this.scope = scope;
  }

  public JiraConnection createValue() {
    return FieldKeyUtil.createConnector(services, task.lifecycle.lifespan(), scope);
  }

  @Override
  public Object get() {
    return createValue();
  }
}
