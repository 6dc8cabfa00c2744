/*
 * Base for upload actions that detect a change by comparing the server value read after an upload
 * with the original value read before it. The original is captured once and lazily, by
 * loadOriginal or by the first validate. A private sentinel stands for a server null, so null in
 * originalValue means the value is not yet captured. Actions are cached per attribute in a map
 * stored on an ItemVersion through putUnsure and getUnsure.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

public abstract class UnsureValue implements FieldedUploadAction {
  /**
   * Recorded when the captured server value was null, so that it differs from not yet captured.
   */
  private static final Object NO_VALUE = new Object();
  private final DBAttribute attribute;
  private final boolean changeOnly;
  private final Object expectedValue;
  private final boolean tracked;
  private Object originalValue = null;
  private boolean updated = false;
  private boolean reported = false;

  protected UnsureValue(DBAttribute attribute, Object value, boolean tracked, boolean changeOnly) {
    this.attribute = attribute;
    this.expectedValue = value;
    this.tracked = tracked;
    this.changeOnly = changeOnly;
  }

  public boolean isTracked() {
    return tracked;
  }

  public static ChangeDetector createUpdater(DBAttribute attribute, IssueField field) {
    return new UnsureStringUpdater(attribute, field);
  }

  @Override
  public boolean validateFields(IssueEnvironment env, IssueFields issue, boolean findConflicts) {
    loadOriginal(env);
    if (isTracked()) {
      boolean b = apply(issue, expectedValue);
      if (b) {
        updated = true;
      }
      return b;
    } else {
      return false;
    }
  }

  private void loadOriginal(IssueEnvironment env) {
    if(originalValue != null) {
      return;
    }
    IssueData issue = env.getIssue();
    Object value = null;
    if (issue != null) {
      // Without the needed fields loaded nothing is captured, so a later call can try again.
      if (!hasRequiredFields(issue)) {
        return;
      }
      value = readValue(issue);
    }
    setOriginal(value);
  }

  protected abstract boolean apply(IssueFields issue, Object value);

  @Override
  public boolean validate(IssueData data, MutableIssueEnvironment env, UploadClock out) {
    if (!isTracked()) {
      out.add(attribute);
      return true;
    }
    if (reported) {
      return true;
    }
    if (!hasRequiredFields(data)) {
      return false;
    }
    Object value = readValue(data);
    if (originalValue == null) {
      setOriginal(value);
      return false;
    }
    Object original = getOriginal();
    if (original == null && value == null) {
      // all's good
      return false;
    }
    boolean conflict = !Util.equals(original, value) || (changeOnly && updated);
    if (conflict) {
      out.add(attribute);
      reported = true;
    }
    return conflict;
  }

  private Object getOriginal() {
    DebugLog.check(originalValue != null, "No original server", this);
    return originalValue == NO_VALUE ? null : originalValue;
  }

  private void setOriginal(Object value) {
    DebugLog.check(originalValue == null, "Already has original value", this);
    originalValue = value != null ? value : NO_VALUE;
  }

  private boolean hasRequiredFields(IssueData data) {
    return data.getOrigin().getFields().containsAll(getFieldIds());
  }

  protected abstract Object readValue(IssueData data);

  @Override
  public List getTargets() {
    return UploadMethod.UPDATE_LIST;
  }

  @Override
  public boolean isAvailable(IssueData data, MutableIssueEnvironment env) {
    if (!hasRequiredFields(data)) return false;
    loadOriginal(env);
    return true;
  }

  @Override
  public void applyTo(IssueContext2 context, ItemRef flagTo) {
    // nothing
  }

  /**
   * Holds one map per ItemVersion from attribute to its action; putUnsure expects no earlier entry
   * for that attribute and logs an override.
   */
  private static final ValueKey<Map<DBAttribute, UnsureValue>> UNSURE_VALUES_KEY = ValueKey.create("unsureValues");

  public static void putUnsure(ItemVersion version, DBAttribute attribute, UnsureValue changer) {
    Map<DBAttribute, UnsureValue> map = UNSURE_VALUES_KEY.read(version);
    if (map == null) {
      map = Collections15.hashMap();
      UNSURE_VALUES_KEY.write(version, map);
    }
    UnsureValue existing = map.get(attribute);
    DebugLog.check(existing == null, "Unsure value overridden", attribute, existing, changer);
    map.put(attribute, changer);
  }

  public static UnsureValue getUnsure(ItemVersion version, DBAttribute attribute, Class expectedClass) {
    Map<DBAttribute, UnsureValue> map = UNSURE_VALUES_KEY.read(version);
    if (map == null) return null;
    UnsureValue changer = map.get(attribute);
    if (changer == null) return null;
    UnsureValue casted = (UnsureValue) Util.castNullable(expectedClass, changer);
    DebugLog.check(casted != null, "Wrong unsure value class", expectedClass, attribute, changer);
    return casted;
  }
}
