// Stand-in for the host application's control of open editors and their locks on items, written from its callers.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

public class EditControl {
  public static final TypedKey ROLE = TypedKey.create("editControl");

  private final Map<Long, Object> locks = Collections15.hashMap();

  public synchronized void lock(long item, Object owner) {
    locks.put(item, owner);
  }

  public synchronized void unlock(long item) {
    locks.remove(item);
  }

  /**
   * The owner of the lock on the item, or null.
   */
  public synchronized Object findEditLock(long item) {
    return locks.get(item);
  }

  private Object editor;

  /**
   * The editor window the host shows (the last one opened), or null.
   */
  public synchronized Object getEditor() {
    return editor;
  }

  public synchronized void setEditor(Object editor) {
    this.editor = editor;
  }
}
