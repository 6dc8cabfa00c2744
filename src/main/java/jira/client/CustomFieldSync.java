/*
 * Connects custom fields between downloaded issue data and the local item store through a map of
 * bindings keyed by field key, with an optional default binding as fallback. `syncFields` builds
 * descriptor writes and a field layout for a group from its stored field items. `updateStages`,
 * `linkFields` and `loadEditableFields` first apply the shared static rule set to the session or
 * issue, then add dependencies, field values or editable field lists. `createDiffer` and
 * `bindFields` hand the binding map to `CustomFieldDiffer` and `CustomFieldChanges`.
 */
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongList;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;
import com.almworks.items.api.DBReader;
import com.almworks.items.dp.DPEqualsIdentified;
import com.almworks.items.util.BadUtil;
import com.almworks.items.util.SyncAttributes;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;

public class CustomFieldSync {
  /**
   * Built once in the static block; applied first in `updateStages`, `linkFields` and
   * `loadEditableFields`.
   */
  private static final IssueDataTransform syncAttributes;
  private final KeyWarningLog unknownKeyLog = new KeyWarningLog(Level.WARNING, "Unknown custom field key");
  /**
   * Package-visible so that `CustomFieldDiffer` can look bindings up by key.
   */
  final Map fieldsByKey;
  /**
   * May be null; `createFieldInfo` and `linkFields` then skip fields whose key has no binding.
   */
  final FieldBinding defaultHandler;

  public CustomFieldSync(Map fieldsByKey, FieldBinding defaultHandler) {
    this.fieldsByKey = fieldsByKey;
    this.defaultHandler = defaultHandler;
  }

  /**
   * The layout list starts with the fixed standard fields. Field items are found by the group's
   * connection and the field type, and the writer accepts the six listed item types.
   */
  public void syncFields(ItemSource source, ItemGroup group) {
    java.util.ArrayList arraylist = Collections15.arrayList();
    addAttributes(arraylist);
    LongArray longarray = source.reader().query(DPEqualsIdentified.create(SyncAttributes.CONNECTION, group).c(DPEqualsIdentified.create(DBAttribute.TYPE, FieldAttributes.fieldType))).copyItemsSorted();
    ItemTypeWriter writer = ItemTypeWriter.create(source, group, new DBItemType[]{
      TaskTypes.ITEM_TYPE, BugTypes.ITEM_TYPE, ReleaseTypes.ITEM_TYPE, EpicTypes.ITEM_TYPE, StoryTypes.ITEM_TYPE, CommonFilters.ITEM_TYPE
    });
    for(Iterator iterator = source.items(longarray).iterator(); iterator.hasNext();) {
      ItemEntity entity = (ItemEntity)iterator.next();
      FieldSet scope = buildPayload(entity);
      ItemEnrichers.SCOPE.set(entity, scope);
      QueryDescriptor entry = createFieldInfo(entity, group, scope);
      // A null descriptor means a missing key, an unresolvable attribute, or no binding and no
      // default; such a field gets no writes and no layout entry.
      if(entry == null)
        continue;
      // Writes go in a fixed order: primary, attribute, options and default value when present,
      // key, then layout.
      writer.write(entry.primaryWrite());
      writer.write(entry.attributeWrite());
      if(entry.hasOptions())
        writer.write(entry.optionsWrite());
      if(entry.hasDefaultValue())
        writer.write(entry.defaultValueWrite());
      writer.write(entry.keyWrite());
      ItemWrite write = entry.layoutWrite();
      // Only fields with a layout write appear in the layout, after the standard fields.
      if(write != null) {
        arraylist.add(write);
        writer.write(write);
      }
    }

    // Flushing after the loop finishes every written item together with the group's existing items
    // of the declared types.
    writer.flush();
    arraylist.add(CommonFilters.SEPARATOR);
    arraylist.add(CommonTypes.REMAINING_FIELDS);
    CommonFilters.FIELD_LAYOUT.set(source.itemsOf(group), arraylist);
  }

  /**
   * With no project and no issue type in scope the result is EMPTY; otherwise it combines a
   * project restriction and an issue-type restriction. For example, projects [10] with no issue
   * types still produce a combined set.
   */
  private static FieldSet buildPayload(ItemEntity entity) {
    LongList projects = FieldAttributes.PROJECT_SCOPE.get(entity);
    LongList issueTypes = FieldAttributes.ISSUE_TYPE_SCOPE.get(entity);
    return projects.isEmpty() && issueTypes.isEmpty() ? FieldSets.EMPTY : FieldSets.combine(new FieldSet[]{
      FieldSets.restrict(ItemAttributes.PROJECT, FieldDefs.PROJECT, projects), FieldSets.restrict(ItemAttributes.ISSUE_TYPE, FieldDefs.ISSUE_TYPE, issueTypes)
    });
  }

