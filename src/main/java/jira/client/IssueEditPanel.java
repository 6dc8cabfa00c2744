/*
 * Builds the Swing form for editing an issue. buildComponents creates each label and input, stores
 * it in a field, and places it on a JGoodies FormLayout of 7 columns and 35 rows. The constructor
 * then sets keys on the multi-select fields, binds the attachment and link panels under their
 * component names, and installs text helpers. Package-private fields give other classes in the
 * package direct access to the inputs, and getPanel and getComponent both return the same root
 * panel. applyVisibility either attaches the comment pane to a lifespan or removes the comment and
 * Visible To rows from the layout, and it relies on the constructor having built every widget
 * first.
 */
package jira.client;

import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.SupportCode;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.almworks.util.detach.Lifespan;

/**
 * Each instance builds its own widget tree; the only shared state is the static component key.
 */
class IssueEditPanel {
  /**
   * Root of the form. Its FormLayout is created in buildComponents, and applyVisibility removes
   * rows from it in place.
   */
  private JPanel mainPanel;
  JTextArea environmentArea;
  JTextPane descriptionPane;
  /**
   * Spans all seven columns of row 1, above the parent row, and starts with no children.
   */
  JPanel topPanel;
  JTextPane commentPane;
  ComboBoxField projectField;
  /**
   * Row-23 placeholder that buildComponents adds as visible with text, and that the constructor
   * then hides while leaving it in the layout.
   */
  private JLabel markerLabel;
  private JScrollPane descriptionScroll;
  private JLabel addCommentLabel;
  JTextField parentField;
  JLabel parentLabel;
  /**
   * Strip in row 3 with its own FormLayout, which reuses the main form's column spec so the parent
   * caption and text follow the same column pattern.
   */
  JPanel parentPanel;
  private JScrollPane commentScroll;
  private JLabel securityLevelLabel;
  ComboBoxField securityLevelField;
  JTextField summaryField;
  ComboBoxField visibleToField;
  private JLabel visibleToLabel;
  JTextField estimateField;
  private JScrollPane environmentScroll;
  private JLabel attachmentsLabel;
  private JLabel linksLabel;
  LinkListPanel linksList;
  private JScrollPane linksScroll;
  AttachmentListPanel attachmentsPanel;
  /**
   * Shared by all instances. It gives the components field its own key, while both version fields
   * use FieldConstants.VERSION_KEY.
   */
  private static final FieldKey2 componentKey = new FieldKey2("component");
  private boolean initialized;
  ComboBoxField issueTypeSelector;
  DateField dueDateField;
  AssigneeSelector assigneeField;
  ReporterSelector reporterField;
  MultiSelectField componentsField;
  MultiSelectField affectsVersionsField;
  MultiSelectField fixVersionsField;
  ComboBoxField priorityField;

  /**
   * buildComponents must run first, because each step below dereferences a field that only
   * buildComponents assigns.
   */
  public IssueEditPanel() {
    buildComponents();
    initialized = true;
    markerLabel.setVisible(false);
    componentsField.setKey(componentKey);
    affectsVersionsField.setKey(FieldConstants.VERSION_KEY);
    fixVersionsField.setKey(FieldConstants.VERSION_KEY);
    // Replaces the one-cell GridLayoutManager that buildComponents gave topPanel.
    topPanel.setLayout(new BorderLayout());
    // Both names come from setName calls in buildComponents: _attachments_ on the attachment panel
    // and _links_ on the links scroll pane. linksList is bound under its scroll pane's name
    // because the list's own name is the empty string, so renaming either component changes the
    // name these bindings are made with.
    NameBinding attachment = new NameBinding(mainPanel, attachmentsPanel.getName());
    NameBinding link = new NameBinding(mainPanel, linksScroll.getName());
    // These bindings use Lifespan.FOREVER rather than a caller's lifespan, so they are not tied to
    // the lifespan passed to applyVisibility.
    BindingUtil.bind(Lifespan.FOREVER, attachmentsPanel, attachment);
    BindingUtil.bind(Lifespan.FOREVER, linksList, link);
    FieldFocusHelper.install(summaryField);
    TextComponentHelper.install(descriptionPane);
    TextComponentHelper.install(environmentArea);
    TextComponentHelper.install(commentPane);
  }

