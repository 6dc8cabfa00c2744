/*
 * Creates an HttpLoader on the connection for the URL held by the task, with a GetMethodFactory
 * that builds GET methods for that same URL. The loader is handed to the task, and the store's
 * ACTIVE_REQUEST attribute is set to null. hasWork returns the task's isSecure flag.
 */
package jira.client;

class RemoteRequestTask extends JiraTaskBase {
  private final MiscHttpLoaderTask source;

  public RemoteRequestTask(AuthContext authContext, MiscHttpLoaderTask task) {
    super(authContext, task.getStore(), false);
    source = task;
  }

  @Override
  public boolean hasWork() {
    return source.isSecure();
  }

  @Override
  public void run() {
    JiraConnection connection = getConnection();
    // The task's loader name is used as the URL for both the loader and its method factory.
    final String url = source.getLoaderName();
    HttpLoader loader = connection.createLoader(url, new GetMethodFactory(this, url));
    source.setLoader(loader);
    source.getStore().putAttribute(AttributeKeys.ACTIVE_REQUEST, (Object)null);
  }
}
