/*
 * Builds the issue editor. createValues() assembles the edit values and the column list: the
 * standard fields, optional comments, the custom fields from a shared CustomFieldsEditor, the
 * header line, and optional links and attachments. createComponent() builds a scrolling panel and
 * binds each of these to its widget. prepare() captures model state into the custom-field editor,
 * and onChange() forwards changes to the listener. Most methods return early when getValues()
 * finds no values.
 */
package jira.client;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

class IssueEditorFactory extends EditorFactory {
  /**
   * The fixed standard columns that create() uses.
   */
  private static final Collection defaultColumns = Collections15.unmodifiableListCopy(new FieldColumn[] {
    IssueFields.SUMMARY,
    ProjectTypeField.INSTANCE,
    IssueFields.PRIORITY,
    IssueFields.REPORTER,
    IssueFields.ASSIGNEE,
    IssueFields.DESCRIPTION,
    IssueFields.ENVIRONMENT,
    IssueFields.COMPONENTS,
    IssueFields.AFFECTS_VERSIONS,
    IssueFields.FIX_VERSIONS,
    IssueFields.DUE_DATE,
    IssueFields.SECURITY_LEVEL,
    IssueFields.ESTIMATE
  });

  /**
   * Static, so one custom-field editor is shared by every factory.
   */
  private static final CustomFieldsEditor fieldFactory = new CustomFieldsEditor();

  /**
   * Null leaves the project-type mode alone. true selects mode 1 and false selects mode 2.
   */
  private final Boolean initialValue;
  private final boolean withHeader;
  private final boolean withExtras;
  private final EditorListener listener;
  private final Collection columns;

  public IssueEditorFactory(Boolean initialValue, boolean withHeader, boolean withExtras, EditorListener listener, Collection columns) {
    super("Issue Editor");
    this.initialValue = initialValue;
    this.withHeader = withHeader;
    this.withExtras = withExtras;
    this.listener = listener;
    this.columns = columns;
  }

  public static IssueEditorFactory create(Boolean initialValue, boolean withHeader, EditorListener listener) {
    // Factories made here always include links and attachments and use the default columns.
    return new IssueEditorFactory(initialValue, withHeader, true, listener, defaultColumns);
  }

  protected DateRange createValues(ItemVersionReader reader, EditModel outerValues, LoadContext outerContext) {
    EditValues values = EditValues.create(outerValues, outerValues.getItems(), true);
    IssueEditorMode.copySubtaskMode(outerValues, values);
    if (listener != null) {
      listener.modelCreated(reader.getReader(), values);
    }
    // Copied so that adding columns below never changes this.columns.
    List columns = Collections15.arrayList(this.columns);
    // The mode is set only when the project-type column is in the list.
    if (columns.contains(ProjectTypeField.INSTANCE) && initialValue != null) {
      ProjectTypeField.INSTANCE.setMode(values, initialValue ? 1 : 2);
    }
    // Comments are added only when the header is shown.
    if (withHeader) {
      columns.add(CommentsField.INSTANCE);
    }
    IssueSource issue = (IssueSource) ModelServices.getService(IssueSource.class, outerValues);
    Collection itemCols = fieldFactory.createColumns(reader, values, issue);
    columns.addAll(itemCols);
    // The header-line column is always added, after the custom-field columns.
    columns.add(HeaderLineProvider.INSTANCE);
    if (withExtras) {
      columns.add(LinksField.INSTANCE);
      columns.add(AttachmentsModel.INSTANCE);
    }
    return DateRange.create(values, columns);
  }

  public void prepare(EditModel value) {
    super.prepare(value);

    EditValues values = getValues(value);
    if (values == null)
      return;

    // The custom-field editor receives the values as a ModelState.
    fieldFactory.captureState((ModelState) values);
  }

  public void select(EditorSelection selected) {
    super.select(selected);
  }

  public void onChange(ModelChange download) {
    handleChange(download);
    // The listener is told only when values exist for the changed model and a listener was given.
    EditValues change = getValues(download.getModel());
    if (change != null) {
      if (listener != null) {
        listener.modelChanged(download.getChanges(change));
      }
    }
  }

  /**
   * Builds one row per custom-field column, each paired with the values. The list is empty when
   * there are no values.
   */
  public List buildRows(EditModel layout) {
    EditValues values = getValues(layout);
    if (values == null)
      return Collections.emptyList();
    List res = Collections15.arrayList();
    for (Iterator it = fieldFactory.getColumns(values).iterator(); it.hasNext();) {
      FieldColumn column = (FieldColumn) it.next();
      res.add(DateRange.create(column, values));
    }
    return res;
  }

  public JComponent createComponent(Lifespan life, EditModel outerValues, Configuration width) {
    EditValues values = getValues(outerValues);
    if (values == null)
      return null;
    final IssueEditPanel ip = new IssueEditPanel();
    JPanel panel = ip.getPanel();
    BindingUtil.setupPanel(panel);
    panel.setBackground(BindingUtil.getPanelBackground());
    panel.setBorder(BindingUtil.PANEL_BORDER);
    JScrollPane scroll = new JScrollPane(new ScrollablePanel(panel));
    ScrollSupport.install(life, scroll);

    IssueFields.SUMMARY.bind(life, values, ip.summaryField);
    IssueFields.DESCRIPTION.bind(life, values, ip.descriptionPane);
    IssueFields.ENVIRONMENT.bind(life, values, ip.environmentArea);

    ProjectTypeField.INSTANCE.bind(life, values, ip.projectField, ip.issueTypeSelector, ip.parentPanel, ip.parentLabel, ip.parentField);
    IssueFields.SECURITY_LEVEL.bind(life, values, ip.securityLevelField);
    IssueFields.PRIORITY.bind(life, values, ip.priorityField);
    IssueFields.REPORTER.bind(life, values, ip.reporterField);
    ReporterSelector selector = new ReporterSelector();
    // The assignee selector offers the five most recent entries.
    selector.setRecentCount(5);
    AssigneeField.bind(life, values, ip.assigneeField, selector);
    IssueFields.COMPONENTS.bind(life, values, ip.componentsField);
    IssueFields.AFFECTS_VERSIONS.bind(life, values, ip.affectsVersionsField);
    IssueFields.FIX_VERSIONS.bind(life, values, ip.fixVersionsField);
    IssueFields.DUE_DATE.bind(life, values, ip.dueDateField);
    IssueFields.ESTIMATE.bind(life, values, ip.estimateField);

    // The custom-field editor gets its own "customFields" part of the width configuration.
    fieldFactory.bind(life, values, panel, width.getSubset("customFields"));

    // Visibility is applied after all fields are bound, and depends on withHeader.
    ip.applyVisibility(withHeader, life);

    CommentsField.bind(life, CommentsField.INSTANCE.getComments(values), ip.commentPane, ip.visibleToField);

    LinksField.INSTANCE.bind(life, values, ip.linksList);
    AttachmentsModel.INSTANCE.bind(life, values, ip.attachmentsPanel, width.getSubset("attachmentsEditor"));

    // The header reads the values that HeaderLineProvider.loadValues() stored, so it is empty
    // unless exactly one issue was loaded.
    HeaderLineProvider.INSTANCE.addToPanel(values, ip.topPanel);
    return scroll;
  }
}
