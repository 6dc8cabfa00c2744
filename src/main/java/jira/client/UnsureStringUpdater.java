/*
 * Decides whether the upload action for one string attribute is enabled. On the first call it
 * builds the action from a comparison of the local and server values, then caches it on the used
 * version, so later calls reuse its tracked flag.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import org.almworks.util.Util;

class UnsureStringUpdater extends ChangeDetector {
  private final DBAttribute attribute;
  private final IssueField field;

  public UnsureStringUpdater(DBAttribute attribute, IssueField field) {
    this.attribute = attribute;
    this.field = field;
  }

  @Override
  public void update(ItemVersion used, ItemVersion server, ActionStateSink out) {
    UnsureStringValue value = (UnsureStringValue) UnsureValue.getUnsure(used, attribute, UnsureStringValue.class);
    boolean conflict;
    if (value == null) {
      String uValue = (String) used.get(attribute);
      String sValue = (String) server.get(attribute);
      conflict = !StringEquality.INSTANCE.areEqual(uValue, sValue);
      if (conflict) {
        // A conflicting local null is sent as an empty string rather than null.
        uValue = Util.NN(uValue);
      }
      value = new UnsureStringValue(attribute, field, uValue, conflict);
      UnsureValue.putUnsure(used, attribute, value);
    } else {
      conflict = value.isTracked();
    }
    out.setActionEnabled(value, conflict);
  }
}
