package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;

import java.util.Map;

/**
 * One upload step recorded on a local draft: the item of the step, whose kind says which step
 * factory loads it.
 */
public class StepRecord {
  /** Attribute of a step item: its kind. */
  public static final DBAttribute<String> KIND = DBAttribute.create("jira:step:kind", String.class);

  /**
   * Database item of the step; toString prints it as step:<item>.
   */
  private final long stepItem;

  public StepRecord(long stepItem) {
    this.stepItem = stepItem;
  }

  public long getStepItem() {
    return stepItem;
  }

  /**
   * The value the map holds for this step's kind, or null.
   */
  public Object selectFrom(DBReader reader, Map byKind) {
    // Null when the map has no entry for the kind read, including when the step has no kind.
    return byKind.get(reader.getValue(stepItem, KIND));
  }

  public String toString() {
    return "step:" + stepItem;
  }
}
