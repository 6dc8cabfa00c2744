package jira.client;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

/**
 * Custom-field definitions (maps keyed by FieldMapKeys) and the bindings registered for their kinds.
 */
class FieldSchemas {
  /** The bindings by field kind (FieldMapKeys.KEY). */
  public static final Map defaults = Collections15.hashMap();

  private FieldSchemas() {
  }

  /**
   * Puts each definition under its key; false when a definition has no key, or two definitions of
   * one key differ.
   */
  public static boolean collect(List fields, Map byKey) {
    // An empty list gives true and leaves byKey as it was.
    for (Iterator iterator = fields.iterator(); iterator.hasNext();) {
      Map field = (Map) iterator.next();
      String key = FieldMapKeys.KEY.getFrom(field);
      // A definition without a key fails the whole collect, and entries put before it stay in
      // byKey.
      if (key == null)
        return false;
      // A later definition has already replaced the earlier one in byKey by the time a difference
      // returns false.
      Object previous = byKey.put(key, field);
      if (previous != null && !Util.equals(previous, field))
        return false;
    }
    return true;
  }

  /**
   * The binding registered for the definition's kind.
   */
  public static FieldBinding bind(Map field, Map bindings) throws FieldException {
    String key = FieldMapKeys.KEY.getFrom(field);
    // A missing key and an unregistered kind end in the same FieldException.
    FieldBinding binding = key == null ? null : (FieldBinding) bindings.get(key);
    if (binding == null)
      throw new FieldException("No binding for custom field " + key);
    return binding;
  }
}
