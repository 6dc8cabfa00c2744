/*
 * Uploads a multi-valued reference, such as components or versions, that the server keeps in two
 * list fields. collectChange reads the local and server id collections and maps the local ids
 * through primaryAttribute and secondaryAttribute into two string lists. It stores them together
 * as a DateRange whose start is the primary list and whose end is the secondary list. applyChange
 * writes those lists into the fields the request needs, applyServerState copies the server's lists
 * back, and matchesServer compares one server list with the stored one, ignoring order.
 */
package jira.client;

import com.almworks.integers.LongList;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

class MultiListUpload extends AbstractFieldUpload {
  private final IssueField secondaryListField;
  private final IssueField primaryListField;
  private final DBAttribute primaryAttribute;
  private final DBAttribute secondaryAttribute;
  /**
   * Key for the DateRange of local primary and secondary lists; collectChange stores it on every
   * call, changed or not.
   */
  private final TypedKey changeKey;

  public MultiListUpload(List supportedMethods,
    DBAttribute sourceAttribute,
    IssueField secondaryListField, IssueField primaryListField,
    DBAttribute primaryAttribute, DBAttribute secondaryAttribute)
  {
    super(supportedMethods, sourceAttribute);
    this.secondaryListField = secondaryListField;
    this.primaryListField = primaryListField;
    this.primaryAttribute = primaryAttribute;
    this.secondaryAttribute = secondaryAttribute;
    this.changeKey = TypedKey.create(sourceAttribute.getId() + "/change");
  }

  public static MultiListUpload create(
    DBAttribute sourceAttribute, IssueField secondaryListField,
    IssueField primaryListField, DBAttribute primaryAttribute, DBAttribute secondaryAttribute)
  {
    return new MultiListUpload(UploadMethod.UPDATE_LIST, sourceAttribute, secondaryListField, primaryListField,
      primaryAttribute, secondaryAttribute);
  }

  @Override
  protected boolean collectChange(ItemVersion local, ItemVersion server, ActionStateSink stateSink) {
    LongList localValue = getLongIds(local);
    // Ids are filtered before the comparison, so null or non-positive entries never count as a
    // change.
    boolean valueChanged = !Util.equals(localValue, getLongIds(server));
    DBReader reader = local.getReader();
    // Both lists are taken from the local value, the one the upload sends.
    List<String> primaries = primaryAttribute.collectValues(localValue, reader);
    List<String> secondaries = secondaryAttribute.collectValues(localValue, reader);
    stateSink.putValue(changeKey, DateRange.of(primaries, secondaries));
    return valueChanged;
  }

  private LongList getLongIds(ItemVersion item) {
    Collection<Long> ids = (Collection<Long>) item.getValue(getAttribute());
    // A missing value becomes an empty list, and null ids or ids of zero or below are skipped; for
    // example, [5, null, 0, 7] gives [5, 7].
    if (ids == null) {
      return LongList.EMPTY;
    }
    LongIdList longIds = new LongIdList();
    for (Long id : ids) {
      if (id != null && id > 0) {
        longIds.add(id);
      }
    }
    return longIds;
  }

  @Override
  public boolean applyChange(IssueEnvironment env, IssueFields fields) {
    // Relies on collectChange having stored the value for this environment, since it is read
    // without a null check.
    DateRange value = (DateRange) env.getValue(changeKey);
    Set requiredKeys = fields.getRequiredKeys();
    boolean modified = false;

    if (requiredKeys.contains(primaryListField)) {
      fields.setListField(primaryListField, (List) value.getStart());
      modified = true;
    }
    if (requiredKeys.contains(secondaryListField)) {
      fields.setListField(secondaryListField, (List) value.getEnd());
      modified = true;
    }
    return modified;
  }

  @Override
  protected void applyServerState(IssueFields fields, IssueData data, IssueEnvironment env) {
    Set keys = fields.getRequiredKeys();
    boolean needPrimary = keys.contains(primaryListField);
    boolean needSecondary = keys.contains(secondaryListField);
    // getList turns an empty list into null, so a server field holding [] counts as absent below.
    if (!needPrimary && !needSecondary) {
      return;
    }
    List primary = getList(data, primaryListField);
    List secondary = getList(data, secondaryListField);
    // When both lists are absent on the server, every needed field is cleared with an empty list.
    if (primary == null && secondary == null) {
      if (needPrimary) {
        fields.setListField(primaryListField, Collections15.emptyList());
      }
      if (needSecondary) {
        fields.setListField(secondaryListField, Collections15.emptyList());
      }
      return;
    }
    // Only one field is written: the primary when it is needed and present, otherwise the
    // secondary. Example: if both are needed and the server has only the secondary list, the
    // primary check fails and the secondary is written.
    if (needPrimary && primary != null) {
      fields.setListField(primaryListField, primary);
      return;
    }
    if (needSecondary && secondary != null) {
      fields.setListField(secondaryListField, secondary);
      return;
    }
    // Reached when the only needed field is absent on the server while the other one is present;
    // the local change is sent instead.
    DebugLog.warning(new Object[]{"Cannot set server state", needPrimary, needSecondary, primaryListField, secondaryListField,
      primary, secondary});
    applyChange(env, fields);
  }

  @Override
  protected boolean matchesServer(IssueEnvironment env, IssueData issue, boolean isOriginal) {
    if (isOriginal) {
      // The original state always counts as matching, so only the change is checked.
      return true;
    }
    DateRange value = (DateRange) env.getValue(changeKey);
    if (value == null) {
      return false;
    }
    List primary = getList(issue, primaryListField);
    List secondary = getList(issue, secondaryListField);
    // With both server lists absent, the change matches only if its primary list is empty.
    if (primary == null && secondary == null) {
      return ((List) value.getStart()).isEmpty();
    } else if (primary != null) {
      // Sorted copies make the comparison ignore order, and the primary list is used whenever it
      // is present.
      return sortedCopy(primary).equals(sortedCopy((List) value.getStart()));
    } else if (secondary != null) {
      return sortedCopy(secondary).equals(sortedCopy((List) value.getEnd()));
    } else {
      return false;
    }
  }

  private List sortedCopy(List l) {
    if (l == null) {
      return Collections15.emptyList();
    }
    ArrayList copy = Collections15.arrayList(l);
    Collections.sort(copy);
    return copy;
  }

  /**
   * Returns null for both a missing list and an empty one.
   */
  private List getList(IssueData issue, IssueField field) {
    List value = (List) issue.getValue(field);
    if (value != null && value.isEmpty()) {
      value = null;
    }
    return value;
  }

  @Override
  public String toString() {
    return "upload(multiPair):" + primaryListField.getName() + "," + secondaryListField.getName();
  }

  @Override
  public Collection getUploadFields() {
    // Only the secondary field is reported as the upload field.
    return Collections.singleton(secondaryListField);
  }

  @Override
  public String getDisplayName() {
    String name = Util.lower(secondaryListField.getName());
    // Example: a field named "list_fix__versions" becomes "fix versions": it is lowercased, the
    // leading "list_" is removed, and each run of dashes or underscores turns into one space.
    return name.replaceFirst("^list_", "").replaceAll("[-_]+", " ").trim();
  }
}
