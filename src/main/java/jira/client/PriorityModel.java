/*
 * Priority combo model that chooses between a grouped and a flat priority definition per context;
 * both come from one builder and differ only in grouping. New contexts, and contexts where any
 * item in the parent-id list is in NEW state, get the grouped definition; all others get the flat
 * one. apply then works with whichever definition the stored entry holds.
 */
package jira.client;

import java.util.List;

import org.almworks.util.detach.Lifespan;

public class PriorityModel extends AbstractComboModel {
  private static final FieldDef flatPriorityDef = builder().withGrouping(false).build();
  private static final FieldDef groupedPriorityDef = builder().build();

  public PriorityModel() {
    super(flatPriorityDef.getSpec(), flatPriorityDef.getDefault());
  }

  protected FieldDef getDefinition(DBReader reader, ItemContext context) {
    if (context.isNew())
      return groupedPriorityDef;
    for (Item item : (List<Item>) reader.getItems(context.getParentIds())) {
      ItemState state = item.getState();
      if (state == ItemState.NEW)
        return groupedPriorityDef;
    }
    return flatPriorityDef;
  }

  private static FieldDefBuilder builder() {
    return new FieldDefBuilder()
      .with(ListAttributes.priority, "priority")
      .with(ItemAttributes.priority)
      .withNullLabel("<Default Priority>")
      .with("Priority")
      .withFlag(true);
  }

  public void apply(Lifespan life, ValueHolder holder, ComboBoxField field) {
    // Without a stored entry, the field is left as it is and only a log line is written.
    FieldEntry entry = find(holder);
    if (entry == null) {
      DebugLog.log("Missing wrapper model");
      return;
    }
    FieldDef def = (FieldDef) entry.getDef();
    def.apply(life, entry, field);
  }

  protected Definition resolve(DBReader reader, ItemContext context) {
    return getDefinition(reader, context);
  }
}
