// Stand-in for the maker's item database library (com.almworks.items.api): a reference that finds one item.
package com.almworks.items.api;

public interface ItemReference {
  /**
   * The item referred to, or 0 when there is none.
   */
  long findItem(DBReader reader);

  /**
   * The item that the attribute of the referenced item holds.
   */
  class GetItem implements ItemReference {
    private final ItemReference reference;
    private final DBAttribute<Long> attribute;

    public GetItem(ItemReference reference, DBAttribute<Long> attribute) {
      this.reference = reference;
      this.attribute = attribute;
    }

    public long findItem(DBReader reader) {
      long item = reference.findItem(reader);
      Long value = item > 0 ? reader.getValue(item, attribute) : null;
      return value == null ? 0 : value;
    }
  }
}
