// Stand-in for the host application itself: the example host's commands of the local side (sync, the item database).
package jira.client;

import java.io.PrintStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongIterator;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBIdentifiedObject;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.DP;
import com.almworks.items.util.SyncAttributes;
import org.almworks.util.Collections15;

/**
 * sync | sync changes | sync KEY... | local KEY | upload [KEY...]
 */
class LocalCommands {
  private LocalCommands() {
  }

  static boolean run(RootContainer root, JiraConnection connection, String[] words, PrintStream out) {
    String command = words[0];
    if (command.equals("sync")) {
      sync((SyncManager) root.getActor(SyncManager.ROLE), connection, words, out);
      StartCommands.printNotices(root, out);
    } else if (command.equals("local") && words.length > 1) {
      long item = findIssue(connection, words[1]);
      if (item == 0)
        out.println("no local issue " + words[1]);
      else
        printLocal(connection, item, out);
    } else if (command.equals("upload")) {
      upload(connection, words, out);
    } else {
      return false;
    }
    return true;
  }

  /**
   * Hands the changed local issues (or those named) to the connection's upload queue, as the host's
   * commit does, then waits for what the queue reports on each of them.
   */
  private static void upload(JiraConnection connection, String[] words, PrintStream out) {
    LongArray items = new LongArray();
    if (words.length > 1) {
      for (int i = 1; i < words.length; i++) {
        long item = findIssue(connection, words[i]);
        if (item == 0)
          out.println("no local issue " + words[i]);
        else
          items.add(item);
      }
    } else {
      Transaction transaction = new Transaction(connection.getDatabase(), connection.getConnectionItem());
      for (Item issue : transaction.getAll(IssueSchema.TYPE).getItems())
        if (issue.getSyncState() != SyncState.SYNC && issue.getSyncState() != SyncState.CONFLICT && !issue.isRemoved())
          items.add(issue.getId());
    }
    if (items.isEmpty()) {
      out.println("nothing to upload");
      return;
    }
    EventSink events = connection.getUploadEvents();
    int mark = events.getEvents().size();
    connection.getUploadQueue().enqueue(items);
    long deadline = System.currentTimeMillis() + 60000;
    List<SyncEvent> reported = Collections15.arrayList();
    while (System.currentTimeMillis() < deadline) {
      List<SyncEvent> all = events.getEvents();
      reported = all.subList(Math.min(mark, all.size()), all.size());
      if (allReported(items, reported))
        break;
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        break;
      }
    }
    for (SyncEvent event : reported)
      out.println("upload " + event + (event instanceof IssueSyncEvent && ((IssueSyncEvent) event).getDetails() != null
        && !event.getMessage().equals(((IssueSyncEvent) event).getDetails()) ? " (" + ((IssueSyncEvent) event).getDetails() + ")" : ""));
    if (!allReported(items, reported))
      out.println("upload: no answer for some items within 60 s");
  }

  /** What the upload reports last on each item. */
  private static final List<String> FINAL_REPORTS = java.util.Arrays.asList("Uploaded", "Upload stopped",
    "Nothing to upload", "Upload failed", "Not an issue");

  private static boolean allReported(LongArray items, List<SyncEvent> events) {
    for (LongIterator ii : items) {
      boolean found = false;
      for (SyncEvent event : events)
        found |= event instanceof ItemChangeEvent && ((ItemChangeEvent) event).getItemId() == ii.value()
          && FINAL_REPORTS.contains(event.getMessage());
      if (!found)
        return false;
    }
    return true;
  }

  /**
   * Runs the connection's sync as the host does: full, changes since the last sync, or the details of
   * the given local issues.
   */
  private static void sync(SyncManager manager, JiraConnection connection, String[] words, PrintStream out) {
    boolean changes = words.length == 2 && words[1].equals("changes");
    SyncRequest request = new SyncRequest(words.length == 1);
    if (words.length > 1 && !changes) {
      Map<Long, DownloadState> details = Collections15.linkedHashMap();
      for (int i = 1; i < words.length; i++) {
        long item = findIssue(connection, words[i]);
        if (item == 0)
          out.println("no local issue " + words[i]);
        else
          details.put(item, DownloadState.DETAILS);
      }
      request.put(SyncParameters.DETAILS_KEYS, details);
    }
    int problems = connection.getErrorSink().getProblems().size();
    SyncComponentBase component = (SyncComponentBase) connection.getActor(SyncComponentBase.ROLE);
    int events = component.getSyncInfo().getEvents().size();
    DateRange result = manager.requestSync(connection, request);
    out.println(result == null ? "sync did not run" : "sync done: " + connection.getJiraIds().size() + " issues local");
    List<Object> reported = connection.getErrorSink().getProblems();
    for (Object problem : reported.subList(problems, reported.size()))
      out.println("  problem: " + problem);
    List<Object> posted = component.getSyncInfo().getEvents();
    for (Object event : posted.subList(events, posted.size()))
      out.println("  event: " + event);
  }

  static long findIssue(JiraConnection connection, String key) {
    Item item = new Transaction(connection.getDatabase(), connection.getConnectionItem()).find(IssueSchema.TYPE,
      IssueAttributes.KEY, key);
    return item == null ? 0 : item.getId();
  }

  /**
   * The issue's values, attribute by attribute (references by the label of the item they name), then
   * every item of the connection that refers to the issue, with its values.
   */
  private static void printLocal(JiraConnection connection, final long issue, PrintStream out) {
    final DBReader reader = connection.getDatabase().reader();
    out.println("local " + label(reader, issue) + " (item " + issue + ")");
    printValues(reader, issue, "  ", out);
    final long connectionItem = connection.getConnectionItem();
    LongArray children = reader.query(new DP() {
      public boolean accept(long item, DBReader r) {
        if (item == issue || !Long.valueOf(connectionItem).equals(r.getValue(item, SyncAttributes.CONNECTION)))
          return false;
        for (Map.Entry<DBAttribute, Object> e : r.getValues(item).entrySet())
          if (e.getKey() != DBAttribute.TYPE && refersTo(e.getValue(), issue))
            return true;
        return false;
      }
    }).copyItemsSorted();
    for (LongIterator ii : children) {
      out.println("  " + typeName(reader, ii.value()) + " " + ii.value() + ":");
      printValues(reader, ii.value(), "    ", out);
    }
  }

  private static boolean refersTo(Object value, long item) {
    if (value instanceof Long)
      return (Long) value == item;
    return value instanceof Collection && ((Collection) value).contains(Long.valueOf(item));
  }

  private static void printValues(DBReader reader, long item, String indent, PrintStream out) {
    for (Map.Entry<DBAttribute, Object> e : reader.getValues(item).entrySet()) {
      if (e.getKey() == DBAttribute.TYPE || e.getKey().equals(SyncAttributes.CONNECTION))
        continue;
      out.println(indent + e.getKey().getId() + " = " + show(reader, e.getKey(), e.getValue()));
    }
  }

  private static String show(DBReader reader, DBAttribute attribute, Object value) {
    if (value instanceof Long && typeName(reader, (Long) value) != null)
      return typeName(reader, (Long) value) + ":" + label(reader, (Long) value);
    if (value instanceof Collection) {
      StringBuilder sb = new StringBuilder("[");
      for (Object o : (Collection) value)
        sb.append(sb.length() > 1 ? ", " : "").append(show(reader, attribute, o));
      return sb.append(']').toString();
    }
    return String.valueOf(value);
  }

  private static String typeName(DBReader reader, long item) {
    Long type = reader.getValue(item, DBAttribute.TYPE);
    DBIdentifiedObject object = type == null ? null : reader.getObject(type);
    return object == null ? null : object.getId();
  }

  /**
   * The item's key or name, or else its first text value, or else its number.
   */
  static String label(DBReader reader, long item) {
    String text = null;
    for (Map.Entry<DBAttribute, Object> e : reader.getValues(item).entrySet()) {
      if (!(e.getValue() instanceof String))
        continue;
      String id = e.getKey().getId().toLowerCase();
      if (id.endsWith("key") || id.endsWith("name"))
        return (String) e.getValue();
      if (text == null)
        text = (String) e.getValue();
    }
    return text != null ? text : String.valueOf(item);
  }
}
