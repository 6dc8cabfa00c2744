package jira.client;

/**
 * Column keys of resolution items, bound to the same database attributes as ResolutionSchema.
 */
public class ResolutionKeys {
  public static final MasterAttribute TYPE = ResolutionSchema.resolutionType;
  public static final ColumnKey<Integer> ID = ColumnKey.of(ResolutionSchema.idAttribute);
  public static final ColumnKey<String> NAME = ColumnKey.of(ResolutionSchema.nameAttribute);

  /**
   * The shared item with id -1 that stands for "no resolution", named Unresolved, created when missing.
   */
  public static ItemRef noResolution(Transaction trans) {
    // Repeated calls return the same item. The name is set again on each call to
    // ResolutionSchema.unresolvedName.
    Item item = trans.findOrCreate(TYPE, ID, Integer.valueOf(-1));
    item.setValue(NAME, ResolutionSchema.unresolvedName);
    return item;
  }
}
