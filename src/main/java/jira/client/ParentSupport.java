/*
 * Works out the parents of the edited items once per item context and whether parent handling
 * applies, caching the result under PARENT_SUPPORT_KEY. For a new context, the only parent comes
 * from the editor's subtask mode. Otherwise, each id from the context's getParentIds is read from
 * the database and its own parent looked up, and the distinct positive results form parentIds. Any
 * id without a parent marks the result unsupported, which getParentIds and getSingleParent then
 * hide.
 */
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongList;

import org.almworks.util.TypedKey;

public class ParentSupport {
  private static final TypedKey PARENT_SUPPORT_KEY = TypedKey.create("parentSupport");

  private final LongMap parentTree;
  private final LongList parentIds;
  private final boolean unsupported;

  private ParentSupport(boolean unsupported, LongMap parentTree, LongList parentIds) {
    this.parentIds = parentIds;
    this.unsupported = unsupported;
    this.parentTree = parentTree;
  }

  /**
   * @return 0 if parents are not supported, or the item has no parents or has more than one parent.
   * If item has exactly one parent, return its id.
   */
  public long getSingleParent() {
    if (unsupported)
      return 0;
    return parentIds.size() == 1 ? parentIds.get(0) : 0;
  }

  public static ParentSupport forContext(DBReader reader, ItemContext context) {
    ParentSupport parentsModel = (ParentSupport) context.get(PARENT_SUPPORT_KEY);
    if (parentsModel == null) {
      parentsModel = create(reader, context);
      context.store(PARENT_SUPPORT_KEY, parentsModel);
    }
    return parentsModel;
  }

  private static ParentSupport create(DBReader reader, ItemContext context) {
    LongMap parentTree = LongMap.create();
    LongList uniqueParentsInDb;
    boolean unsupported;
    // For a new context, a positive subtask mode becomes the only parent id. Zero or a negative
    // value means unsupported with no parents.
    if (context.isNew()) {
      long subtaskMode = IssueEditorMode.getSubtaskMode(context);
      uniqueParentsInDb = subtaskMode > 0 ? LongArray.create(subtaskMode) : LongList.EMPTY;
      unsupported = subtaskMode <= 0;
    } else {
      unsupported = false;
      LongList parentIds = context.getParentIds();
      LongArray parentsInDb = new LongArray();
      for (int i = 0; i < parentIds.size(); i++) {
        long parentId = parentIds.get(i);
        Item parent = reader.getItem(parentId);
        long grandParentId = IssueFilters.getParentId(parent);
        // A missing or non-positive parent is stored as 0 in the tree and sets unsupported, while
        // the remaining ids are still processed. For example, ids [5, 6] with parents [9, none]
        // give the tree {5→9, 6→0}, parentIds [9] and unsupported.
        if (grandParentId <= 0) {
          unsupported = true;
          grandParentId = 0;
        } else
          parentsInDb.add(grandParentId);
        parentTree.put(parentId, grandParentId);
      }
      // Sorting and removing duplicates makes items that share a parent count it once, so
      // getSingleParent can still return it.
      parentsInDb.sortUnique();
      uniqueParentsInDb = parentsInDb;
    }
    return new ParentSupport(unsupported, parentTree, uniqueParentsInDb);
  }

  public LongList getParentIds() {
    return unsupported ? LongList.EMPTY : parentIds;
  }

  /**
   * True only when unsupported and nothing was collected, for example a new context without
   * subtask mode, or one where no looked-up item had a parent.
   */
  public boolean hasNoParents() {
    return unsupported && parentIds.isEmpty();
  }

  public boolean isSupported() {
    return !unsupported;
  }

  /**
   * Returns the parent recorded by create, which is 0 for an id whose lookup found none.
   */
  public long getParentOf(long parent) {
    Long fromMap = (Long) parentTree.get(parent);
    return fromMap;
  }

  public static ParentSupport find(ItemContext context) {
    return (ParentSupport) context.get(PARENT_SUPPORT_KEY);
  }

  /**
   * Unlike getParentIds, this returns the collected ids even when unsupported.
   */
  public LongList parentIdList() {
    return parentIds;
  }
}
