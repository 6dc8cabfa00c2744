package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.Database;
import com.almworks.items.util.AttributeMap;

import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

/**
 * A move of an issue recorded as a step on a local draft: the step item names the parent the issue
 * had and the one it gets (none for a plain issue) and holds the moved values, such as the project
 * (IssueAttributes.PROJECT) and the issue type (IssueAttributes.ISSUE_TYPE) as items.
 */
class TaskPlacement {
  /** The kind of move steps (StepRecord.KIND). */
  static final String KIND = "move";

  /** On the step item: the parent issue's item before and after the move. */
  static final DBAttribute<Long> OLD_PARENT = DBAttribute.create("jira:step:oldParent", Long.class);
  static final DBAttribute<Long> NEW_PARENT = DBAttribute.create("jira:step:newParent", Long.class);

  private final long oldParent;
  private final long newParent;
  private final AttributeMap attributes;

  private TaskPlacement(long oldParent, long newParent, AttributeMap attributes) {
    this.oldParent = oldParent;
    this.newParent = newParent;
    this.attributes = attributes;
  }

  /**
   * The move the step item records, or null when it is not a move step.
   */
  @SuppressWarnings("unchecked")
  static TaskPlacement find(DBReader reader, long stepItem) {
    // Steps of any other kind, or with no kind, are not moves.
    if (!KIND.equals(reader.getValue(stepItem, StepRecord.KIND)))
      return null;
    AttributeMap attributes = new AttributeMap();
    for (Map.Entry<DBAttribute, Object> e : reader.getValues(stepItem).entrySet()) {
      DBAttribute attribute = e.getKey();
      // Every other value of the step item is a moved value; KIND and the two parents are left
      // out.
      if (!StepRecord.KIND.equals(attribute) && !OLD_PARENT.equals(attribute) && !NEW_PARENT.equals(attribute))
        attributes.put(attribute, e.getValue());
    }
    // A missing parent becomes 0, which stands for none.
    return new TaskPlacement(itemOf(reader.getValue(stepItem, OLD_PARENT)),
      itemOf(reader.getValue(stepItem, NEW_PARENT)), attributes);
  }

  /**
   * A changed project or issue type of a received issue is a move: the draft gets a move step
   * holding the new project and type and its parent, kept as it is; a move back to the server's
   * values drops the step. The editor's commit and the Move Issue action record it so.
   */
  static void record(Item draft) {
    Long server = draft.getValue(ItemSnapshot.SERVER_VERSION);
    // A draft with no server version was never received, so there is nothing to move from.
    if (server == null)
      return;
    Database database = draft.getTransaction().getDatabase();
    DBReader reader = database.reader();
    Long project = draft.getValue(IssueAttributes.PROJECT);
    Long type = draft.getValue(IssueAttributes.ISSUE_TYPE);
    // Values are compared with the server version's own; null on both sides counts as unchanged.
    boolean moved = !Util.equals(project, reader.getValue(server, IssueAttributes.PROJECT))
      || !Util.equals(type, reader.getValue(server, IssueAttributes.ISSUE_TYPE));
    List steps = Collections15.arrayList();
    Long step = null;
    // Other steps keep their order. The move step is taken out and re-added last, and when there
    // are several, only the last one is kept.
    List old = draft.getValue(ItemSnapshot.STEPS);
    if (old != null)
      for (Object s : old)
        if (KIND.equals(reader.getValue(((Number) s).longValue(), StepRecord.KIND)))
          step = ((Number) s).longValue();
        else
          steps.add(s);
    if (moved) {
      // An existing move step item is reused, so a draft holds at most one.
      if (step == null)
        step = database.createItem();
      Long parent = draft.getValue(IssueAttributes.PARENT);
      database.setValue(step, StepRecord.KIND, KIND);
      database.setValue(step, IssueAttributes.PROJECT, project);
      database.setValue(step, IssueAttributes.ISSUE_TYPE, type);
      database.setValue(step, OLD_PARENT, parent);
      // Both parents are the draft's current parent, so the move keeps it.
      database.setValue(step, NEW_PARENT, parent);
      steps.add(step);
    }
    // A draft that neither moved nor had a move step is left untouched; an empty step list is
    // stored as null.
    if (moved || step != null)
      draft.setValue(ItemSnapshot.STEPS, steps.isEmpty() ? null : steps);
  }

  private static long itemOf(Long item) {
    return item == null ? 0 : item.longValue();
  }

  long getOldParentId() {
    return oldParent;
  }

  long getNewParentId() {
    return newParent;
  }

  AttributeMap getAttributes() {
    return attributes;
  }

  /**
   * The server id of the project the issue is moved to, or -1 when the move names none.
   */
  int getExpectedParentId(DBReader reader) {
    // -1 both when the step holds no project and when the project item has no server id.
    return serverId(reader, attributes.get(IssueAttributes.PROJECT), ProjectAttributes.ID);
  }

  /**
   * The server id of the issue type the issue gets, or -1 when the move names none.
   */
  int getExpectedTypeId(DBReader reader) {
    return serverId(reader, attributes.get(IssueAttributes.ISSUE_TYPE), IssueTypeAttributes.ID);
  }

  private static int serverId(DBReader reader, Long item, DBAttribute<Integer> idAttribute) {
    Integer id = item == null ? null : reader.getValue(item, idAttribute);
    // A null item or a missing id both map to -1.
    return id == null ? -1 : id.intValue();
  }
}
