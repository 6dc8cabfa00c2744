// Stand-in for the host application's item database writer: a write transaction with the date settings of its items.
package jira.client;

import java.util.Locale;
import java.util.TimeZone;

import com.almworks.items.api.Database;

public class IssueWriter extends Transaction {
  private final Locale locale;
  private final TimeZone timeZone;

  public IssueWriter(Database database, long connectionItem, Locale locale, TimeZone timeZone) {
    super(database, connectionItem);
    this.locale = locale;
    this.timeZone = timeZone;
  }

  public Locale getLocale() {
    return locale;
  }

  public TimeZone getTimeZone() {
    return timeZone;
  }

  /**
   * The item of the schema type whose key attribute holds the value, created when missing.
   */
  public IssueItem item(MasterAttribute type, LinkAttribute keyAttribute, Object value) {
    Item found = super.item(type, keyAttribute, value);
    return found == null ? null : new IssueItem(this, found.getId());
  }

  /**
   * Writes a downloaded issue into the transaction; null for a deleted issue or one without id.
   */
  public static Item writeIssue(Transaction transaction, IssueData issue, ItemLookup lookup) {
    return UpdateBatch.store(transaction, issue, null);
  }

  private final java.util.Set<Long> touched = new java.util.LinkedHashSet<Long>();

  /**
   * The item of the type whose attribute holds the value, created when missing.
   */
  public IssueItem findOrCreate(com.almworks.items.api.DBItemType type, com.almworks.items.api.DBAttribute attribute, Object value) {
    Item found = getOrCreate(type, attribute, value);
    return found == null ? null : new IssueItem(this, found.getId());
  }

  /**
   * Also remembers the item as written in this transaction (see listItems).
   */
  public Item findOrCreate(com.almworks.items.api.DBItemType type, com.almworks.items.api.DBAttribute parentAttribute, ItemRef parent,
    com.almworks.items.api.DBAttribute idAttribute, Object id)
  {
    Item item = super.findOrCreate(type, parentAttribute, parent, idAttribute, id);
    if (item != null)
      touched.add(item.getId());
    return item;
  }

  /**
   * The items of the type that this transaction found or created under a parent, in order.
   */
  public java.util.List listItems(MasterAttribute type) {
    com.almworks.items.api.DBAttribute<Long> typeAttribute = com.almworks.items.api.DBAttribute.TYPE;
    long typeItem = getDatabase().materialize(JiraDbAccess.itemTypeOf(type));
    java.util.List<IssueItem> result = org.almworks.util.Collections15.arrayList();
    for (Long item : touched)
      if (Long.valueOf(typeItem).equals(getDatabase().getValue(item, typeAttribute)))
        result.add(new IssueItem(this, item));
    return result;
  }

  private IssueSession session;

  /**
   * Opens the sync session of this write; the items added through addItem join it.
   */
  public IssueSession createSession(ItemSource source, Object namespace, ItemGroup group) {
    session = new IssueSession(this, group);
    return session;
  }

  /**
   * The item of the type whose attribute holds the value, created when missing, and added to the open session.
   */
  public IssueItem addItem(com.almworks.items.api.DBItemType type, com.almworks.items.api.DBAttribute attribute, Object value) {
    IssueItem item = findOrCreate(type, attribute, value);
    if (item != null && session != null)
      session.addItem(type, item);
    return item;
  }

  /**
   * The items of the type whose attribute holds the value, to delete.
   */
  public Deletion findItem(com.almworks.items.api.DBItemType type, com.almworks.items.api.DBAttribute attribute, Object value) {
    return deleteByKey(type, attribute, value);
  }
}
