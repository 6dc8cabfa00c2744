/*
 * Resolves session items linked to a master issue against lists loaded from the database for each
 * master. Each matched item gets the id that the subclass derives from its matched list entry.
 * relink loads each master's list at most once through loadList and finds the first entry matching
 * the item. It removes that entry and passes it to keyOf.
 */
package jira.client;

import com.almworks.items.api.DBReader;

import java.util.ArrayList;
import java.util.List;

public abstract class MasterLinker {
  private final MasterAttribute masterAttribute;
  private final LinkAttribute masterLink;

  protected MasterLinker(MasterAttribute masterAttribute, LinkAttribute masterLink) {
    this.masterAttribute = masterAttribute;
    this.masterLink = masterLink;
  }

  public void relink(ChangeEvent session) {
    ArrayList<IssueItem> linked = session.getLinkedItems(masterAttribute);
    LongMap lists = LongMap.create();
    for (IssueItem issueItem : linked) {
      IssueItem master = issueItem.getLink(masterLink);
      if (master == null) {
        DebugLog.warn("Missing master issue", masterAttribute, masterLink);
        continue;
      }
      long masterItem = session.getItemId(master);
      // Only a negative master id is skipped; zero still proceeds to loadList.
      if (masterItem < 0)
        continue;
      List list = (List) lists.get(masterItem);
      if (list == null) {
        list = loadList(session.getReader(), masterItem);
        lists.put(masterItem, list);
      }
      int i = this.indexOf(list, issueItem);
      if (i >= 0) {
        // Removing the entry means two linked items that match alike get different entries instead
        // of the same id.
        Object ol = list.remove(i);
        long index = keyOf(ol);
        session.setItemId(issueItem, index);
      }
    }
  }

  protected abstract long keyOf(Object ol);

  protected int indexOf(List list, IssueItem linkedItem) {
    for (int i = 0; i < list.size(); i++) {
      Object o = list.get(i);
      if (matches(o, linkedItem))
        return i;
    }
    return -1;
  }

  protected abstract boolean matches(Object o, IssueItem issueItem);

  protected abstract List loadList(DBReader reader, long masterItem);
}
