// Stand-in for the host application's selection of issues in a view, written from its callers.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class IssueSelection {
  public static final TypedKey<IssueSelection> ROLE = TypedKey.create("issueSelection", IssueSelection.class);

  private final Items items;

  /**
   * The selected item ids, all from the given source (connection).
   */
  public IssueSelection(List<Long> itemIds, Object source) {
    items = new Items(itemIds, source);
  }

  public Items getItems() {
    return items;
  }

  public List<Long> getItemList() {
    return items.ids;
  }

  public static class Items {
    private final List<Long> ids;
    private final Object source;

    Items(List<Long> ids, Object source) {
      this.ids = Collections15.arrayList(ids);
      this.source = source;
    }

    public boolean isEmpty() {
      return ids.isEmpty();
    }

    /**
     * The source all items share, when it is of the class; otherwise null.
     */
    public <T> T getCommonSource(Class<T> sourceClass) {
      return Util.castNullable(sourceClass, source);
    }
  }
}
