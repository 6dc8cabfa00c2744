/*
 * Project combo model used through one shared instance with a fixed definition, which restricts
 * project choices for items that have parents. apply passes the definition the editor state when
 * ParentSupport reports no parents, and otherwise a list of ids. find and the field apply treat a
 * context as top level only when ParentSupport is absent or reports no parents; for any other
 * context they return a read-only list and disable the combo.
 */
package jira.client;

import com.almworks.integers.LongList;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

public class ProjectModel extends AbstractComboModel {
  private static final FieldDef PROJECT_DEF = new FieldDefBuilder()
    .with(ProjectAttributes.project, "project")
    .with(ItemAttributes.project)
    .with(Renderers.DEFAULT)
    .with("Project")
    .withFlag(true)
    .build();

  public static final ProjectModel INSTANCE = new ProjectModel();

  private ProjectModel() {
    super(PROJECT_DEF.getSpec(), PROJECT_DEF.getDefault());
  }

  protected FieldDef getDefinition(DBReader reader, ItemContext context) {
    return PROJECT_DEF;
  }

  protected void apply(DBReader reader, FieldEntry holder, EditorState state) {
    ParentSupport parentSupport = ParentSupport.forContext(reader, holder);
    LongList parents = parentSupport.getParentIds();
    FieldDef def = (FieldDef) holder.getDef();
    if (parentSupport.hasNoParents()) {
      def.apply(reader, holder, state);
      return;
    }
    // If any parent item is a subtask, the context's own parent ids are passed instead of the
    // collected parents. When ParentSupport is unsupported but still collected parents,
    // getParentIds is empty, so nothing is scanned and the empty list is passed.
    boolean subtask = false;
    for (Item item : (List<Item>) reader.getItems(parents)) {
      if (ItemKinds.of(item) == ItemKinds.SUBTASK) {
        subtask = true;
        break;
      }
    }
    def.apply(reader, holder, subtask ? holder.getParentIds() : parents);
  }

  @Override
  public List find(Lifespan life, ValueHolder holder) {
    FieldEntry entry = find(holder);
    if (entry == null)
      return Collections15.emptyList();
    List list = ((FieldDef) entry.getDef()).find(life, entry);
    if (isTopLevel(entry))
      return list;
    else
      return Lists.readOnly(list);
  }

  /**
   * A context with no cached ParentSupport counts as top level.
   */
  private boolean isTopLevel(ItemContext context) {
    ParentSupport parentSupport = ParentSupport.find(context);
    return parentSupport == null || parentSupport.hasNoParents();
  }

  public void apply(Lifespan life, ValueHolder holder, ComboBoxField field) {
    FieldEntry entry = find(holder);
    if (entry == null)
      return;
    ((FieldDef) entry.getDef()).apply(life, holder, field);
    if (!isTopLevel(holder))
      field.setEnabled(false);
  }

  protected Definition resolve(DBReader reader, ItemContext context) {
    return getDefinition(reader, context);
  }
}
