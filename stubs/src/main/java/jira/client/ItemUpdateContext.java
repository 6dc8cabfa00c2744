// Stand-in for the host application's item update context: the item being updated, its base and new values
// from the local change (getSource), its current stored values (getCurrent) and the values the update sets.
package jira.client;

import java.util.List;
import java.util.Map;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;

import org.almworks.util.Collections15;

public class ItemUpdateContext {
  private final DBReader reader;
  private final long item;
  private final Change source;
  private final Map<DBAttribute, Object> updates = Collections15.hashMap();

  public ItemUpdateContext(DBReader reader, long item, Map<DBAttribute, Object> baseValues, Map<DBAttribute, Object> newValues) {
    this.reader = reader;
    this.item = item;
    this.source = new Change(baseValues, newValues);
  }

  public DBReader getReader() {
    return reader;
  }

  public long getItem() {
    return item;
  }

  public Change getSource() {
    return source;
  }

  public Values getCurrent() {
    return new Values();
  }

  public <T> void setValue(DBAttribute<T> attribute, T value) {
    updates.put(attribute, value);
  }

  public Map<DBAttribute, Object> getUpdates() {
    return updates;
  }

  /**
   * The local change: values before and after the user's edit.
   */
  public static class Change {
    private final Map<DBAttribute, Object> baseValues;
    private final Map<DBAttribute, Object> newValues;

    Change(Map<DBAttribute, Object> baseValues, Map<DBAttribute, Object> newValues) {
      this.baseValues = baseValues;
      this.newValues = newValues;
    }

    @SuppressWarnings("unchecked")
    public <T> T getBaseValue(DBAttribute<T> attribute) {
      return (T) baseValues.get(attribute);
    }

    @SuppressWarnings("unchecked")
    public <T> T getNewValue(DBAttribute<T> attribute) {
      return (T) newValues.get(attribute);
    }
  }

  /**
   * The item's values as stored now.
   */
  public class Values {
    public <T> T getValue(DBAttribute<T> attribute) {
      return reader.getValue(item, attribute);
    }

    public Object getVersion() {
      return version;
    }
  }

  private Object connection;
  private Object version;
  private List<IssueLink> links = Collections15.arrayList();
  private final List<Integer> markedLinks = Collections15.arrayList();

  /**
   * The connection the updated item belongs to.
   */
  public ConnectionScope getScope() {
    return new ConnectionScope() {
      public Object getConnectionObject() {
        return connection;
      }
    };
  }

  public void setScope(Object connection, Object version, List<IssueLink> links) {
    this.connection = connection;
    this.version = version;
    this.links = links;
  }

  public List<IssueLink> getLinks() {
    return links;
  }

  public void markLink(int index) {
    markedLinks.add(index);
  }

  public List<Integer> getMarkedLinks() {
    return markedLinks;
  }
}
