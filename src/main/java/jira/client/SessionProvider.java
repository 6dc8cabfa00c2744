/*
 * Opens connections on demand. JiraFacade.createContext puts one of these in each request context,
 * and each create call asks FieldKeyUtil.createConnector for a JiraConnection bound to the store,
 * lifespan and component context captured here.
 */
package jira.client;

import org.almworks.util.detach.Lifespan;

final class SessionProvider implements ValueFactory {
  final AuthContext store;
  final Lifespan lifespan;
  final ComponentContext context;

  SessionProvider(AuthContext store, Lifespan lifespan, ComponentContext context) {
    this.store = store;
    this.lifespan = lifespan;
    this.context = context;
  }

  public JiraConnection createSession() {
    return FieldKeyUtil.createConnector(store, lifespan, context);
  }

  @Override
  public Object create() {
    return createSession();
  }
}
