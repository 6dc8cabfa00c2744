/*
 * Turns a list of names from one field into references to items of one type, scoped to the issue's
 * project, finding or creating each one by project and name.
 */
package jira.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

class MultiValueRule implements IssueDataTransform {
  private final IssueField source;
  private final ColumnKey target;
  private final ItemType projectKey;
  private final ColumnKey valueKey;
  private final ColumnKey projectRef;

  MultiValueRule(IssueField source, ColumnKey target, ItemType projectKey, ColumnKey valueKey,
    ColumnKey projectRef)
  {
    this.source = source;
    this.target = target;
    this.projectKey = projectKey;
    this.valueKey = valueKey;
    this.projectRef = projectRef;
  }

  public void transform(IssueData data, ItemRef target) {
    // Absent fields leave the column untouched, while a null or empty list clears it.
    if (!data.getOrigin().getFields().contains(source))
      return;

    List<String> values = Util.NN((List<String>) data.getValue(source), Collections.<String>emptyList());
    if (values.isEmpty()) {
      target.setValue(this.target, (Object) null);
    } else {
      ItemRef project = target.getReference(IssueKeys.PROJECT);
      // Without a project reference on the target nothing is written, so this rule relies on the
      // project being set earlier in the same pass.
      if (project == null) {
        DebugLog.report("Issue missing project", data);
        return;
      }
      ArrayList<ItemRef> items = Collections15.arrayList();
      Transaction trans = target.getTransaction();
      for (String value : values) {
        // Names are trimmed and blank ones skipped: ["1.0", " ", " 2.0 "] yields items named "1.0"
        // and "2.0".
        value = Util.NN(value).trim();
        if (value.isEmpty())
          continue;
        ItemRef item = trans.findOrCreate(projectKey, projectRef, project, valueKey, value);
        if (item != null)
          items.add(item);
      }
      target.setValue(this.target, items);
    }
  }

  public void prepare(ChangeEvent event) {
  }

  public void transformWithContext(SyncHelper ctx, ItemRef target) {
  }
}
