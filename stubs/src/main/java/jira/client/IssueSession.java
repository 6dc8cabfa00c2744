// Stand-in for the host application's sync session of one write (ChangeEvent): the items the writer adds,
// the connection, and the items each issue depends on. The stand-in writes at once, so it has no conflicts.
package jira.client;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

public class IssueSession extends ChangeEvent {
  private final IssueWriter writer;
  private final ItemGroup group;
  private final Map<Long, Set<Object>> dependencies = Collections15.hashMap();

  public IssueSession(IssueWriter writer, ItemGroup group) {
    super(writer.getDatabase().reader());
    this.writer = writer;
    this.group = group;
  }

  public IssueWriter getWriter() {
    return writer;
  }

  public ItemGroup getGroup() {
    return group;
  }

  public long getConnection() {
    return writer.getConnectionItem();
  }

  public synchronized void addDependencies(Item item, Set dependencies) {
    Set<Object> set = this.dependencies.get(item.getId());
    if (set == null)
      this.dependencies.put(item.getId(), set = Collections15.hashSet());
    set.addAll(dependencies);
  }

  public synchronized Set getDependencies(Item item) {
    Set<Object> set = dependencies.get(item.getId());
    return set == null ? Collections15.hashSet() : Collections15.hashSet(set);
  }

  public Collection getConflicts() {
    return Collections15.emptyList();
  }

  public void commit() {
  }
}
