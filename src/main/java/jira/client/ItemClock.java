package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * The upload clock of one item in one sync pass: the item (IssueContext2 calls it the time), the
 * data version that cached issue data is checked against, and the upload step.
 */
public class ItemClock extends UploadStepTracker implements UploadClock {
  private int version;
  private int step;

  public ItemClock(long item) {
    super(item);
  }

  public long getTime() {
    // The "time" is the item id itself, not a clock reading.
    return getItemId();
  }

  public synchronized int getVersion() {
    return version;
  }

  /**
   * Makes data loaded before stale.
   */
  public synchronized void nextVersion() {
    // Synchronized so that concurrent increments are not lost. Data loaded at version n is stale
    // once the version exceeds n.
    version++;
  }

  public synchronized int getStep() {
    return step;
  }

  public synchronized void setStep(int step) {
    this.step = step;
  }

  /**
   * mark and add record the attribute in the same way.
   */
  public void mark(DBAttribute attribute) {
    addAttribute(attribute);
  }

  public void add(DBAttribute attribute) {
    addAttribute(attribute);
  }
}
