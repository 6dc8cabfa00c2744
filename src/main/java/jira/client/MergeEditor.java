/*
 * Merge editor for an issue in CONFLICT sync state. openEditor refuses read-only or locked issues
 * and refuses when any changed-field or work-log item is locked. prepareEditorItem lists the issue
 * id followed by those related ids. saveMergeTable builds a MergeTable of per-field merge values
 * and stores it under diffTableKey in the state of the shared mergeFieldEditor.
 * createMergeComponent places that table beside the field editors, and commit writes back values
 * grouped by item, as chosen by groupEditorsById.
 */
package jira.client;

import com.almworks.integers.WritableLongList;
import com.almworks.items.api.DBReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

public class MergeEditor extends AbstractEditor {
  /**
   * Fields that the shared merge field editor shows.
   */
  private static final Collection mergeFields =
      Collections15.unmodifiableListCopy(
        IssueFields.SUMMARY,
        IssueTypeField.INSTANCE,
        IssueFields.PRIORITY,
        IssueFields.REPORTER,
        ComponentFields.COMPONENTS,
        IssueFields.DESCRIPTION,
        IssueFields.ENVIRONMENT,
        IssueFields.DUE_DATE,
        IssueFields.ORIGINAL_ESTIMATE,
        IssueFields.REMAINING_ESTIMATE,
        IssueFields.EXTRA_TEXT,
        IssueFields.ASSIGNEE,
        IssueFields.LINKS
      );

  /**
   * One factory is shared by every merge; its per-merge state lives in each EditModel and is
   * reached through getState.
   */
  private static final IssueEditorFactory mergeFieldEditor = new IssueEditorFactory(null, false, false, null, mergeFields);

  /**
   * Key of the MergeTable inside the merge state; saveMergeTable writes it, and
   * createMergeComponent and groupEditorsById read it.
   */
  private static final TypedKey diffTableKey = TypedKey.create("diffTable");

  public  static final EditFeature mergeMode = new MergeEditor();

  public static final ReferenceFieldEditor mergeFieldKind = MergeFieldKinds.DEFAULT;

  public MergeEditor() {
    super("Merge");
  }

  public EditDescriptor openEditor(ActionContext context, UpdateRequest uiConfig) {
    uiConfig.watchRole(LoadedItem.ROLE);
    final LoadedItem targetArtifact = (LoadedItem) context.getSourceObject(LoadedItem.ROLE);
    CannotPerformException.ensure(!targetArtifact.getMetaInfo().isReadOnly());
    // Merging is offered only for items whose sync state is CONFLICT.
    CannotPerformException.ensure(targetArtifact.getSyncState() == SyncState.CONFLICT);

    IssueEditorMode.checkSubTaskUnlinked(context, targetArtifact);

    final EditControl repository = (EditControl) context.getSourceObject(EditControl.ROLE);
    // The related items must be free of edit locks as well: first the changed fields, then the
    // work logs.
    checkNoConflicts(repository, findChangedFields(context, targetArtifact));
    checkNoConflicts(repository, IssueWorkLogs.getWorkLogs(targetArtifact));

    final DefaultEditDescriptor dialog = DefaultEditDescriptor.create("merge.", "Merge", null);
    dialog
      .setToolbarActions(new String[] {
        "Merge.CommitUpload",
        "NewArtifact.SaveDraft",
        "NewArtifact.Discard",
        "Merge.HideNotChanged",
        "Merge.ResolveLocal",
        "Merge.ResolveRemote"
      });
    dialog
      .setDescriptions("Merge Issue", "Merged issue was saved in the local database.",
        "Save merged issue in the local database without uploading to server",
        "Save merged issue and upload it to server");
    return dialog;
  }

