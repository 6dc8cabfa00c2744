/*
 * Pairs an AuthContext with a list of two issue loader factories, a SOAP service and an issue
 * navigator source, both built from the same settings. getResponders and getLoaderFactories return
 * that same fixed-size list from Arrays.asList.
 */
package jira.client;

import java.util.Arrays;
import java.util.List;

public class IssueContext {
  private final AuthContext settings;
  private final List providers;

  public IssueContext(AuthContext settings) {
    this.settings = settings;

    JiraSoapService jiraSoapService = new JiraSoapService(settings);
    IssueNavigatorSource issueNavigatorSource = new IssueNavigatorSource(settings);

    AbstractIssueLoaderFactory[] list = {jiraSoapService, issueNavigatorSource};
    providers = Arrays.asList(list);
  }

  public AuthContext getAuthContext() {
    return settings;
  }

  public List<AbstractIssueLoaderFactory> getResponders() {
    return providers;
  }

  public List getLoaderFactories() {
    return providers;
  }
}
