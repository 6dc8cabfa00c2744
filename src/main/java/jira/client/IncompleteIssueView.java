/*
 * Item view for issues whose download is incomplete, offering a fixed, reduced action list, a
 * toolbar and an edit toolbar, plus bulk actions over other items. canPerform and executeAction
 * both rely on collectEditableIssues, which accepts target items only if they all share the
 * selection's connection and none of them is itself selected. View services and workflow actions
 * come from the JiraProvider passed in at creation, so that provider must already hold its schema
 * and field registry when this view is built.
 */
package jira.client;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

/**
 * Displays issues that are not fully downloaded. Offers a reduced set of actions.
 */
class IncompleteIssueView extends BaseItemView {
  /**
   * Built once at class load, so every getDefaultActions call returns the same unmodifiable list.
   */
  private static final List DEFAULT_ACTIONS = Collections.unmodifiableList(createDefaultActions());
  private static final List toolbarActions = Collections15.unmodifiableListCopy(new ViewElement[]{IssueFields.FREEZE_ALL, IssueFields.FREEZE_SCREENSHOTS, IssueFields.DETAILS_ELEMENT, IssueFields.LINKS_ELEMENT});

  private final SettingsNode settings;
  private final UiContext context;
  private final JiraProvider provider;

  private IncompleteIssueView(SettingsNode settings, UiContext context, JiraProvider provider) {
    super(provider.getSchema());
    this.settings = settings;
    this.context = context;
    this.provider = provider;
  }

  public static IncompleteIssueView create(SettingsNode settings, UiContext context, JiraProvider provider) {
    return new IncompleteIssueView(settings, context, provider);
  }

  protected ItemViewComponent createView(SettingsNode settings) {
    // ViewServices is looked up in the provider's component container on each call and is not
    // cached here.
    return new IssueViewComponent(settings, context, getSchema(), (ViewServices) provider.getValue(ViewServices.ROLE));
  }

  public List getIssueTypes() {
    // Snapshot copy of the provider's current workflow actions; actions added later do not appear
    // in the returned list.
    List list = Collections15.arrayList();
    list.addAll(provider.getFieldRegistry().getWorkflowActions().getActions());
    return Collections.unmodifiableList(list);
  }

  public List getDefaultActions() {
    return DEFAULT_ACTIONS;
  }

  protected List getToolbarActions() {
    return toolbarActions;
  }

  /**
   * The item's own key is the primary selection and the selection list is treated as the target
   * items; an item without a key cannot be acted on.
   */
  public boolean canPerform(ActionHost host, ItemWrapper item, List selection) {
    final String key = IssueFields.getIssueKey(item);
    if (key == null)
      return false;
    return collectEditableIssues(Util.castNullable(JiraConnection.class, item.getConnection()),
      Collections.singletonList(key), selection) != null;
  }

  /**
   * Returns null to mean the action is not allowed: a null connection, an empty primary list, a
   * target that is not loaded, a target from another connection, or a target that is itself
   * selected. An empty target list yields an empty, non-null list, which counts as allowed.
   */
  private List collectEditableIssues(JiraConnection expectedConnection, List primarySelection, List areas) {
    if (expectedConnection == null || primarySelection.isEmpty())
      return null;
    List editableArtifacts = Collections15.arrayList();
    for (Iterator ii = areas.iterator(); ii.hasNext(); ) {
      ItemWrapper area = (ItemWrapper) ii.next();
      LoadedItemWrapper presentation = Util.castNullable(LoadedItemWrapper.class, area);
      if (presentation == null)
        return null;
      JiraConnection connection = presentation.getConnection();
      // Connections are compared by identity, so an equal but distinct connection object is
      // rejected.
      if (connection != expectedConnection)
        return null;
      final String key = IssueFields.getIssueKey(area);
      // Example: with primary ["K-1"] and targets K-2 then K-1, the method returns null as soon as
      // it reaches K-1.
      if (key != null && primarySelection.contains(key))
        // cannot perform actions on the selected item
        return null;
      editableArtifacts.add(presentation);
    }
    return editableArtifacts;
  }

  public void executeAction(List selection, List areas, ActionHost host) {
    List issueKeys = new ArrayList();
    // Items without a key contribute null entries, which are passed on unchanged.
    for (Iterator ii = selection.iterator(); ii.hasNext();) {
      ItemWrapper area = (ItemWrapper) ii.next();
      issueKeys.add(IssueFields.getIssueKey(area));
    }
    // The first selected item supplies the connection, so the selection must be non-empty; the
    // connections of the other selected items are not checked here.
    JiraConnection connection = Util.castNullable(JiraConnection.class, ((ItemWrapper)selection.get(0)).getConnection());
    List presentations = collectEditableIssues(connection, issueKeys, areas);
    // presentations is null when collectEditableIssues refuses these lists, and in that case it is
    // passed to Checks.notNull rather than handled here.
    BulkAction action = BulkActions.create(connection, (List) Checks.notNull(presentations), issueKeys);
    ActionRunner.run(host, action, ActionWindows.createWindow(host, action));
  }

