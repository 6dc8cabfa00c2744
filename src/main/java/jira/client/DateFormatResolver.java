/*
 * Picks the DateFormat for one custom field of an issue snapshot. resolve tries three sources in
 * order: an application-property format keyed by the field's format key, then a pattern stored on
 * the field, then the connection-wide format. A stored pattern is built with the server's locale,
 * falling back to the default locale. When time is wanted, it gets an hour/minute suffix unless
 * the server version is known and fails the 4.4 check.
 */
package jira.client;

import com.almworks.items.util.SyncAttributes;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.almworks.util.Log;

/**
 * Resolves the date format for a custom field.
 */
public class DateFormatResolver {
  private final ItemSnapshot issue;
  private final boolean withTime;

  public DateFormatResolver(ItemSnapshot issue, boolean withTime) {
    this.issue = issue;
    this.withTime = withTime;
  }

  public DateFormat resolve() {
    // A property format found under the field's key wins over everything else, even a pattern
    // stored on the field.
    String pattern = getCustomPattern();
    DateFormat formatFromProperties = DateFormats2.getAppFormat(pattern);
    if (formatFromProperties != null) {
      DebugLog.debug("[JDF] using date format from properties for custom field", issue.getInfo().toString());
      return formatFromProperties;
    }
    String userFormat = (String) issue.getValue(FieldFormatAttributes.DATE_FORMAT);
    DebugLog.debug("[JDF] date format for", pattern, userFormat);
    DateFormat result;
    if (userFormat != null) {
      result = createFormat(userFormat);
    } else {
      ItemSnapshot connection = getConnection();
      // Without a connection the result is null. Passing false skips the property override at the
      // top of resolveFormat, so the connection's stored date pattern comes first; the property
      // format is still used when that pattern is absent or time is wanted.
      result = connection == null ? null : DateFormats2.resolveFormat(connection, withTime, false, null);
      // Used only for logging: a SimpleDateFormat shows its pattern, anything else its toString,
      // and null prints as "null".
      String resultFormat = result instanceof SimpleDateFormat ? ((SimpleDateFormat) result).toPattern() : String.valueOf(result);
      Log.debug("[JDF] date format for " + connection + ": " + resultFormat);
    }
    return result;
  }

  private ItemSnapshot getConnection() {
    return issue.readReference(SyncAttributes.CONNECTION);
  }

  private DateFormat createFormat(String customPattern) {
    ItemSnapshot connection = getConnection();
    ServerInfo metadata = ServerInfo.of(connection);
    Locale locale = metadata.getLocale();
    if (locale == null)
      locale = Locales.getDefault();
    if (!withTime)
      return new SimpleDateFormat(customPattern, locale);
    else {
      try {
        JiraVersion version = metadata.getVersion();
        String pattern = customPattern;
        // Example: stored pattern "dd.MM.yyyy" with time wanted on a server whose version is null
        // or passes isAtLeast("4.4", true) becomes "dd.MM.yyyy h:mm a". Otherwise the pattern
        // stays unchanged.
        if (version == null || version.isAtLeast("4.4", true))
          pattern += " h:mm a";
        return new SimpleDateFormat(pattern, locale);
      } catch (IllegalArgumentException ignored) {
        DebugLog.warning("Failed to construct dateTime format", customPattern, locale);
      }
      return new SimpleDateFormat(customPattern, locale);
    }
  }

  /**
   * The field's format key, used after "jira.format." as the property name in getAppFormat.
   */
  private String getCustomPattern() {
    return (String) issue.getValue(FieldFormatAttributes.KEY);
  }
}
