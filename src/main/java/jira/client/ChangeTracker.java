/*
 * Records, for one issue field, the value the server holds and the value used locally, under two
 * keys built from a prefix, so later steps can read both back from the issue environment. A
 * ValueReader turns an item id into the stored value, and storeChange also reports whether the two
 * ids differ.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;

class ChangeTracker {
  private final ValueReader reader;
  private final TypedKey originalKey;
  private final TypedKey changeKey;

  public ChangeTracker(String keyPrefix, ValueReader reader) {
    this.reader = reader;
    originalKey = TypedKey.create(keyPrefix + "/original");
    changeKey = TypedKey.create(keyPrefix + "/change");
  }

  public static ChangeTracker create(String keyPrefix, DBAttribute<Long> idAttr, DBAttribute<String> textAttr) {
    return new ChangeTracker(keyPrefix, new PairValueReader(idAttr, textAttr));
  }
  
  public static ChangeTracker create(String keyPrefix, DBAttribute<String> attr) {
    return new ChangeTracker(keyPrefix, new StringValueReader(attr));
  }

  public Object getChange(IssueEnvironment env) {
    return env.getValue(changeKey);
  }

  public Object getOriginal(IssueEnvironment env) {
    return env.getValue(originalKey);
  }

  /**
   * Example: a used id of 5 against a server id of 7 is a conflict, so the original is read for 7
   * and the change for 5. Equal ids store the same value under both keys and return false.
   */
  public boolean storeChange(DBAttribute<Long> valueAttr, ItemVersion used, ItemVersion server, ActionStateSink out) {
    Long uid = used.getValue(valueAttr);
    Long sid = server.getValue(valueAttr);
    boolean conflict = !Util.equals(uid, sid);

    Object originalValue = reader.read(used.reader(), sid);
    Object changedValue = conflict ? reader.read(used.reader(), uid) : originalValue;
    out.putValue(originalKey, originalValue);
    out.putValue(changeKey, changedValue);
    return conflict;
  }
}
