// Stand-in for the host application's sync session of one write (ChangeEvent): the items the writer adds,
// the connection, and the items each issue depends on. The stand-in writes at once; an added item with a
// local change keeps its local values, which the commit puts back over the received ones (those go into
// its server version, ItemSnapshot.SERVER_VERSION); a field changed on both sides is a conflict.
package jira.client;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.Database;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

public class IssueSession extends ChangeEvent {
  private final IssueWriter writer;
  private final ItemGroup group;
  private final Map<Long, Set<Object>> dependencies = Collections15.hashMap();
  private final Map<Long, Map<DBAttribute, Object>> local = Collections15.linkedHashMap();
  private final List<Long> conflicts = Collections15.arrayList();
  private boolean committed;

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

  /**
   * Also keeps the values of an item changed here (not SYNC) as they are before the write.
   */
  public synchronized void addItem(Object type, Object item) {
    super.addItem(type, item);
    if (item instanceof Item && ((Item) item).getSyncState() != SyncState.SYNC && !local.containsKey(((Item) item).getId()))
      local.put(((Item) item).getId(), getReader().getValues(((Item) item).getId()));
  }

  /**
   * The locally changed items (ids) that the server changed in a field the local change changed too.
   */
  public synchronized Collection getConflicts() {
    if (committed)
      return Collections15.arrayList(conflicts);
    List<Long> result = Collections15.arrayList();
    for (Map.Entry<Long, Map<DBAttribute, Object>> e : local.entrySet())
      if (!conflicting(e.getValue(), getReader().getValues(e.getKey()), baseOf(e.getValue())).isEmpty())
        result.add(e.getKey());
    return result;
  }

  /**
   * Ends the write: each locally changed item gets what was received as its server version (a new one,
   * with the old as its base, at a new conflict), keeps its changed fields and takes the received value
   * of the others; CONFLICT when the server changed a field the local change changed too.
   */
  public synchronized void commit() {
    if (committed)
      return;
    committed = true;
    Database db = writer.getDatabase();
    for (Map.Entry<Long, Map<DBAttribute, Object>> e : local.entrySet()) {
      long item = e.getKey();
      Map<DBAttribute, Object> mine = e.getValue();
      Map<DBAttribute, Object> received = db.reader().getValues(item);
      Map<DBAttribute, Object> base = baseOf(mine);
      boolean conflict = !conflicting(mine, received, base).isEmpty();
      Long server = (Long) mine.get(ItemSnapshot.SERVER_VERSION);
      Long older = server == null ? null : db.getValue(server, ItemSnapshot.SERVER_VERSION);
      if (server == null || (conflict && older == null)) {
        long created = db.createItem();
        if (server != null)
          db.setValue(created, ItemSnapshot.SERVER_VERSION, server);
        server = created;
      } else if (!conflict && older != null)
        db.setValue(server, ItemSnapshot.SERVER_VERSION, null);
      Set<DBAttribute> fields = fields(db.reader().getValues(server), received);
      for (DBAttribute attribute : fields)
        db.setValue(server, attribute, received.get(attribute));
      fields.addAll(fields(mine, received));
      for (DBAttribute attribute : fields) {
        boolean kept = base == null || !Util.equals(mine.get(attribute), base.get(attribute));
        db.setValue(item, attribute, kept ? mine.get(attribute) : received.get(attribute));
      }
      db.setValue(item, ItemSnapshot.SERVER_VERSION, server);
      SyncState state = (SyncState) mine.get(SyncState.ATTRIBUTE);
      db.setValue(item, SyncState.ATTRIBUTE, conflict ? SyncState.CONFLICT : state == SyncState.CONFLICT ? SyncState.EDITED : state);
      if (conflict)
        conflicts.add(item);
    }
  }

  /**
   * The values the local change started from: the base of a conflict, else the server version; null when none.
   */
  private Map<DBAttribute, Object> baseOf(Map<DBAttribute, Object> mine) {
    Long server = (Long) mine.get(ItemSnapshot.SERVER_VERSION);
    if (server == null)
      return null;
    Long base = getReader().getValue(server, ItemSnapshot.SERVER_VERSION);
    return getReader().getValues(base != null ? base : server);
  }

  private static Set<DBAttribute> conflicting(Map<DBAttribute, Object> mine, Map<DBAttribute, Object> received,
    Map<DBAttribute, Object> base)
  {
    Set<DBAttribute> result = Collections15.hashSet();
    if (base == null)
      return result;
    for (DBAttribute attribute : fields(mine, received)) {
      Object value = mine.get(attribute);
      Object was = base.get(attribute);
      if (!Util.equals(value, was) && !Util.equals(received.get(attribute), was) && !Util.equals(value, received.get(attribute)))
        result.add(attribute);
    }
    return result;
  }

  /**
   * The issue's own fields of either map: no sys: attributes (type, connection, state, versions).
   */
  private static Set<DBAttribute> fields(Map<DBAttribute, Object> a, Map<DBAttribute, Object> b) {
    Set<DBAttribute> result = Collections15.hashSet();
    for (DBAttribute attribute : a.keySet())
      if (!attribute.getId().startsWith("sys:"))
        result.add(attribute);
    for (DBAttribute attribute : b.keySet())
      if (!attribute.getId().startsWith("sys:"))
        result.add(attribute);
    return result;
  }
}
