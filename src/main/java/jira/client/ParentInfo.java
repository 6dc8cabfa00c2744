package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongList;

import org.almworks.util.TypedKey;

/**
 * The parents of the edited issues, kept in the edit model.
 */
class ParentInfo {
  /**
   * Key under which load stores the result in the model and get reads it back.
   */
  private static final TypedKey KEY = TypedKey.create("parentInfo");

  private final LongList parents;
  private final boolean allHaveParent;

  private ParentInfo(LongList parents, boolean allHaveParent) {
    this.parents = parents;
    this.allHaveParent = allHaveParent;
  }

  /**
   * Reads the parent of each edited issue and stores the sorted distinct parent ids in the model; a
   * new sub-task's parent is the one its editor was opened for.
   */
  static ParentInfo load(VersionSource source, EditModel model) {
    LongList items = model.getItems();
    LongArray parents = new LongArray();
    // An empty selection has no parents unless it is a new sub-task. Any issue without a parent
    // clears this flag.
    boolean allHaveParent = !items.isEmpty();
    // A positive sub-task mode is used as the parent's item id.
    if (items.isEmpty() && IssueEditorMode.getSubtaskMode(model) > 0) {
      parents.add(IssueEditorMode.getSubtaskMode(model));
      allHaveParent = true;
    }
    for (int i = 0; i < items.size(); i++) {
      Long parent = (Long) source.forItem(items.get(i)).getValue(IssueAttributes.PARENT);
      if (parent != null && parent > 0)
        parents.add(parent);
      else
        allHaveParent = false;
    }
    // Sorted and deduplicated, so issues sharing one parent leave one entry. Example: [7, 3, 7]
    // becomes [3, 7].
    parents.sortUnique();
    ParentInfo info = new ParentInfo(parents, allHaveParent);
    model.putValue(KEY, info);
    return info;
  }

  /**
   * Null until load has run for the model.
   */
  static ParentInfo get(EditModelState model) {
    return (ParentInfo) model.getValue(KEY);
  }

  /**
   * The parent shared by all edited issues, or 0.
   */
  long getParent() {
    // Example: {5} with every issue parented gives 5. {5} with one issue lacking a parent gives 0.
    // {5, 6} gives 0.
    return allHaveParent && parents.size() == 1 ? parents.get(0) : 0;
  }

  LongList getParents() {
    return parents;
  }
}