  public void showDialog(ActionHost host, ItemWrapper area, List selection) {
    AttachmentDrops.dropFiles(host, area, selection);
  }

  public void handleImage(ActionHost host, ItemWrapper area, Image image) {
    AttachmentDrops.dropImage(host, area, image);
  }

  public String getIncompleteMessage() {
    // The text contains a <br> tag, so it displays as intended only where HTML is interpreted.
    return "This issue is not fully downloaded.<br>What's missing: work logs, watches, votes, workflow actions, and information which comments you can edit.";
  }

  private static List createDefaultActions() {
    List actions = Collections15.arrayList();
    actions.add(new ActionId("Jira.Edit.AddComment"));
    actions.add(new ActionId("Jira.Attachments.AttachFile"));
    actions.add(new ActionId("Jira.Attachments.AttachScreenShot"));
    actions.add(new ActionId("Jira.Attachments.AttachText"));
    actions.add(new ActionId("Jira.Edit.CreateSubtask"));
    actions.add(new ActionId("Jira.Edit.AssignTo"));
    actions.add(new ActionId("Jira.Edit.AddLinks"));
    actions.add(new ActionId("Jira.Edit.LinkTwoIssues"));
    actions.add(new ActionId("Jira.Edit.ResolveAsDuplicate"));
    actions.add(new ActionId("Jira.Edit.MoveIssue"));
    actions.add(new ActionId("Jira.Edit.VoteForIssue"));
    actions.add(new ActionId("Jira.Edit.WatchIssue"));
    actions.add(new ActionId("Jira.TimeTracking.LogWork"));
    actions.add(FieldActions.ADD_FIELDS);
    actions.add(FieldActions.EDIT_FIELDS);
    actions.add(new ActionId("Jira.Edit.EditWatchers"));
    return actions;
  }

  protected ToolbarBuilder createEditToolbar(boolean forceRefresh) {
    // Fixed to true, so the offline builder is the one chosen and the online branch is not taken.
    boolean refreshToOffline = true;
    SettingsNode toolbarSettings = settings.subset("toolbar");
    ToolbarBuilder builder = refreshToOffline ? ToolbarBuilder.offline() : ToolbarBuilder.online();
    builder.add("Edit.EditArtifact");
    builder.add("Jira.Edit.AddComment");
    builder.add("Jira.Edit.EditComment");
    builder.add("Jira.Edit.ReplyToComment");
    builder.add("Jira.Attachments.AttachFile");
    builder.add("Jira.Attachments.AttachScreenShot");
    builder.add("Jira.Attachments.AttachText");
    builder.add("Jira.Edit.CreateSubtask");
    builder.add("Jira.Edit.AssignTo");
    builder.add("Jira.Edit.AddLinks");
    final WorkflowService workflow = (WorkflowService) Services.find(WorkflowService.class);
    // The service-provided workflow group is added only when a WorkflowService is registered; the
    // provider's own workflow group below is added in every case.
    if (workflow != null)
      builder.add(new WorkflowActionsGroup(toolbarSettings.subset("workflow"), workflow.getWorkflowActions()));
    builder.add(new WorkflowActionsGroup(toolbarSettings.subset("workflow"), provider.getFieldRegistry().getWorkflowActions()));
    builder.add("Jira.Edit.ResolveAsDuplicate");
    builder.add("Jira.Edit.MoveIssue");
    builder.add("Edit.Update");
    // A forced refresh leaves out the Commit and Discard entries; every other entry is added
    // regardless of the flag.
    if (!forceRefresh) {
      builder.add("Edit.Commit");
      builder.add("Edit.Discard");
    }
    builder.add("Edit.Tag");
    builder.add("Jira.Edit.VoteForIssue");
    builder.add("Jira.Edit.WatchIssue");
    builder.add("Jira.TimeTracking.LogWork");
    builder.add(FieldActions.ADD_FIELDS);
    builder.add(FieldActions.EDIT_FIELDS);
    return builder;
  }

  public static void registerActions(ActionRegistry hub) {
    IssueActions.register(hub);
  }

  public ToolbarLayout createToolbarView() {
    // Areas and freeze toggles are read from the schema given to the constructor, the same schema
    // IssueViewComponent receives.
    final ItemSchema model = getSchema();
    final LayoutArea left = model.getArea(IssueFields.LEFT_AREA);
    final LayoutArea right = model.getArea(IssueFields.RIGHT_AREA);
    final ToggleModel freezeAll = model.getToggle(IssueFields.FREEZE_ALL, FreezeAllMode.class);
    final ToggleModel freezeScreenshots = model.getToggle(IssueFields.FREEZE_SCREENSHOTS, ScreenshotFreezeMode.class);
    return new ToolbarLayout("issue", model.getId(), left, right, freezeAll, freezeScreenshots);
  }
}
