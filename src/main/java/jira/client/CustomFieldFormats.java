/*
 * Collects the date and date-time custom field definitions from server info and asks the facade
 * for their date formats. It then writes each returned format onto the custom field item found for
 * its pattern, inside the given transaction. Only entries of type CUSTOM_FIELDS are read. A null
 * map from the facade is logged, and nothing is written for that entry.
 */
package jira.client;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

class CustomFieldFormats {
  public static void applyCustomFormats(List<ServerInfo> serverInfo, JiraFacade facade, ComponentContext db, Transaction tr) {
    for (ServerInfo list : serverInfo) {
      if (list.getType() != ServerInfoType.CUSTOM_FIELDS)
        continue;
      collectDateFormats(list.getProperties(), facade, db, tr);
    }
  }

  private static void collectDateFormats(List<ConfigBase> customFields, JiraFacade facade, ComponentContext db, Transaction tr) {
    // Keyed by the field's base link, so a later field with the same base replaces the earlier
    // format.
    Map<String, IdSelection> linkToFormat = Collections15.hashMap();
    for (ConfigBase cf : customFields) {
      FieldType type = (FieldType) cf.get(CustomFieldTypes.FIELD_TYPE_KEY);
      if (type != FieldType.DATE && type != FieldType.DATE_TIME)
        continue;
      String linkBase = (String) cf.get(CustomFieldTypes.BASE_KEY);
      IdSelection format = (IdSelection) cf.get(CustomFieldTypes.JIRA_CONTEXT_KEY);
      linkToFormat.put(linkBase, format);
    }

    Map<String, String> formatForPattern = facade.loadDateFormats(linkToFormat, db);
    if (formatForPattern == null) {
      DebugLog.error(new Object[] {"No formats loaded for", ConnectionContext.getConnectionId(tr)});
      return;
    }

    applyFormats(tr, formatForPattern);
  }

  private static void applyFormats(Transaction tr, Map<String, String> formatForPattern)
  {
    for (Map.Entry<String, String> en : formatForPattern.entrySet()) {
      String pattern = en.getKey();
      // Patterns with no matching field item are skipped without error.
      Item cf = CustomField.find(tr, pattern);
      if (cf == null)
        continue;
      cf.setValue(CustomField.DATE_FORMAT, en.getValue());
    }

    // A null key in the loaded map carries a connection-wide format, which goes on the connection
    // item rather than on a field.
    String baseFormat = formatForPattern.get(null);
    if (baseFormat != null)
      ConnectionContext.getConnectionItem(tr).setValue(CustomField.DATE_FORMAT, baseFormat);
  }
}
