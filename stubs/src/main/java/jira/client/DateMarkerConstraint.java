// Stand-in for the host application's query constraint: a date attribute after or before a date.
package jira.client;

import java.util.Date;

import com.almworks.items.api.DBAttribute;
import org.almworks.util.TypedKey;

public class DateMarkerConstraint implements Constraint {
  public static final TypedKey<DateMarkerConstraint> AFTER = TypedKey.create("dateAfter");
  public static final TypedKey<DateMarkerConstraint> BEFORE = TypedKey.create("dateBefore");

  private final TypedKey type;
  private final DBAttribute attribute;
  private final Date date;

  public DateMarkerConstraint(TypedKey<DateMarkerConstraint> type, DBAttribute attribute, Date date) {
    this.type = type;
    this.attribute = attribute;
    this.date = date;
  }

  public TypedKey getType() {
    return type;
  }

  public DBAttribute getAttribute() {
    return attribute;
  }

  public Date getDate() {
    return date;
  }

  public String toString() {
    return attribute + " " + type + " " + date;
  }
}
