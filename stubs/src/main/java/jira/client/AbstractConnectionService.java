// Stand-in for the host application's connection service base: the connection's state (values, version
// compatibility, large-connection flag, status text) and its change notification.
package jira.client;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

public abstract class AbstractConnectionService {
  private final SyncRegistry registry;
  private final SyncScheduler scheduler;
  private final int limit;
  private final String requiredVersion;
  private final TaskExecutor executor;
  private final Map<String, Set> values = Collections15.hashMap();
  private final List<Runnable> changeListeners = Collections15.arrayList();
  private volatile boolean versionIncompatible;
  private volatile boolean largeConnection;

  protected AbstractConnectionService(SyncRegistry registry, SyncScheduler scheduler, int limit, String requiredVersion,
    TaskExecutor executor)
  {
    this.registry = registry;
    this.scheduler = scheduler;
    this.limit = limit;
    this.requiredVersion = requiredVersion;
    this.executor = executor;
  }

  protected abstract Connection getConnection();

  public static String describeRequiredVersion(String version) {
    return "JIRA " + version + " or later";
  }

  protected synchronized void putValue(String field, Set values) {
    this.values.put(field, values);
  }

  public synchronized Set getValue(String field) {
    return values.get(field);
  }

  protected void setVersionIncompatible(boolean incompatible) {
    versionIncompatible = incompatible;
  }

  public boolean isVersionIncompatible() {
    return versionIncompatible;
  }

  public void setLargeConnection(boolean large) {
    largeConnection = large;
  }

  public boolean isLargeConnection() {
    return largeConnection;
  }

  public int getLimit() {
    return limit;
  }

  public TaskExecutor getExecutor() {
    return executor;
  }

  public synchronized void addChangeListener(Runnable listener) {
    changeListeners.add(listener);
  }

  protected void fireChanged() {
    List<Runnable> listeners;
    synchronized (this) {
      listeners = Collections15.arrayList(changeListeners);
    }
    for (Runnable listener : listeners)
      listener.run();
  }

  public String getStatusText() {
    return versionIncompatible ? "Requires " + describeRequiredVersion(requiredVersion) : "OK";
  }

  public boolean hasProblem() {
    return versionIncompatible;
  }
}