  private void checkNoConflicts(EditControl repository, List list) {
    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
      LinkedItem entity = (LinkedItem) iterator.next();
      CannotPerformException.ensure(repository.findEditLock(entity.getItem()) == null);
    }
  }

  private List findChangedFields(ActionContext context, LoadedItem targetArtifact) {
    // A missing changed-fields value is treated as an empty list, so those checks and additions
    // become no-ops.
    List changedFields = (List) targetArtifact.getModelValue(ChangedFieldKeys.forServices((ProviderServices) context.getSourceObject(ProviderServices.ROLE)));
    return changedFields != null ? changedFields : Collections15.emptyList();
  }

  /**
   * Fills the list with the issue id first, then changed-field ids, then work-log ids. Issue 10
   * with changed fields 11 and 12 and work log 20 gives [10, 11, 12, 20].
   */
  public EditPreparation prepareEditorItem(ActionContext context, WritableLongList artifacts) {
    final LoadedItem targetArtifact = (LoadedItem) context.getSourceObject(LoadedItem.ROLE);
    final EditPreparation attributes = IssueEditorMode.createItemAttributes(artifacts, targetArtifact);
    addFieldIds(artifacts, findChangedFields(context, targetArtifact));
    addFieldIds(artifacts, IssueWorkLogs.getWorkLogs(targetArtifact));
    return attributes;
  }

  private void addFieldIds(WritableLongList artifacts, List list) {
    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
      LinkedItem entity = (LinkedItem) iterator.next();
      artifacts.add(entity.getItem());
    }
  }

  protected DateRange createFieldQuery(VersionSource df, EditModel attrs, EditLifecycle lifecycle) {
    // The version source and lifecycle are not used; setup always goes through the shared merge
    // field editor.
    return createEditorSetup(attrs, mergeFieldEditor);
  }

  protected VersionSource loadRecords(DBReader reader) {
    return MergeVersions.fromReader(reader);
  }

  protected void saveMergeTable(VersionSource df, EditModel attrs,
      EditLifecycle lifecycle) {
    // Prepares the merge state by setting the issue-type field's mode and loading mergeFieldKind
    // values, then builds the table from the collected values.
    final ModelSection state = getMergeState(attrs);
    IssueTypeField.INSTANCE.setMode(state, 3);
    mergeFieldKind.loadValues(df, state, lifecycle);

    final MergeTable table = MergeTable.create(collectMergeFields(df.getReader(), attrs));
    state.setValue(diffTableKey, table);
  }

  private static ModelSection getMergeState(EditModel attrs) {
    return mergeFieldEditor.getState(attrs);
  }

  /**
   * Builds merge values in a fixed order: text fields, reference fields, number fields, the
   * estimate, the factory's field editors, then links and custom fields. The table keeps that
   * order.
   */
  private static Collection collectMergeFields(DBReader envOrReader,
      EditModel attrs) {
    ModelSection state = getMergeState(attrs);
    ArrayList fields = Collections15.arrayList();

    fields.add(TextMergeValues.create(envOrReader, state, IssueFields.SUMMARY));
    fields.add(TextMergeValues.create(envOrReader, state, IssueFields.ENVIRONMENT));
    fields.add(TextMergeValues.create(envOrReader, state, IssueFields.DESCRIPTION));
    fields.add(TextMergeValues.create(envOrReader, state, IssueFields.EXTRA_TEXT));

    fields.add(ReferenceMergeValues.create(envOrReader, state, IssueFields.PRIORITY));
    fields.add(ReferenceMergeValues.create(envOrReader, state, mergeFieldKind));
    fields.add(ReferenceMergeValues.create(envOrReader, state, IssueFields.ASSIGNEE));
    fields.add(ReferenceMergeValues.create(envOrReader, state, IssueFields.REPORTER));
    fields.add(ReferenceMergeValues.create(envOrReader, state, ComponentFields.COMPONENTS));

    fields.add(NumberMergeValues.create(envOrReader, state, IssueFields.DUE_DATE));
    fields.add(NumberMergeValues.create(envOrReader, state, IssueFields.ORIGINAL_ESTIMATE));
    fields.add(NumberMergeValues.create(envOrReader, state, IssueFields.REMAINING_ESTIMATE));

    fields.add(EstimateField.createValue(envOrReader, state));

    addFieldEditors(envOrReader, attrs, fields);

    LinkMergeValues.addAll(envOrReader, state, fields);
    CustomFieldMergeValues.addAll(envOrReader, state, fields);
    return fields;
  }

  private static void addFieldEditors(DBReader reader, EditModel attrs,
      ArrayList fields) {
    for (Iterator it = mergeFieldEditor.getFieldEditors(attrs).iterator(); it.hasNext();) {
      DateRange ref = (DateRange) it.next();
      // Each entry pairs a field editor with its own edit model.
      final MergeValue merger = createFieldEditor(reader, (EditModel) ref.getSecond(),
        (FieldEditor) ref.getFirst());
      if (merger != null) fields.add(merger);
    }
  }

  /**
   * The first matching editor type wins, so an editor that matches several types is handled as the
   * earliest one. A delegating editor recurses into its nested model, and an unknown editor is
   * logged and yields null, which the caller skips.
   */
  private static MergeValue createFieldEditor(DBReader reader, EditModel state,
      FieldEditor editor) {
    final TextFieldEditor textField = Util.castNullable(TextFieldEditor.class,
      editor);
    if (textField != null) return TextMergeValues.create(reader, state,
      textField);

    final ReferenceFieldEditor keyKinds = Util.castNullable(ReferenceFieldEditor.class, editor);
    if (keyKinds != null) return ReferenceMergeValues.create(reader, state, keyKinds);

    final NumberFieldEditor longEditor = Util.castNullable(NumberFieldEditor.class, editor);
    if (longEditor != null) return NumberMergeValues.create(reader, state, longEditor);

    final DelegatingFieldEditor tableField = Util.castNullable(DelegatingFieldEditor.class,
      editor);
    if (tableField != null) {
      // a delegating editor is resolved to the editor of its nested model
      final DelegateModel tableDescriptor = tableField.getDelegate(state);
      return createFieldEditor(reader, tableDescriptor, tableDescriptor.getEditor());
    }

    DebugLog.error("Unknown field editor", editor);
    return null;
  }

  protected JComponent createMergeComponent(Lifespan life, EditModel attrs, UiConfiguration ui) {
    final ModelSection state = getMergeState(attrs);
    final JComponent mergeFields = mergeFieldEditor.createComponent(life, attrs, ui);
    // Without the field editor component there is nothing to show.
    if (mergeFields == null) return null;

    final MergeTable table = (MergeTable) state.getValue(diffTableKey);
    // Without a stored table, only the field editors are shown, with no splitter.
    if (table == null) return mergeFields;

    table.attach(life, state);
    final JScrollPane conflictTable = table.createScrollPane(life,
      ui.getSubset("mergeTable"));

    // The conflict table is the splitter's first component and the field editors the second.
    final SplitContainer splitter = BindingUtil.createSplitter(conflictTable, mergeFields, false, ui, "splitter", 0.3, 0);
    applySplitterStyle(mergeFields, conflictTable, splitter);
    splitter.setOpaque(false);
    BindingUtil.applyStyle(splitter, BindingUtil.SPLITTER_STYLE);

    (new DividerPersistence()).attach(life, splitter, false);
    return splitter;
  }

  private void applySplitterStyle(JComponent mergeFields, JScrollPane conflictTable,
      final SplitContainer splitter)
  {
    // The theme style takes precedence over the legacy style; when neither is active, the
    // components stay unstyled.
    if (ThemeStyle.isActive()) {
      ThemeStyle.styleComponent(mergeFields);
      ThemeStyle.styleComponent(conflictTable);
      ThemeStyle.styleSplitter(splitter);
      splitter.setBorder(ThemeStyle.createBorder());
    } else if(LegacyStyle.isActive()) {
      LegacyStyle.styleComponent(mergeFields);
      LegacyStyle.styleComponent(conflictTable);
      LegacyStyle.styleSplitter(splitter);
      splitter.setBorder(LegacyStyle.BORDER);
    }
  }

  @Override
  public boolean isModified(EditModel attrs) {
    // Also modified when at least one item group qualifies for commit, even if the base editor
    // sees no change.
    return super.isModified(attrs) || !groupEditorsById(getEditModel(attrs)).isEmpty();
  }

  protected void commit(CommitContext saver) {
    saver.setCommitFields((List) null);
    final LongObjectMap grouped = groupEditorsById(saver.getModel());

    // Only groups that passed the filter in groupEditorsById are written; other items are left
    // untouched.
    for (long id : grouped.keys()) {
      final List editors = (List) grouped.get(id);
      // The edited item's own changes are dropped first; its merge values then write the chosen ones.
      if(saver.getItem() == id) {
        saver.getTransaction().discard(id);
      }
        for (Iterator it = editors.iterator(); it.hasNext();) {
          MergeValue editor = (MergeValue) it.next();
          editor.commit(saver);
        }
    }
  }

  // Groups merge values by item; keeps groups without pending conflicts that have at least one resolved value
  private LongObjectMap groupEditorsById(EditModel attrs) {
    final ModelSection state = getMergeState(attrs);
    final LongObjectMap grouped = LongObjectMap.create();
    if(state == null) return grouped;

    final MergeTable table = (MergeTable) state.getValue(diffTableKey);
    if(table == null) return grouped;

    final Collection toGroup = table.getValues();
    // Each pass removes the first remaining value along with every later value on the same item,
    // so the loop ends once every value is grouped. With A(item 5, unresolved conflict), B(item 5,
    // resolved) and C(item 7, resolved, no conflict), item 5 is dropped because of A, while item 7
    // is kept.
    while(!toGroup.isEmpty()) {
      Iterator it = toGroup.iterator();
      MergeValue first = (MergeValue) it.next();
      it.remove();

      long fieldId = first.getItem();
      ArrayList editors = Collections15.arrayList();
      editors.add(first);

      // Despite their names, hasUnchanged means that some value is resolved, and
      // hasMissingConflict means that no value is a pending conflict.
      boolean hasUnchanged = first.isResolved();
      boolean hasMissingConflict = !isPendingConflict(first);

      while(it.hasNext()) {
        MergeValue next = (MergeValue) it.next();
        if(next.getItem() != fieldId) continue;

        it.remove();

        editors.add(next);
        if (isPendingConflict(next)) hasMissingConflict = false;
        if(next.isResolved()) hasUnchanged = true;
      }
      if(hasMissingConflict && hasUnchanged) grouped.put(fieldId, editors);
    }

    return grouped;
  }

  /**
   * A conflict counts as pending until it is resolved; non-conflict values are never pending.
   */
  private boolean isPendingConflict(final MergeValue editor) {
    return editor.isConflict() && !editor.isResolved();
  }
}
