package jira.client;

import java.util.Iterator;
import java.util.Map;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBWriter;

import org.almworks.util.Collections15;

/**
 * Applies downloaded issue data to the local database; problems go to the error sink.
 */
public class ProblemHelper {
  /**
   * The problem types and the attribute that an item of the type has once the server's metadata
   * named it; an item a reference created without it is a problem.
   */
  private static final Map<MasterAttribute, DBAttribute> KNOWN_BY = Collections15.linkedHashMap();
  static {
    // Insertion order is the order collectChanges walks the types: projects, versions, components,
    // groups.
    KNOWN_BY.put(ProjectFields.PROJECT_TYPE, JiraDbAccess.attributeOf(ProjectFields.PROJECT_KEY));
    KNOWN_BY.put(VersionFields.VERSION_TYPE, Version.ID);
    KNOWN_BY.put(ComponentFields.COMPONENT_TYPE, Scope.ID);
    KNOWN_BY.put(GroupFields.GROUP_TYPE, Group.ID);
  }

  /**
   * Stores the issue in the transaction; false when it could not be stored.
   */
  public static boolean applyIssue(SyncHelper helper, IssueData data, Transaction transaction, ErrorSink errors) {
    // Any non-null result of store counts as stored.
    return UpdateBatch.store(helper, transaction, data, errors) != null;
  }

  /**
   * The problem items of the transaction's connection: projects, versions, components and groups
   * that references created but the server's metadata does not name.
   */
  public static ChangeEvent collectChanges(Transaction transaction, DBWriter writer) {
    // The event reads through a reader of the database, not through the transaction.
    ChangeEvent event = new ChangeEvent(transaction.getDatabase().reader());
    // An item is a problem when it is not removed, lacks the attribute named in KNOWN_BY, and is
    // not yet marked FAKE. The FAKE test keeps an item from being reported again on each pass.
    for (Map.Entry<MasterAttribute, DBAttribute> e : KNOWN_BY.entrySet())
      for (Item item : transaction.getAll(JiraDbAccess.itemTypeOf(e.getKey())).getItems())
        if (!item.isRemoved() && item.getValue(e.getValue()) == null && item.getValue(FAKE) == null)
          event.addItem(e.getKey(), item);
    return event;
  }

  /** Marks an item kept as a fake: the server did not name it even after the reload. */
  static final DBAttribute<Boolean> FAKE = DBAttribute.create("jira:problem:fake", Boolean.class);

  /**
   * Keeps the problem items attached to the event as fakes, each reported to the errors.
   */
  public static void applyChanges(DBWriter writer, ChangeEvent changes, Transaction transaction, ErrorSink errors) {
    // Only items attached to the event are marked. FAKE then leaves them out of later
    // collectChanges results.
    for (Iterator it = changes.getAttached().iterator(); it.hasNext();) {
      Item item = (Item) it.next();
      transaction.item(item.getId()).setValue(FAKE, Boolean.TRUE);
      // errors may be null, and the item is marked as a fake either way.
      if (errors != null)
        errors.report("Server does not name " + item.getType().getTypeId() + " " + item.getAttributes() + "; kept as a fake");
    }
  }
}
