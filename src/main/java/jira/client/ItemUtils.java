/*
 * Static helpers that turn an item selection into a DateRange for a single issue source, or check
 * that editing is possible, signalling failure with CantPerform. forIssues and forItemRefs share
 * collect and differ only in the query they run on the selection.
 */
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

public class ItemUtils {
  public static Object forFirstItem(EditorView modal, ItemSelection selection) {
    // Only the first selected reference is used; an empty selection is rejected by
    // requireNotEmpty.
    List ids = (List) CantPerform.requireNotEmpty(selection.select(SelectedItem.QUERY));
    SelectedItem ref = (SelectedItem) ids.get(0);
    return forItem(modal, ref);
  }

  public static DateRange forItem(EditorView view, SelectedItem ref) {
    return DateRange.create(view, ref.getItemId());
  }

  public static DateRange forIssues(ItemSelection ids) {
    return collect(ids, IssueQueries.ISSUES);
  }

  public static DateRange forItemRefs(ItemSelection ids) {
    return collect(ids, SelectedItem.QUERY);
  }

  /**
   * Every selected reference must be valid, or the whole call fails. References whose owner is not
   * an IssueSource, or whose source is unavailable, are skipped, and the rest must share one
   * source. For example, references from sources A, A, B fail at the third, while two references
   * from A plus one from an unavailable B give a range over the two A references.
   */
  private static DateRange collect(ItemSelection ids, Query query) {
    IssueSource jiraSource = null;
    List<SelectedItem> refs = Collections15.arrayList();
    for (SelectedItem ref : (List<SelectedItem>) ids.select(query)) {
      IssueSource source = Util.castNullable(IssueSource.class, ref.getOwner());
      if (ref.getStatus().isInvalid())
        throw new CantPerform();
      if (source == null)
        continue;
      if (source.getStateModel().getValue().isUnavailable())
        continue;
      if (jiraSource == null)
        jiraSource = source;
      else if (jiraSource != source)
        throw new CantPerform();
      refs.add(ref);
    }
    // Fails when no usable reference remains.
    CantPerform.requireNotNull(jiraSource);
    CantPerform.requireNotEmpty(refs);
    return DateRange.create(jiraSource, refs);
  }

  public static IssueSource getSource(SelectedItem ref) {
    return CantPerform.requireCast(IssueSource.class, ref.getOwner());
  }

  public static void checkEditable(ItemSelection selection, EditorContext c) {
    // The level field is hidden first and switched to enabled only after some holder's source
    // allows edits and the requirement check returns.
    c.set(Fields.issueLevel, Modes.INVISIBLE);
    HolderList holders = ((IssueAccessor) selection.getInstance(IssueAccessor.ROLE)).getStore().getHolders();
    boolean found = false;
    for (IssueHolder holder : holders.toList()) {
      IssueSource source = Util.castNullable(IssueSource.class, holder);
      if (source != null && source.isEditAllowed()) {
        found = true;
        break;
      }
    }
    CantPerform.require(found);
    c.set(Fields.issueLevel, Modes.ENABLED);
  }
}
