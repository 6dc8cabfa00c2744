package jira.client;

import com.almworks.items.api.DBReader;
import com.almworks.items.util.AttributeMap;

/**
 * This class builds upload steps for moving an issue. It handles plain moves, changes of the
 * sub-task parent, promotion of a sub-task to a task and conversion of a task to a sub-task.
 */
public class MoveActionFactory implements UploadStepFactory {
  public static final Condition parentResolver = new AndCondition(
    ParentTaskField.INSTANCE);

  private final Action method;

  public MoveActionFactory(Action method) {
    this.method = method;
  }

  @Override
  public UploadStep createStep(ItemSnapshot item, int typeId, StepRecord locator) {
    DBReader reader = item.getReader();
    TaskPlacement placement = TaskPlacement.find(reader, locator.getStepItem());

    // first check if the current item can be moved
    if (placement == null) {
      // No placement means nothing to move, so no step is built.
      return null;
    }

    // check constraints for the move
    long newParent = placement.getNewParentId();
    // A non-positive new parent id means the issue ends up without a parent.
    boolean moveToRoot = newParent <= 0;
    AttributeMap attributes = placement.getAttributes();
    UploadBuilder context = UploadBuilder.createFromMap(method, attributes, item);

    long oldParent = placement.getOldParentId();
    MasterAttribute oldParentMaster;
    if (oldParent > 0) {
      Item oldParentResolved = item.getItem(oldParent).resolve();
      try {
        oldParentMaster = ItemAttributes.masterOf(oldParentResolved);
      } catch (UploadNotFoundException e) {
        // When the old parent's master is not found, a fallback master is used instead of failing.
        oldParentMaster = ItemAttributes.fallbackMaster(oldParentResolved);
      }
    } else {
      oldParentMaster = null;
    }
    int expectedParentProject = placement.getExpectedParentId(reader);
    int expectedTypeId = placement.getExpectedTypeId(reader);
    // Sub-task cases: the issue has an old parent, a new one, or both.
    if (!moveToRoot || oldParentMaster != null) {
      // prerequisite: if the issue is a sub-task or is planned to become sub-task, the parent item must exist and be uploaded
      Item i = item.resolve();
      if (oldParentMaster != null) {
        if (moveToRoot) {
          // promote
          return SubTaskParentAction.forPromoteToTask(typeId, oldParentMaster, context);
        }
        if (newParent <= 0)
          return SimpleAction.fromTitle("Cannot change sub-task parent: missing new parent");
        // Same parent: only a move is needed, with fromRoot set and the clock advanced on success.
        if (newParent == oldParent) {
          // parent is unchanged: move only
          return new MoveIssueAction(typeId, context, expectedParentProject, expectedTypeId, true, true);
        }
        MasterAttribute newParentTask;
        try {
          newParentTask = findParentTask(i, placement);
        } catch (UploadNotFoundException e) {
          return SimpleAction.fromTitle("Cannot change sub-task parent: new parent is not uploaded yet");
        }
        // The move keeps the clock at typeId so the parent change that follows in the composite
        // can still pass; that second step advances it.
        UploadStep moveSubAction = new MoveIssueAction(typeId, context, expectedParentProject, expectedTypeId, true, false);
        UploadStep parentAction = SubTaskParentAction.forChangeParent(typeId, oldParentMaster, newParentTask, context, true);
        return new CompositeUploadStep(moveSubAction, parentAction);
      } else {
        // Only an issue with no old parent that gets a new one reaches here, so it is converted to
        // a sub-task.
        assert oldParent <= 0 && !moveToRoot;
        try {
          return SubTaskParentAction.forConvertToSubTask(typeId, findParentTask(i, placement), context);
        } catch (UploadNotFoundException e) {
          return SimpleAction.fromTitle("Cannot convert issue to sub-task: parent issue is not uploaded yet");
        }
      }
    }
    // neither the old nor the new parent is set: plain move
    return MoveIssueAction.create(typeId, context, expectedParentProject, expectedTypeId);
  }

  /**
   * Finds a master upload attribute of a parent task.
   */
  static MasterAttribute findParentTask(
    Item source, TaskPlacement placement) {
    // Throws UploadNotFoundException when the new parent is not uploaded; callers turn that into a
    // failing step.
    return ItemAttributes.masterOf(source.getItem(placement.getNewParentId()).resolve());
  }

  @Override
  public String toString() {
    return "Move";
  }
}
