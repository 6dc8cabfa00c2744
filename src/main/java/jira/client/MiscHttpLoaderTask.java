/*
 * Asks loaders, under GET_MISC_HTTP_LOADER, for an HttpLoader chosen by name and a security flag.
 * A loader must call setLoader before getLoader is used, as its assertion demands.
 */
package jira.client;

public class MiscHttpLoaderTask extends IssueTask {
  private final String loaderName;
  private final boolean secure;
  private HttpLoader loader;

  public MiscHttpLoaderTask(IssueContext context, String loaderName, boolean secure) {
    super(TaskKind.GET_MISC_HTTP_LOADER, context, null);
    this.loaderName = loaderName;
    this.secure = secure;
  }

  public String getLoaderName() {
    return loaderName;
  }

  public boolean isSecure() {
    return secure;
  }

  public HttpLoader getLoader() {
    assert loader != null : this;
    return loader;
  }

  public void setLoader(HttpLoader loader) {
    this.loader = loader;
  }
}
