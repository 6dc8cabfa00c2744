package jira.client;

import java.util.Iterator;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * The issue fields that the connector maps to server fields, with their field items.
 */
class KnownFields {
  /** The field item (FieldNames.byId) of each mapped issue field. */
  static final Map BY_ID = buildById();

  private KnownFields() {
  }

  private static Map buildById() {
    Map result = Collections15.hashMap();
    for (Iterator it = SoapFieldMapping.FIELD_NAMES_BY_FIELD.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      result.put(e.getKey(), FieldNames.byId((String) e.getValue()));
    }
    // The map is built once when the class loads and cannot be changed afterwards. It has the same
    // keys as SoapFieldMapping.FIELD_NAMES_BY_FIELD.
    return java.util.Collections.unmodifiableMap(result);
  }
}
