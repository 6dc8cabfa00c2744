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
}
