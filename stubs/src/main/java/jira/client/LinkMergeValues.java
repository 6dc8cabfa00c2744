// Stand-in for the host application's merge values of an issue's links, written from its callers.
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.dp.DPEquals;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;

public class LinkMergeValues {
  private LinkMergeValues() {
  }

  /**
   * Adds the links of the model's issue (link type and target of each link item from it). The link
   * items are shared by the local and the server version, so the value is never in conflict.
   */
  public static void addAll(DBReader reader, EditModel model, Collection values) {
    if (model.getItems().size() != 1)
      return;
    long item = model.getItems().get(0);
    DBAttribute source = JiraDbAccess.attributeOf(LinkSchema.sourceAttribute);
    DBAttribute target = JiraDbAccess.attributeOf(LinkSchema.targetAttribute);
    DBAttribute type = JiraDbAccess.attributeOf(LinkSchema.linkTypeAttribute);
    LongArray links = reader.query(DPEquals.create(source, item)).copyItemsSorted();
    List<String> shown = Collections15.arrayList();
    for (int i = 0; i < links.size(); i++)
      shown.add(MergeTable.show(reader, reader.getValue(links.get(i), type)) + " " + MergeTable.show(reader, reader.getValue(links.get(i), target)));
    values.add(new FieldMergeValue(item, IssueFields.LINKS, null, "links", shown, shown, shown));
  }
}