  private QueryDescriptor createFieldInfo(Item item, ItemGroup group, FieldSet scope) {
    String s = (String)item.get(FieldAttributes.KEY);
    DBAttribute idx = BadUtil.getAttribute(item.reader(), ((Long)item.get(FieldAttributes.fieldItemRef)));
    if(s == null || idx == null)
      return null;
    String s1 = (String)item.get(FieldAttributes.ID);
    String s2 = (String)item.get(FieldAttributes.fieldName);
    FieldBinding binding = (FieldBinding)fieldsByKey.get(s);
    if(binding == null) {
      binding = defaultHandler;
      if(binding == null)
        return null;
    }
    Item connection = item.related(SyncAttributes.CONNECTION);
    // For example, connection id "c1" gives the prefix "c1_", while a missing or empty id gives
    // "".
    String s3 = connection != null ? (String)connection.get(SyncAttributes.CONNECTION_ID) : null;
    // Created items are prefixed with the connection id when one is known
    return binding.buildQuery(item, s1, s2, idx, group, s3 != null && s3.length() != 0 ? s3 + "_" : "", scope);
  }

  /**
   * Standard fields are grouped by SEPARATOR markers. The list ends with one, so the custom field
   * layouts that follow form their own group.
   */
  private void addAttributes(List list) {
    list.add(FieldDefs.KEY);
    list.add(FieldDefs.SUMMARY);
    list.add(FieldDefs.PARENT);
    list.add(CommonFilters.SEPARATOR);
    list.add(FieldDefs.STATUS);
    list.add(FieldDefs.PRIORITY);
    list.add(FieldDefs.RESOLUTION);
    list.add(FieldDefs.TYPE);
    list.add(CommonFilters.SEPARATOR);
    list.add(FieldDefs.ASSIGNEE);
    list.add(FieldDefs.REPORTER);
    list.add(FieldDefs.WATCHERS);
    list.add(FieldDefs.CREATED);
    list.add(FieldDefs.UPDATED);
    list.add(FieldDefs.RESOLVED);
    list.add(CommonFilters.SEPARATOR);
    list.add(FieldDefs.AFFECTS_VERSIONS);
    list.add(FieldDefs.FIX_VERSIONS);
    list.add(CommonFilters.SEPARATOR);
    list.add(FieldDefs.COMPONENTS);
    list.add(FieldDefs.ENVIRONMENT);
    list.add(FieldDefs.LABELS);
    list.add(CommonFilters.SEPARATOR);
    list.add(FieldDefs.ORIGINAL_ESTIMATE);
    list.add(FieldDefs.REMAINING_ESTIMATE);
    list.add(FieldDefs.TIME_SPENT);
    list.add(FieldDefs.VOTES);
    list.add(CommonFilters.SEPARATOR);
  }

  /**
   * Collects the dependencies of the connection's field items and drops nulls. If none remain, it
   * returns before touching any issue.
   */
  public void updateStages(IssueSession session) {
    syncAttributes.prepare(session);
    DBReader reader = session.getReader();
    LongArray longarray = FieldAttributes.itemsFor(reader, session.getConnection());
    Set set = Collections15.hashSet(FieldAttributes.DEPENDENCIES.collect(reader, longarray));
    set.remove(null);
    if(set.isEmpty())
      return;
    for(Iterator iterator = session.getItems(IssueAttributes.ISSUE).iterator(); iterator.hasNext();) {
      IssueItem issue = (IssueItem)iterator.next();
      DownloadStage stage = (DownloadStage)issue.get(DownloadStage.KEY);
      DebugLog.check(stage != null, new Object[] {
        "Missing stage", issue
      });
      // Issues with no stage or with stage NONE get no dependencies; a missing stage is also
      // reported by the check above.
      if(stage != null && stage != DownloadStage.NONE)
        session.addDependencies(issue, set);
    }

  }

