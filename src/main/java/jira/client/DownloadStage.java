package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * How far an issue item has been downloaded; stored in the item as its db value.
 */
public enum DownloadStage {
  /**
   * The db value is the ordinal, so reordering or inserting constants changes the meaning of
   * values already stored.
   */
  NONE,
  INITIAL,
  NEW,
  STORED;

  /** The stage of an issue during a sync session. */
  public static final DBAttribute<DownloadStage> KEY = DBAttribute.create("jira:issue:downloadStage", DownloadStage.class);

  public Integer getDbValue() {
    return Integer.valueOf(ordinal());
  }

  /**
   * The stage with the db value; null gives NONE.
   */
  public static DownloadStage of(Integer dbValue) {
    // Values out of range also fall back to NONE. With four stages, both -1 and 4 give NONE.
    if (dbValue == null || dbValue < 0 || dbValue >= values().length)
      return NONE;
    return values()[dbValue];
  }

  /**
   * True once the issue is fully stored.
   */
  public boolean isFinished() {
    return this == STORED;
  }

  /**
   * Stores this stage on the item; stored is the db value the item holds, null when it was never staged.
   */
  public void apply(ItemEntity entity, Integer stored) {
    // The value is written only when it differs from the stored one, so an unchanged stage leaves
    // the item untouched. A null stored value always causes a write.
    if (!getDbValue().equals(stored))
      entity.setValue(com.almworks.items.util.SyncAttributes.ITEM_DOWNLOAD_STAGE, getDbValue());
  }
}
