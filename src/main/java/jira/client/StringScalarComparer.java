/*
 * String form of ScalarChangeComparer that trims values and turns null, empty and blank text all
 * into null, so "  " against null counts as unchanged; values are formatted as plain text.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import org.almworks.util.Util;

final class StringScalarComparer extends ScalarChangeComparer {
  StringScalarComparer(Class type, boolean tracked) {
    super(type, tracked);
  }

  @Override
  protected String readScalar(Item item, DBAttribute<?> attribute) {
    String s = Util.NN((String) item.getValue(attribute)).trim();
    if (s.isEmpty())
      s = null;
    return s;
  }

  @Override
  protected ValueFormat createFieldValue(Item changeEntry) {
    return ValueFormat.TEXT;
  }
}