  /**
   * With vis true, every row stays and only the comment pane is attached to life. With vis false,
   * the comment and Visible To rows are taken out of the form, and nothing in this class puts them
   * back.
   */
  void applyVisibility(boolean vis, Lifespan life) {
    if (vis)
      LifespanHelper.attach(life, commentPane);
    else {
      // Drop the comment and "Visible To" rows, each together with the gap row above it
      LayoutManager layout = mainPanel.getLayout();
      // Rows are removed only while the panel still uses a FormLayout; with any other layout, the
      // false case does nothing.
      if (layout instanceof FormLayout) {
        FormLayout form = (FormLayout) layout;
        CellConstraints constraints = form.getConstraints(commentScroll);
        // Skips this pair when the layout reports no constraints for the comment scroll pane.
        if (constraints != null) {
          // The components leave before their rows do, because FormLayout.removeRow rejects a row
          // that still holds a component.
          mainPanel.remove(commentScroll);
          mainPanel.remove(addCommentLabel);
          // gridY goes before gridY - 1 so the first removal cannot shift the second index. For
          // example, with the comment at row 33, row 33 is removed and then row 32.
          form.removeRow(constraints.gridY);
          form.removeRow(constraints.gridY - 1);
        }
        // Constraints are read again after the shift. Visible To starts at row 35 and moves up to
        // 33 once rows 32 and 33 are gone, so rows 33 and 32 are removed a second time. If the
        // comment pair was skipped, rows 35 and 34 go instead.
        constraints = form.getConstraints(visibleToField);
        if (constraints != null) {
          mainPanel.remove(visibleToField);
          mainPanel.remove(visibleToLabel);
          form.removeRow(constraints.gridY);
          form.removeRow(constraints.gridY - 1);
        }
      }
    }
  }

  public JPanel getPanel() {
    return mainPanel;
  }

  /**
   * Must run at the start of buildComponents, which adds these three scroll panes and calls
   * dueDateField.setColumns, both of which need the objects to exist already.
   */
  private void createScrollPanes() {
    descriptionScroll = createSizedComponent(30, 15);
    commentScroll = createSizedComponent(30, 5);
    environmentScroll = createSizedComponent(30, 3);
    dueDateField = new DateField(FieldMetadata.DEFAULT);
  }

  /**
   * The result is stored in fields typed JScrollPane, so ResizableTextArea is a scroll pane. Its
   * preferred size comes from BindingUtil.computeSize for w and h, and the three callers differ
   * only in h: 15 for description, 5 for comment and 3 for environment.
   */
  private static ResizableTextArea createSizedComponent(int w, int h) {
    ResizableTextArea area = new ResizableTextArea();
    Dimension area_s = BindingUtil.computeSize(area, w, h);
    area.setPreferredSize(area_s);
    BindingUtil.setup(area);
    area.setResizable(true);
    return area;
  }

