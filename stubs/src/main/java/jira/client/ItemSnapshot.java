// Stand-in for the host application's read-only snapshot of a stored item: an item read through a DBReader, following references to other snapshots.
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;

public class ItemSnapshot extends Item {
  public ItemSnapshot(DBReader reader, long id) {
    super(reader, id);
  }

  public ItemSnapshot forItem(long item) {
    return new ItemSnapshot(getReader(), item);
  }

  /**
   * The item the attribute refers to (its value is the item id), or null.
   */
  public ItemSnapshot readReference(DBAttribute attribute) {
    Object value = getReader().getValue(getId(), attribute);
    return value instanceof Long && (Long) value > 0 ? forItem((Long) value) : null;
  }

  /**
   * A description of the item for traces.
   */
  public Object getInfo() {
    return toString();
  }

  /**
   * The item the attribute refers to as it is stored, not resolved into a model value; null when none.
   */
  public ItemSnapshot getRaw(DBAttribute attribute) {
    return readReference(attribute);
  }

  /** The item that holds the version last received from the server, kept beside a changed item. */
  public static final DBAttribute<Long> SERVER_VERSION = DBAttribute.create("sys:serverVersion", Long.class);

  /** The step items (ids) recorded on a draft, in order. */
  public static final DBAttribute<java.util.List> STEPS = DBAttribute.create("sys:steps", java.util.List.class);

  /**
   * The item as last received from the server; the item itself when no other version is kept.
   */
  public ItemSnapshot getCurrent() {
    Long server = getReader().getValue(getId(), SERVER_VERSION);
    return server != null && server > 0 ? forItem(server) : this;
  }

  /**
   * Whether the item was created locally and never received from the server.
   */
  public boolean isNew() {
    return getState() == ItemState.NEW;
  }

  /**
   * The upload steps recorded on the draft, in order.
   */
  public StepRecord[] getSteps() {
    java.util.List steps = getReader().getValue(getId(), STEPS);
    if (steps == null)
      return new StepRecord[0];
    StepRecord[] result = new StepRecord[steps.size()];
    for (int i = 0; i < result.length; i++)
      result[i] = new StepRecord(((Number) steps.get(i)).longValue());
    return result;
  }

  /**
   * The local version of the item with all its changes: the draft kept beside this server version,
   * or the item itself.
   */
  public ItemVersion getFinalState() {
    com.almworks.integers.LongArray drafts = getReader().query(com.almworks.items.dp.DPEquals.create(SERVER_VERSION, getId())).copyItemsSorted();
    return new ItemVersion(getReader(), drafts.isEmpty() ? getId() : drafts.get(0));
  }
}
