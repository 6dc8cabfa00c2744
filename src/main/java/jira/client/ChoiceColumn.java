package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBIdentifiedObject;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.DP;
import com.almworks.items.util.SyncAttributes;

import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * An issue editor column whose value names metadata items of the connection (projects, issue types,
 * priorities, components...): it offers the items of its type that metadata sync stored, those of
 * the issue's project when the items belong to projects.
 */
class ChoiceColumn extends AttributeColumn {
  private final String typeId;
  private final String projectAttributeId;

  /**
   * @param projectAttributeId the id of the choice items' attribute naming their project, or null
   */
  ChoiceColumn(DBAttribute attribute, DBIdentifiedObject choiceType, String projectAttributeId) {
    super(attribute);
    this.typeId = choiceType.getId();
    this.projectAttributeId = projectAttributeId;
  }

  protected List getChoices(DBReader reader, EditModel model) {
    // With no project set, every item of the type is offered; otherwise items of other projects
    // are left out.
    Long project = model.getValue(IssueAttributes.PROJECT);
    List result = Collections15.arrayList();
    LongArray items = items(reader, EditConnection.getConnectionItem(model), typeId);
    for (int i = 0; i < items.size(); i++) {
      long item = items.get(i);
      if (accepts(reader, item, model) && (project == null || belongsTo(reader, item, project)))
        result.add(item);
    }
    return result;
  }

  /**
   * Whether the item is offered; all items are.
   */
  protected boolean accepts(DBReader reader, long item, EditModel model) {
    return true;
  }

  /**
   * An item is kept when the column has no project attribute or the item lacks it; only a
   * different stored project excludes it.
   */
  private boolean belongsTo(DBReader reader, long item, Long project) {
    if (projectAttributeId == null)
      return true;
    for (Map.Entry<DBAttribute, Object> e : reader.getValues(item).entrySet())
      if (e.getKey().getId().equals(projectAttributeId))
        return project.equals(e.getValue());
    return true;
  }

  /**
   * The live (not removed) items of the type in the connection, in the order sync stored them.
   */
  static LongArray items(DBReader reader, final long connection, final String typeId) {
    return reader.query(new DP() {
      public boolean accept(long item, DBReader r) {
        // Items are matched by the id of their type object, so an item with a missing or unknown
        // type is excluded.
        Long type = r.getValue(item, DBAttribute.TYPE);
        DBIdentifiedObject object = type == null ? null : r.getObject(type);
        return object != null && object.getId().equals(typeId)
          && Long.valueOf(connection).equals(r.getValue(item, SyncAttributes.CONNECTION))
          && !Boolean.TRUE.equals(r.getValue(item, Transaction.REMOVED));
      }
    }).copyItemsSorted();
  }

  /**
   * The item's name (or key, or login), else its id.
   */
  protected String getLabel(DBReader reader, long item) {
    String key = null;
    for (Map.Entry<DBAttribute, Object> e : reader.getValues(item).entrySet()) {
      // Attribute ids are compared lower-cased. A string under an id ending ".name" or ":name"
      // wins at once. Otherwise a string under an id ending in key or login is kept, the last one
      // seen if there are several.
      String id = e.getKey().getId().toLowerCase();
      if (!(e.getValue() instanceof String))
        continue;
      if (id.endsWith(".name") || id.endsWith(":name"))
        return (String) e.getValue();
      if (id.endsWith("key") || id.endsWith("login"))
        key = (String) e.getValue();
    }
    // When no such string exists, the item id is the label: item 42 gives "42".
    return key != null ? key : String.valueOf(item);
  }
}
