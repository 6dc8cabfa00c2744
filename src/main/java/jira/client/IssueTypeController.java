/*
 * Decides whether the issue-type choices offered for an item context are limited to parent types
 * or subtask types, or left unfiltered, and applies that limit to candidate lists. forContext
 * caches one controller per context under CONTROLLER_KEY, and its starting mode comes from the
 * ParentSupport of the same context. A mode that setMode stores in the context under MODE_KEY
 * overrides it. filterItems reads the current mode and appends the items it does not accept to the
 * caller's rejected list.
 */
package jira.client;

import java.util.ArrayList;
import java.util.Collection;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class IssueTypeController {
  public static final int MODE_NONE = 0;
  public static final int MODE_PARENTS = 1;
  public static final int MODE_SUBTASKS = 2;
  public static final int MODE_INVALID = 3;

  public static final ItemAction MODE_FILTER = new ModeFilter();

  public static final FieldDef ISSUE_TYPE_COLUMN = new FieldDefBuilder()
    .with(new IssueTypeModel())
    .with(ItemAttributes.issueType)
    .with(Renderers.DEFAULT)
    .with("Issue Type")
    .withFlag(true)
    .with(MODE_FILTER)
    .build();

  static final TypedKey MODE_KEY = TypedKey.create("issueType/controller/mode");
  private static final TypedKey CONTROLLER_KEY = TypedKey.create("issueType/controller");

  private final ItemContext context;
  private final int defaultMode;

  public IssueTypeController(ItemContext context, int defaultMode) {
    this.context = context;
    this.defaultMode = defaultMode;
  }

  public static IssueTypeController forContext(DBReader reader, ItemContext context) {
    IssueTypeController c = (IssueTypeController) context.get(CONTROLLER_KEY);
    if (c == null) {
      c = create(reader, context);
      context.store(CONTROLLER_KEY, c);
    }
    return c;
  }

  public static IssueTypeController find(ItemContext context) {
    return (IssueTypeController) context.get(CONTROLLER_KEY);
  }

  /**
   * New contexts always start in MODE_NONE. Otherwise, a context where ParentSupport reports no
   * parents gets MODE_SUBTASKS, one with supported parents gets MODE_PARENTS, and any other
   * context stays MODE_NONE.
   */
  private static IssueTypeController create(DBReader reader, ItemContext context) {
    int mode = MODE_NONE;
    if (!context.isNew()) {
      ParentSupport parentSupport = ParentSupport.forContext(reader, context);
      if (parentSupport.hasNoParents())
        mode = MODE_SUBTASKS;
      else if (parentSupport.isSupported())
        mode = MODE_PARENTS;
    }
    return new IssueTypeController(context, mode);
  }


  /**
   * A missing stored mode, or one outside 0..3, falls back to the mode chosen at construction.
   */
  final int getMode() {
    Integer v = (Integer) context.get(MODE_KEY);
    return v != null && isValidMode(v) ? v : defaultMode;
  }

  private boolean isValidMode(int v) {
    return v >= MODE_NONE && v <= MODE_INVALID;
  }

  public void setMode(int mode) {
    if (!isValidMode(mode)) {
      DebugLog.log("Illegal mode", mode);
      return;
    }
    context.put(MODE_KEY, mode);
  }

  public void filterItems(Collection<ListItem> all, ArrayList<ListItem> rejected) {
    int mode = getMode();
    // MODE_NONE and MODE_INVALID leave the rejected list untouched.
    if (mode == MODE_NONE || mode == MODE_INVALID)
      return;
    for (ListItem item : all) {
      // Items already rejected by an earlier filter are not checked again, so they are never added
      // twice.
      if (rejected.contains(item))
        continue;
      IssueItem ii = Util.castNullable(IssueItem.class, item);
      if (ii == null) {
        DebugLog.log("Wrong item class", item);
        continue;
      }
      // Passing true tests the item against parent mode. Rejected items are appended in the
      // iteration order of all.
      if (!IssueFilters.accepts(ii, mode == MODE_PARENTS))
        rejected.add(item);
    }
  }
}
