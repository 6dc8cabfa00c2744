package jira.client;

/**
 * Writes the name field onto the item that the lookup finds for the same issue data (the issue
 * type's, status's or user's name); absent fields and absent items are skipped.
 */
class NameFieldWriter implements IssueDataTransform {
  private final IssueField source;
  private final ValueLookup lookup;
  private final ColumnKey nameKey;
  private final boolean keepOnEmpty;

  /**
   * @param keepOnEmpty when true, a null or blank name leaves the stored name
   */
  NameFieldWriter(IssueField source, ValueLookup lookup, ColumnKey nameKey, boolean keepOnEmpty) {
    this.source = source;
    this.lookup = lookup;
    this.nameKey = nameKey;
    this.keepOnEmpty = keepOnEmpty;
  }

  public void transform(IssueData data, ItemRef target) {
    // Only when the data's origin carries the field: an absent field is not an empty name, so the
    // stored name stays.
    if (!data.getOrigin().getFields().contains(source) || !lookup.isPresent(data))
      return;
    ItemRef item = lookup.lookup(data, target.getTransaction());
    if (item == null)
      return;
    Object value = data.getValue(source);
    // Without keepOnEmpty a blank name is written as "" and a null one as null, clearing the
    // stored name.
    String name = value == null ? null : value.toString().trim();
    if (keepOnEmpty && (name == null || name.length() == 0))
      return;
    item.setValue(nameKey, name);
  }

  /**
   * Nothing to prepare: the name comes from the issue data alone.
   */
  public void prepare(ChangeEvent event) {
  }

  public void transformWithContext(SyncHelper ctx, ItemRef target) {
  }
}
