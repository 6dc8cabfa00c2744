// Stand-in for the host application's prepared model of an editor about to open, written from its callers.
package jira.client;

import com.almworks.integers.LongList;

public class EditPreparation extends EditModel {
  private final ItemInitializer initializer;

  private EditPreparation(LongList items, ItemInitializer initializer) {
    super(items);
    this.initializer = initializer;
  }

  /**
   * For a new item, set up by the initializer when it is saved.
   */
  public static EditPreparation create(ItemInitializer initializer) {
    return new EditPreparation(LongList.EMPTY, initializer);
  }

  public static EditPreparation forItems(LongList items) {
    return new EditPreparation(items, null);
  }

  public ItemInitializer getInitializer() {
    return initializer;
  }
}
