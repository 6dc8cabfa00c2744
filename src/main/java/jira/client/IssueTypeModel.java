/*
 * Issue-type field model that wraps a plain attribute value model and narrows its choices
 * according to the IssueTypeController mode. initialize runs in order: it caches ParentSupport,
 * then the controller, which reads ParentSupport, and only then the wrapped model. The later
 * methods only look up the controller and treat a missing one as no filtering. apply records the
 * mode it used in the cache so isChanged can detect a later mode change.
 */
package jira.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

class IssueTypeModel extends FieldModelBase {
  private final ValueModel attributeModel = ValueModel.of(OwnerAttributes.issueType, "issueType");

  @Override
  public void initialize(DBReader reader, ItemContext context) {
    ParentSupport.forContext(reader, context);
    IssueTypeController.forContext(reader, context);
    attributeModel.initialize(reader, context);
  }

  protected boolean isChanged(ItemContext context, ValueMap cached) {
    IssueTypeController ic = IssueTypeController.find(context);
    if (ic == null)
      return false;
    int mode = ic.getMode();
    return !Util.equals(cached.get(IssueTypeController.MODE_KEY), (Integer) mode);
  }

  protected void apply(Lifespan life, Listener listener, DataSource data, ValueHolder holder, ValueMap cache) {
    IssueTypeController ic = IssueTypeController.find(holder);
    if (ic != null) {
      int mode = ic.getMode();
      ElementFilter filter = null;
      // MODE_NONE and MODE_INVALID leave data unfiltered, but the mode is still recorded in the
      // cache.
      if (mode == IssueTypeController.MODE_PARENTS)
        filter = IssueTypeFilters.PARENT_TYPES;
      else if (mode == IssueTypeController.MODE_SUBTASKS)
        filter = IssueTypeFilters.SUBTASK_TYPES;
      if (filter != null) {
        data = ListFilters.filter(life, data, filter);
      }
      cache.put(IssueTypeController.MODE_KEY, mode);
    }
    attributeModel.apply(life, listener, data, holder, cache);
  }

  public SourceModel getSourceModel(ItemContext context) {
    return attributeModel.getSourceModel(context);
  }

  public boolean isAllowed(EditScope scope, long id) {
    return attributeModel.isAllowed(scope, id);
  }

  public IssueItem find(ItemContext context, long id) {
    return attributeModel.find(context, id);
  }

  public List filter(ItemContext context, Collection list) {
    ArrayList filteredList = attributeModel.filterToList(context, list);
    IssueTypeController controller = IssueTypeController.find(context);
    // The controller appends the items its mode does not accept to filteredList, after those
    // already placed there by filterToList, and that combined list is returned.
    if (controller != null)
      controller.filterItems(list, filteredList);
    return filteredList;
  }
}
