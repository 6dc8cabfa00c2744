/*
 * Collects issue fields into an IssueFieldKeys group: setField stores single values, setListField
 * turns id lists into arrays of key groups, and matchesList gathers custom field values. build
 * then attaches the gathered custom fields and returns the same group the setters fill, so later
 * setter calls still change it. The IssueFields query methods here return null or false.
 */
package jira.client;

import java.text.DateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Const;
import org.almworks.util.Log;

/**
 * A helper class to convert a map of attributes to an issue fields.  
 */
public class IssueDataBuilder implements IssueFields {
  private final IssueFieldKeys values = new IssueFieldKeys();
  private final Set keys;
  private static final VisibilityKeys componentFactory = new VisibilityKeys();
  private static final VersionKeys versionFactory = new VersionKeys();
  private List items;
  /**
   * Custom field ids for which matchesList refuses to add values.
   */
  private final List prohibitedKeys;

  public IssueDataBuilder(Set keys, String ... prohibitedKeys) {
    this.keys = Collections15.hashSet(keys);
    this.prohibitedKeys = Collections15.arrayList(prohibitedKeys);
  }

  @Override
  public Set getRequiredKeys() {
    return Collections.unmodifiableSet(keys);
  }

  @Override
  public Map getValues() {
    return null;
  }

  @Override
  public boolean hasField(IssueField field) {
    return false;
  }

  @Override
  public Map getChanges() {
    return null;
  }

  @Override
  public void setDateFormat(DateFormat formatDate) {
  }

  @Override
  public void setField(IssueField issueField, Object value) {
    // System keys keep the value as given; other fields are mapped to their key and stored as
    // text, and a null value removes that key.
    if(IssueFieldKeys.ALL_SYSTEM_KEYS.contains(issueField))
      this.values.set(issueField, value);
    else {
      ConfigKey key = IssueFieldKeys.keyFor(issueField);
      if(key != null) {
        if(value != null) {
          this.values.set(key, String.valueOf(value));
        } else {
          this.values.remove(key);
        }
      } else {
        // An unmapped field fails this assertion when assertions are enabled, and otherwise is
        // only logged.
        assert false;
        Log.warn("Unknown key " + issueField + ' ' + value);
      }
    }
  }

  @Override
  public void setListField(IssueField field, List items) {
    // A null list leaves the group unchanged.
    if(items == null)
      return;
    IssueField inner = field;
    if(inner == IssueField.componentIds) {
      this.values.set(IssueFieldKeys.COMPONENTS_KEY,
          fillArray(items, new VisibilityKeys[items.size()], componentFactory));
    } else if(inner == IssueField.versionIds) {
      this.values.set(IssueFieldKeys.AFFECTS_VERSIONS_KEY,
          fillArray(items, new VersionKeys[items.size()], versionFactory));
    } else if(inner == IssueField.fixedVersionIds) {
      this.values.set(IssueFieldKeys.FIX_VERSIONS_KEY,
          fillArray(items, new VersionKeys[items.size()], versionFactory));
    } else {
      assert false;
      Log.error("Cannot set unknown list field " + field + ' ' + items);
    }
  }

  // one new key group per list item, holding the item as its id
  private static IssueKeyGroup[] fillArray(List source, IssueKeyGroup[] dest, IssueKeyGroup instance) {
    for(int i = 0; i < dest.length; i++) {
      dest[i] = (IssueKeyGroup) instance.newInstance();
      Object item = source.get(i);
      // A null item leaves that group without an id. Example: version ids [10, null] give two
      // version groups, only the first with id 10.
      if(item != null)
        dest[i].set(IssueKeyGroup.idKey, String.valueOf(item));
    }
    return dest;
  }

  @Override
  public boolean matchesList(String key, List values) {
    // A prohibited key is logged and reported as not matched.
    if(prohibitedKeys.contains(key)) {
      DebugLog.warn("Ignoring prohibited key", key);
      return false;
    }
    CustomFieldKeys item = new CustomFieldKeys();
    item.set(CustomFieldKeys.customFieldIdKey, key);
    // A null or empty list becomes an empty array.
    String[] valuesArray =
        (values == null || values.size() == 0 ? Const.EMPTY_STRINGS : (String[]) values.toArray(new String[values.size()]));
    item.set(CustomFieldKeys.cfvValues, valuesArray);
    List theItems = items;
    // The list is created on the first matched key, so build can tell whether any custom fields
    // were added.
    if(theItems == null)
      items = theItems = Collections15.arrayList();
    theItems.add(item);
    return true;
  }

  public IssueFieldKeys build() {
    if(items != null) {
      CustomFieldKeys[] array = (CustomFieldKeys[]) items.toArray(new CustomFieldKeys[items.size()]);
      values.set(IssueFieldKeys.CUSTOM_FIELD_VALUES_KEY, array);
    }
    return values;
  }
}
