package jira.client;

import org.almworks.util.TypedKey;

/**
 * Resolution rule: the id -1, or no id, maps to the shared no-resolution item.
 */
class PriorityRule extends ValueLookupRule implements IssueDataTransform {
  PriorityRule() {
    super(IssueField.resolutionId, ResolutionKeys.TYPE, ResolutionKeys.ID);
  }

  public void transform(IssueData data, ItemRef target) {
    if (!isPresent(data))
      return;

    Integer id = (Integer) super.readValue(data);
    // valid id may be a regular resolution id or -1 (that means "no resolution")

    ItemRef item;
    Transaction trans = target.getTransaction();
    if (id == null || id == -1) {
      item = ResolutionKeys.noResolution(trans);
    } else {
      item = lookup(data, trans);
      // The name is only applied if present and not "Unresolved", so that label never renames a
      // real resolution item.
      String name = (String) data.getValue((TypedKey) IssueField.resolution);
      if (name != null)
        name = name.trim();
      if (name != null && !name.equals("Unresolved"))
        item.setValue(ResolutionKeys.NAME, name);
    }
    // The lookup item is expected to be non-null here; a null is only logged and then written.
    DebugLog.check(item != null, id);
    target.setValue(IssueKeys.RESOLUTION, item);
  }

  /**
   * Maps -1 to null so generic lookups treat it as missing.
   */
  protected Integer readValue(IssueData data) {
    Integer id = (Integer) super.readValue(data);
    // valid id may be a regular resolution id or -1 (that means "no resolution")
    if (id != null && id == -1)
      id = null;
    return id;
  }

  public void transformWithContext(SyncHelper ctx, ItemRef target) {
  }

  public void prepare(ChangeEvent event) {
  }
}
