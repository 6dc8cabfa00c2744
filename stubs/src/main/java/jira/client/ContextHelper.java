// Stand-in for the host application's item database writer helpers: the settings a writer works with.
package jira.client;

import java.util.Locale;
import java.util.TimeZone;

public class ContextHelper {
  private ContextHelper() {
  }

  /**
   * The locale that dates in text are read with; the default locale without a writer.
   */
  public static Locale getDateContext(IssueWriter writer) {
    return writer == null || writer.getLocale() == null ? Locale.getDefault() : writer.getLocale();
  }

  /**
   * The time zone that days are counted in; the default zone without a writer.
   */
  public static TimeZone getDayContext(IssueWriter writer) {
    return writer == null || writer.getTimeZone() == null ? TimeZone.getDefault() : writer.getTimeZone();
  }

  /**
   * The group of the writer's connection: an identified object bound to the connection item.
   */
  public static ItemGroup getItemGroup(IssueWriter writer) {
    ItemGroup group = new ItemGroup("connection:" + writer.getConnectionItem());
    writer.getDatabase().bindMaterialized(group, writer.getConnectionItem());
    return group;
  }
}
