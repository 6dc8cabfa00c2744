// Stand-in for the host application's container that modules install their actors into.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class ModuleContainer {
  private final List<String> installed = Collections15.arrayList();

  public ModuleContainer() {
  }

  /**
   * Records that the named module has installed itself.
   */
  public synchronized void markInstalled(String module) {
    installed.add(module);
  }

  public synchronized List<String> getInstalled() {
    return Collections15.arrayList(installed);
  }
}
