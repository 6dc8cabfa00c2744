/*
 * Value supplier that creates a new JiraConnection on each get call from the stored configuration
 * and component context, passing the shared DetachComposite to the connector factory.
 */
package jira.client;

import org.almworks.util.detach.DetachComposite;

final class SessionSupplier implements ValueSupplier{
  final AuthContext config;
  final DetachComposite detachables;
  final ComponentContext context;

  SessionSupplier(AuthContext config, DetachComposite detachables, ComponentContext context) {
    this.config = config;
    this.detachables = detachables;
    this.context = context;
  }

  public JiraConnection createSession() {
    return FieldKeyUtil.createConnector(config, detachables, context);
  }

  @Override
  public Object get() {
    return createSession();
  }
}
