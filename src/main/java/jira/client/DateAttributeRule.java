/*
 * Writes a date field to a column as a day index, rounding to the nearest day start in the time
 * zone the sync context gives for the transaction; a null date writes null.
 */
package jira.client;

import java.util.Date;
import java.util.TimeZone;

import org.almworks.util.TypedKey;

class DateAttributeRule implements IssueDataTransform {
  private final IssueField source;
  private final ColumnKey target;

  public DateAttributeRule(ColumnKey target, IssueField source) {
    this.target = target;
    this.source = source;
  }

  public void transform(IssueData data, ItemRef target) {
    TimeZone zone = SyncContext.getTimeZone(target.getTransaction());
    target.setValue(this.target, DateBucketCalculator.nearestDayIndex((Date) data.getValue((TypedKey) source), zone));
  }

  public void prepare(ChangeEvent event) {
  }

  public void transformWithContext(SyncHelper ctx, ItemRef target) {
  }
}
