/*
 * Captures an issue id, a collection of watchers and whether to add or remove them. It builds a
 * WatcherUpload on the facade's store once runRequest passes an AuthRequest to invoke.
 */
package jira.client;

import java.util.Collection;

class UpdateWatchersTask implements TaskFactory {
  final int issueId;
  final Collection watchers;
  final boolean add;
  final AuthException callback;
  final JiraFacade facade;

  UpdateWatchersTask(JiraFacade jiraFacade, int issueId, Collection watchers, boolean add,
    AuthException callback)
  {
    facade = jiraFacade;
    this.issueId = issueId;
    this.watchers = watchers;
    this.add = add;
    this.callback = callback;
  }

  public JiraTaskBase execute(AuthRequest context) {
    return new WatcherUpload(facade.store, context, issueId, watchers, add, callback);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
