/*
 * Date form of ScalarChangeComparer: reads the attribute as a Date and formats the change entry's
 * value through DateFormat2, built from that entry.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Date;

final class DateScalarComparer extends ScalarChangeComparer {
  DateScalarComparer(Class type, boolean tracked) {
    super(type, tracked);
  }

  @Override
  protected Date readScalar(Item item, DBAttribute<?> attribute) {
    return (Date) item.getValue(attribute);
  }

  @Override
  protected ValueFormat createFieldValue(Item changeEntry) {
    return DateFormat2.forItem(changeEntry);
  }
}
