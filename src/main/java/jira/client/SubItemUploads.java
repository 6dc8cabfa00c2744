package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.DP;

/**
 * Uploads of the issue's links to other issues, which the planner runs after the field update:
 * links are added, then removed, each action at most three times. The post rule makes an upload
 * action of each local link item of the issue (new: AddLinkAction, deleted: DeleteLinkAction).
 */
class SubItemUploads {
  static final UploadMethod ADD = new AddLinkProcessor(AddLinkAction.class, true);
  static final UploadMethod REMOVE = new DeleteLinkProcessor(DeleteLinkAction.class, true);
  static final WorklogAccessCheck POST_RULE = new WorklogAccessCheck() {
    public boolean apply(ItemSnapshot draft, ItemSnapshot current, IssueContext2 context, UploadTransaction transaction) {
      // Every local link item at either end of the issue becomes an action; items that
      // LinkInfo.create cannot read are skipped.
      LongArray links = localLinks(draft.getReader(), draft.getItemId());
      boolean changed = false;
      for (int i = 0; i < links.size(); i++) {
        LinkInfo link = LinkInfo.create(new Item(draft.getReader(), links.get(i)), draft.getItemId());
        if (link == null)
          continue;
        // NEW links are added, and any other local state is taken as a deletion.
        context.setActionEnabled(link.getSyncState() == SyncState.NEW ? (UploadAction) new AddLinkAction(link)
          : new DeleteLinkAction(link), true);
        changed = true;
      }
      // True only when at least one action was enabled.
      return changed;
    }

    public String toString() {
      return "SubItemUploads.POST_RULE";
    }
  };

  /**
   * The link items at either end of the issue that are not as received.
   */
  static LongArray localLinks(DBReader reader, final long issue) {
    // The attributes and the link type are resolved once, before the query, so the predicate only
    // compares values.
    final DBAttribute source = JiraDbAccess.attributeOf(LinkSchema.sourceAttribute);
    final DBAttribute target = JiraDbAccess.attributeOf(LinkSchema.targetAttribute);
    final long type = reader.findMaterialized(JiraDbAccess.itemTypeOf(LinkSchema.linkItemType));
    return reader.query(new DP() {
      public boolean accept(long item, DBReader r) {
        // A link counts when it has the link type and some sync state, has the issue as its source
        // or target, and is not removed.
        return Long.valueOf(type).equals(r.getValue(item, DBAttribute.TYPE)) && r.getValue(item, SyncState.ATTRIBUTE) != null
          && (Long.valueOf(issue).equals(r.getValue(item, source)) || Long.valueOf(issue).equals(r.getValue(item, target)))
          && !Boolean.TRUE.equals(r.getValue(item, Transaction.REMOVED));
      }
    }).copyItemsSorted();
  }
}