  /**
   * Creates each widget, assigns it to its field and places it with CellConstraints(column, row,
   * columnSpan, rowSpan, hAlign, vAlign, insets). Label-to-field links are made at the end, once
   * every target exists.
   */
  private void buildComponents() {
    createScrollPanes();
    JPanel panel = new JPanel();
    mainPanel = panel;
    // The columns run: label, 4dlu gap, growing field, 18dlu gap, label, 4dlu gap, growing field.
    // Odd rows hold content and even rows are gaps: 0dlu after row 1, 18dlu after rows 5 and 23,
    // and 4dlu elsewhere. The description row 27 and the comment row 33 share extra height, each
    // with grow weight 3.
    FormLayout formLayout1 =
      new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow,left:18dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow",
                     "center:d:noGrow,top:0dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:18dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:18dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):grow(3.0),top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow(3.0),top:4dlu:noGrow,center:max(d;4px):noGrow");
    // Rows 7 to 19, from Project down to Estimate, share one height, which is the tallest of the
    // group. Field columns 3 and 7 share one width, so both halves of the form match.
    formLayout1.setRowGroups(new int[][]{{7, 9, 11, 13, 15, 17, 19}});
    formLayout1.setColumnGroups(new int[][]{{3, 7}});
    panel.setLayout(formLayout1);
    panel.setVisible(true);
    panel.setOpaque(false);
    JScrollPane environmentScrollPane = environmentScroll;
    // A span of 5 starting at column 3 reaches column 7, so wide inputs cover both halves of the
    // form while their labels stay in column 1.
    panel.add(environmentScrollPane, new CellConstraints(3, 25, 5, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    JTextArea environmentText = new JTextArea();
    environmentArea = environmentText;
    environmentText.setLineWrap(true);
    environmentText.setWrapStyleWord(true);
    environmentText.setRows(2);
    environmentText.setMinimumSize(new Dimension(-1, -1));
    environmentText.setColumns(15);
    environmentScrollPane.setViewportView(environmentText);
    JScrollPane descriptionScrollPane = descriptionScroll;
    panel.add(descriptionScrollPane, new CellConstraints(3, 27, 5, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    JTextPane descriptionText = new JTextPane();
    descriptionPane = descriptionText;
    descriptionText.setEditable(true);
    descriptionText.setMinimumSize(new Dimension(-1, -1));
    descriptionScrollPane.setViewportView(descriptionText);
    JScrollPane commentScrollPane = commentScroll;
    panel.add(commentScrollPane, new CellConstraints(3, 33, 5, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    JTextPane commentText = new JTextPane();
    commentPane = commentText;
    commentText.setMinimumSize(new Dimension(100, 15));
    commentScrollPane.setViewportView(commentText);
    JLabel summaryLabel = new JLabel();
    summaryLabel.setText("Summary:");
    summaryLabel.setDisplayedMnemonic('S');
    SupportCode.setDisplayedMnemonicIndex(summaryLabel, 0);
    panel.add(summaryLabel, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JLabel environmentLabel = new JLabel();
    environmentLabel.setText("Environment:");
    environmentLabel.setDisplayedMnemonic('E');
    SupportCode.setDisplayedMnemonicIndex(environmentLabel, 0);
    // Of the components placed here, only this label and the row-23 marker get names beginning
    // with _row_before_.
    environmentLabel.setName("_row_before_long_custom_fields");
    panel.add(environmentLabel, new CellConstraints(1, 25, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
    JLabel descriptionLabel = new JLabel();
    descriptionLabel.setText("Description:");
    descriptionLabel.setDisplayedMnemonic('D');
    SupportCode.setDisplayedMnemonicIndex(descriptionLabel, 0);
    descriptionLabel.setName("");
    panel.add(descriptionLabel, new CellConstraints(1, 27, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
    JLabel commentLabel = new JLabel();
    addCommentLabel = commentLabel;
    commentLabel.setText("Add Comment:");
    commentLabel.setDisplayedMnemonic('M');
    // Index 6 in "Add Comment:" is the lowercase m of Comment, so that is the character underlined
    // for M. Affects Versions (8, the V), Issue Type (6, the T), Priority (2, the i) and Due Date
    // (1, the u) follow the same rule.
    SupportCode.setDisplayedMnemonicIndex(commentLabel, 6);
    commentLabel.setToolTipText("An optional comment describing this update");
    panel.add(commentLabel, new CellConstraints(1, 33, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
    JLabel componentsLabel = new JLabel();
    componentsLabel.setText("Components:");
    componentsLabel.setDisplayedMnemonic('C');
    SupportCode.setDisplayedMnemonicIndex(componentsLabel, 0);
    panel.add(componentsLabel, new CellConstraints(5, 7, 1, 1, CellConstraints.FILL, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
    MultiSelectField components = new MultiSelectField();
    componentsField = components;
    components.setMultiline(true);
    components.setVisibleRowCount(3);
    components.setOpaque(false);
    // Spans rows 7 to 9, covering the Project row, the gap and the Issue Type row, so a three-line
    // list sits beside two single-line fields. Affects Versions and Fix Versions repeat this
    // layout from rows 11 and 15.
    panel.add(components, new CellConstraints(7, 7, 1, 3, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JLabel affectsVersionsLabel = new JLabel();
    affectsVersionsLabel.setText("Affects Versions:");
    affectsVersionsLabel.setDisplayedMnemonic('V');
    SupportCode.setDisplayedMnemonicIndex(affectsVersionsLabel, 8);
    panel.add(affectsVersionsLabel, new CellConstraints(5, 11, 1, 1, CellConstraints.FILL, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
    MultiSelectField affectsVersions = new MultiSelectField();
    affectsVersionsField = affectsVersions;
    affectsVersions.setMultiline(true);
    affectsVersions.setVisibleRowCount(3);
    affectsVersions.setOpaque(false);
    panel.add(affectsVersions, new CellConstraints(7, 11, 1, 3, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JLabel projectLabel = new JLabel();
    projectLabel.setText("Project:");
    projectLabel.setDisplayedMnemonic('P');
    SupportCode.setDisplayedMnemonicIndex(projectLabel, 0);
    panel.add(projectLabel, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    ComboBoxField project = new ComboBoxField();
    projectField = project;
    project.setColumns(5);
    panel.add(project, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    JLabel issueTypeLabel = new JLabel();
    issueTypeLabel.setText("Issue Type:");
    issueTypeLabel.setDisplayedMnemonic('T');
    SupportCode.setDisplayedMnemonicIndex(issueTypeLabel, 6);
    panel.add(issueTypeLabel, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    ComboBoxField issueType = new ComboBoxField();
    issueTypeSelector = issueType;
    issueType.setColumns(5);
    panel.add(issueType, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    JLabel reporterLabel = new JLabel();
    reporterLabel.setText("Reporter:");
    reporterLabel.setDisplayedMnemonic('R');
    SupportCode.setDisplayedMnemonicIndex(reporterLabel, 0);
    panel.add(reporterLabel, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JLabel assignToLabel = new JLabel();
    assignToLabel.setText("Assign To:");
    assignToLabel.setDisplayedMnemonic('A');
    SupportCode.setDisplayedMnemonicIndex(assignToLabel, 0);
    panel.add(assignToLabel, new CellConstraints(1, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JLabel priorityLabel = new JLabel();
    priorityLabel.setText("Priority:");
    priorityLabel.setDisplayedMnemonic('I');
    SupportCode.setDisplayedMnemonicIndex(priorityLabel, 2);
    panel.add(priorityLabel, new CellConstraints(1, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    ComboBoxField priority = new ComboBoxField();
    priorityField = priority;
    priority.setColumns(5);
    panel.add(priority, new CellConstraints(3, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    JLabel dueDateLabel = new JLabel();
    dueDateLabel.setText("Due Date:");
    dueDateLabel.setDisplayedMnemonic('U');
    SupportCode.setDisplayedMnemonicIndex(dueDateLabel, 1);
    dueDateLabel.setName("");
    panel.add(dueDateLabel, new CellConstraints(1, 17, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    DateField dueDate = dueDateField;
    dueDate.setColumns(5);
    panel.add(dueDate, new CellConstraints(3, 17, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    JLabel fixVersionsLabel = new JLabel();
    fixVersionsLabel.setText("Fix Versions:");
    fixVersionsLabel.setDisplayedMnemonic('F');
    SupportCode.setDisplayedMnemonicIndex(fixVersionsLabel, 0);
    panel.add(fixVersionsLabel, new CellConstraints(5, 15, 1, 1, CellConstraints.FILL, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
    MultiSelectField fixVersions = new MultiSelectField();
    fixVersionsField = fixVersions;
    fixVersions.setMultiline(true);
    fixVersions.setVisibleRowCount(3);
    fixVersions.setOpaque(false);
    panel.add(fixVersions, new CellConstraints(7, 15, 1, 3, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JPanel top = new JPanel();
    topPanel = top;
    // A one-cell grid with no gaps. It only lasts until the constructor replaces it with a
    // BorderLayout.
    top.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    top.setOpaque(false);
    panel.add(top, new CellConstraints(1, 1, 7, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    ReporterSelector reporter = new ReporterSelector();
    reporterField = reporter;
    reporter.setColumns(5);
    panel.add(reporter, new CellConstraints(3, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
    JPanel parentRow = new JPanel();
    parentPanel = parentRow;
    // Same seven-column spec as the main form, but with a single fixed 20px row.
    parentRow.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow,left:18dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:20px:noGrow"));
    parentRow.setOpaque(false);
    panel.add(parentRow, new CellConstraints(1, 3, 7, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JLabel parentCaption = new JLabel();
    parentLabel = parentCaption;
    parentCaption.setText("Parent:");
    parentRow.add(parentCaption, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JTextField parent = new JTextField();
    parentField = parent;
    // Read-only and transparent, with empty text, so the field displays a value but the user
    // cannot type in it.
    parent.setEditable(false);
    parent.setText("");
    parent.setOpaque(false);
    parent.setColumns(50);
    // Spans columns 3 to 7 inside the parent strip, matching how Summary spans the main form.
    parentRow.add(parent, new CellConstraints(3, 1, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JLabel securityCaption = new JLabel();
    securityLevelLabel = securityCaption;
    securityCaption.setText("Security Level:");
    panel.add(securityCaption, new CellConstraints(1, 21, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    ComboBoxField securityLevel = new ComboBoxField();
    securityLevelField = securityLevel;
    securityLevel.setColumns(5);
    panel.add(securityLevel, new CellConstraints(3, 21, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    JLabel marker = new JLabel();
    markerLabel = marker;
    marker.setText("special_marker");
    marker.setName("_row_before_custom_fields");
    // Added here as visible; the constructor hides it right after buildComponents returns.
    marker.setVisible(true);
    // Row 23 is the last content row before the 18dlu gap that separates the Environment row.
    panel.add(marker, new CellConstraints(1, 23, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JTextField summary = new JTextField();
    summaryField = summary;
    summary.setColumns(35);
    panel.add(summary, new CellConstraints(3, 5, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    ComboBoxField visibleTo = new ComboBoxField();
    visibleToField = visibleTo;
    visibleTo.setColumns(15);
    // LEFT alignment keeps the 15-column combo at its preferred width rather than stretching it
    // across columns 3 to 7.
    panel.add(visibleTo, new CellConstraints(3, 35, 5, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JLabel visibleToCaption = new JLabel();
    visibleToLabel = visibleToCaption;
    visibleToCaption.setText("Visible To:");
    panel.add(visibleToCaption, new CellConstraints(1, 35, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JTextField estimate = new JTextField();
    estimateField = estimate;
    estimate.setColumns(5);
    panel.add(estimate, new CellConstraints(3, 19, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JLabel estimateLabel = new JLabel();
    estimateLabel.setText("Estimate:");
    estimateLabel.setDisplayedMnemonic('E');
    SupportCode.setDisplayedMnemonicIndex(estimateLabel, 0);
    panel.add(estimateLabel, new CellConstraints(1, 19, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JLabel attachmentsCaption = new JLabel();
    attachmentsLabel = attachmentsCaption;
    attachmentsCaption.setText("Attachments:");
    panel.add(attachmentsCaption, new CellConstraints(1, 29, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
    AttachmentListPanel attachments = new AttachmentListPanel();
    attachmentsPanel = attachments;
    attachments.setName("_attachments_");
    // Fills columns 3 to 7 of row 29, and its name _attachments_ is the one the constructor's
    // NameBinding uses.
    panel.add(attachments, new CellConstraints(3, 29, 5, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    JLabel linksCaption = new JLabel();
    linksLabel = linksCaption;
    linksCaption.setText("Links:");
    linksCaption.setName("");
    panel.add(linksCaption, new CellConstraints(1, 31, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
    // Unlike the other scroll panes, this one is a plain JScrollPane rather than a
    // ResizableTextArea.
    JScrollPane linksScrollPane = new JScrollPane();
    linksScroll = linksScrollPane;
    linksScrollPane.setName("_links_");
    panel.add(linksScrollPane, new CellConstraints(3, 31, 5, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    LinkListPanel links = new LinkListPanel();
    linksList = links;
    // The list itself gets an empty name; the constructor binds it using the scroll pane's name
    // instead.
    links.setName("");
    linksScrollPane.setViewportView(links);
    AssigneeSelector assignee = new AssigneeSelector();
    assigneeField = assignee;
    panel.add(assignee, new CellConstraints(3, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    // The label links are made only after every target exists. Security caption and "Visible To"
    // differ: visibleToLabel gets no link, and securityCaption gets one without a mnemonic.
    summaryLabel.setLabelFor(summary);
    // setLabelFor pairs each label's displayed mnemonic with its field, so pressing that mnemonic
    // moves focus to the field.
    environmentLabel.setLabelFor(environmentText);
    descriptionLabel.setLabelFor(descriptionText);
    commentLabel.setLabelFor(commentText);
    componentsLabel.setLabelFor(components);
    affectsVersionsLabel.setLabelFor(affectsVersions);
    projectLabel.setLabelFor(project);
    issueTypeLabel.setLabelFor(issueType);
    reporterLabel.setLabelFor(reporter);
    priorityLabel.setLabelFor(priority);
    dueDateLabel.setLabelFor(dueDate);
    fixVersionsLabel.setLabelFor(fixVersions);
    securityCaption.setLabelFor(securityLevel);
    estimateLabel.setLabelFor(estimate);
    assignToLabel.setLabelFor(assignee);
  }

  public JComponent getComponent() {
    return mainPanel;
  }
}
