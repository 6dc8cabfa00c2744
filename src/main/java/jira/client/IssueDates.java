package jira.client;

import java.util.Date;

/**
 * Dates of issue items.
 */
class IssueDates {
  private IssueDates() {
  }

  /**
   * When the issue was created (for a local draft: when it was drafted); null when unknown.
   */
  static Date getCreationTime(Item item) {
    // The stored value must be a Date, or the cast fails.
    return (Date) item.getValue(ItemAttributes.CREATED);
  }
}
