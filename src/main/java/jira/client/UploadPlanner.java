/*
 * Plans the upload of one issue. createContext builds an IssueContext2 for a main issue item and
 * queues a concurrency check when the issue already has a server id and key. upload runs the rule
 * chain on the draft and discards the transaction if the chain fails. It then runs each post rule,
 * reporting any UploadException2 as an event, and returns whether anything changed.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

public class UploadPlanner {

  private final WorklogAccessCheck chain;
  /**
   * Fixed order of upload methods; getRules hands out an unmodifiable copy.
   */
  private static final UploadMethod[] RULES = {WorklogSync.UPLOAD_METHOD, UploadMethod.UPDATE, ExtraUploads.METHOD,
    ChildUploads.ADD, ChildUploads.EDIT,
    SubItemUploads.ADD, SubItemUploads.REMOVE,
    RelatedUploads.UPLOAD};
  private static final List POST_RULES = Arrays.asList(ChildUploads.POST_RULE, SubItemUploads.POST_RULE,
    WorklogSync.ACCESS_CHECK, RelatedUploads.POST_RULE);

  public UploadPlanner(UploadServices context) {
    chain = new RuleChain(context, FieldEditStepFactory.RULE, new IssueUploadRules(context),
      VoteToggle.updater,
      WatchersToggle.updater);
  }

  public IssueContext2 createContext(ItemSnapshot item, IssueChangeLog log) {
    long itemId = getMainItemId(item);
    // A non-positive id means the item is null or not of the issue item type, so no context is
    // created.
    if (itemId <= 0) {
      DebugLog.error("Not main item", item);
      return null;
    }
    IssueContext2 context = new IssueContext2(itemId, log);
    Integer id = (Integer) item.getValue(IssueAttributes.ID);
    String key = (String) item.getValue(IssueAttributes.KEY);
    // Id and key must be both present or both absent. Both means an existing issue, which gets a
    // concurrency check; neither means a new issue; exactly one is rejected.
    if (id != null || key != null) {
      if (id == null || key == null) {
        DebugLog.error("Incomplete issue identity", id, key, "Upload not possible");
        return null;
      }
      context.bindIssue(id, key);
      context.addChange(CONCURRENCY_CHECK);
    }
    return context;
  }

  private long getMainItemId(ItemSnapshot item) {
    if (item == null) return 0;
    Long itemType = (Long) item.getValue(DBAttribute.TYPE);
    // The > 0 test stops a zero or negative type from matching a zero or negative result of
    // findMaterialized.
    if (itemType != null && itemType.longValue() > 0 && itemType.longValue() == item.getReader()
      .findMaterialized(IssueAttributes.ITEM_TYPE))
      return item.getItemId();
    return 0;
  }

  public List getRules() {
    return Collections15.unmodifiableListCopy(RULES);
  }

  public boolean upload(IssueContext2 context, UploadTransaction transaction) {
    ItemSnapshot draft = transaction.getBase().forItem(context.getTime());
    long itemId = draft.getItemId();
    // Records whether the item already had a change in the transaction before any rule ran.
    boolean changed = transaction.findChange(itemId) != null;
    if (!applyRule(context, draft, chain, transaction)) {
      // A failing or throwing chain discards the transaction at the context's time and skips the
      // post rules.
      transaction.discard(context.getTime());
      return false;
    }
    for (Iterator it = POST_RULES.iterator(); it.hasNext();) {
      WorklogAccessCheck postRule = (WorklogAccessCheck) it.next();
      try {
        // apply is called before the OR, so every post rule runs even after an earlier one
        // reported a change.
        boolean nowChanged = postRule.apply(draft, draft.getCurrent(), context, transaction);
        changed = changed || nowChanged;
      } catch (UploadException2 e) {
        // A post-rule exception becomes an event but does not stop the remaining post rules or
        // make upload return false.
        context.addEvent(e.getKind(), e.getReason(), e.getDetails());
      }
    }
    return changed;
  }

  private boolean applyRule(IssueContext2 context, ItemSnapshot draft, WorklogAccessCheck rule, UploadTransaction transaction) {
    try {
      return rule.apply(draft, draft.getCurrent(), context, transaction);
    } catch (UploadException2 e) {
      context.addEvent(e.getKind(), e.getReason(), e.getDetails());
      return false;
    }
  }

  /**
   * ConcurrencyCheckStep has no fields, so one instance is shared by all contexts.
   */
  private static final UploadStep CONCURRENCY_CHECK = new ConcurrencyCheckStep();
}