  /**
   * The binding is looked up by the value's name, while the field item is found by its id.
   */
  public void linkFields(IssueData data, IssueItem issue) {
    syncAttributes.transform(data, issue);
    Iterator iterator = data.getValues(IssueField.customFieldValues).iterator();
    do
    {
      if(!iterator.hasNext())
        break;
      CustomFieldValue value = (CustomFieldValue)iterator.next();
      String s = value.getId();
      String s1 = value.getName();
      String s2 = value.getValue();
      // Values missing an id or a name are logged as errors and skipped.
      if(s == null || s1 == null) {
        DebugLog.error(new Object[] {
          "Missing custom field info", s, s1, s2
        });
        continue;
      }
      FieldBinding binding = (FieldBinding)fieldsByKey.get(s1);
      // An unknown name is logged, then handled by the default binding, or skipped if there is
      // none.
      if(binding == null) {
        unknownKeyLog.warnMissing(s1, s2, s);
        if(defaultHandler == null)
          continue;
        binding = defaultHandler;
      }
      IssueItem fieldItem = FieldKeys2.findCustomField(issue.getContext(), s);
      if(fieldItem == null)
        continue;
      // The raw value and the name are stored on the field item before the binding loads the
      // individual values.
      fieldItem.set(FieldKeys2.VALUE, s2);
      fieldItem.set(FieldKeys2.NAME, s1);
      binding.loadValues(value.getValues(), fieldItem, issue);
    } while(true);
  }

  /**
   * A missing issue key ends the call early. A `PermissionException` results in an empty editable
   * list being stored. An `AuthException` returns without storing EDITABLE_FIELDS at all.
   */
  public void loadEditableFields(SyncHelper request, IssueItem issue) {
    syncAttributes.transformWithContext(request.subRequest(0.5), issue);
    String s = (String)issue.get(IssueAttributes.KEY);
    if(s == null)
      return;
    List list;
    try {
      list = request.getEditableFields(s);
    } catch (PermissionException e) {
      Log.debug("no edit permission for " + s);
      list = Collections15.emptyList();
    } catch (AuthException e) {
      Log.debug("cannot download custom fields for " + s + ": " + e);
      return;
    }
    list = Util.NN(list, Collections.emptyList());
    java.util.ArrayList arraylist = Collections15.arrayList(list.size());
    String s1;
    // Ids are mapped to field items without filtering, so an id with no field item adds a null
    // entry.
    for(Iterator iterator = list.iterator(); iterator.hasNext(); arraylist.add(FieldKeys2.findCustomField(issue.getContext(), s1)))
      s1 = (String)iterator.next();

    issue.put(IssueAttributes.EDITABLE_FIELDS, arraylist);
  }

  public Action createDiffer() {
    return new CustomFieldDiffer(this);
  }

  /**
   * Binds the stored fields of the kinds this sync knows to the attributes of their values
   * (FieldAttributes.fieldItemRef, through which the differ finds a field): each known kind comes
   * as a definition with a binding, which the stored definitions of its fields lack or differ from.
   */
  public void bindFields(Transaction transaction) {
    // Each known key gets a definition carrying that key and an empty binding map.
    Map definitions = Collections15.hashMap();
    for(Iterator iterator = fieldsByKey.keySet().iterator(); iterator.hasNext();) {
      String key = (String)iterator.next();
      Map definition = Collections15.hashMap();
      FieldMapKeys.KEY.putTo(definition, key);
      FieldMapKeys.BINDING.putTo(definition, Collections15.hashMap());
      definitions.put(key, definition);
    }
    // A `ValidationHelper` from loading or writing is only logged. Writes made before a failure
    // inside `collectItems` are not reverted here, and the collected connection ids are discarded.
    try {
      CustomFieldChanges.load(transaction.getDatabase().reader(), definitions).collectItems(new ItemSource(transaction), new IdSet());
    } catch (ValidationHelper e) {
      Log.warn("custom fields not bound: " + e.getMessage());
    }
  }

  /**
   * Does nothing for non-shadowable attributes. Otherwise it logs the attribute, the field key
   * read through field item id l, whether both items hold equal values, and the other item's
   * value.
   */
  public static void checkShadowable(Item item, Item other, DBAttribute idx, long l) {
    DBReader reader = item.reader();
    if(!SyncAttributes.isShadowable(idx, reader))
      return;
    else {
      Object obj = item.get(idx);
      Object obj1 = other.get(idx);
      String s = (String)FieldAttributes.KEY.getValue(l, reader);
      DebugLog.error(new Object[] {
        "Missing upload for shadowable attribute", idx, s, Boolean.valueOf(Util.equals(obj, obj1)), obj1
      });
      return;
    }
  }

  static {
    syncAttributes = CompositeIssueRule.of(IssueDataTransform.RULES_ISSUE_DETAILS, IssueDataTransform.RULES_TRANSITION, WorklogSync.DETAILS_TRANSFORM, RuleSets.DEFAULT, IssueDataTransform.RULES_COMMENTS, WorkflowActionLoader.INSTANCE, FieldRules.CUSTOM_FIELDS);
  }
}
