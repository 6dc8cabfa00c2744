/*
 * Issue edit feature whose flags pick one of three flows: editing an existing item (false, false),
 * a new sub-task under the context connection (true, false), and a new sub-task prepared from a
 * loaded item (true, true). openEditor checks the preconditions of the chosen flow and builds its
 * dialog. prepareEditorItem builds the EditPreparation and stores an IssueEditorFactory under
 * editorKey, and saveEditor and createEditorComponent read it back. The static helpers for
 * dialogs, item attributes, edit locks and initial values are also called by ExistingIssueEditor
 * and MergeEditor.
 */
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.integers.WritableLongList;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.ItemReference;
import com.almworks.items.util.SyncAttributes;

import java.awt.Dimension;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

public class IssueEditorMode implements EditFeature {
  /**
   * Holds the source item id in the copy-from-parent flow; getSubtaskMode reads it and
   * copySubtaskMode moves it between models.
   */
  private static final TypedKey subtaskModeKey = TypedKey.create("issueSubtaskMode");

  /**
   * Passed together with actionLabels to every dialog through applyDialogDefaults.
   */
  private static final List attachmentActions = Collections15.unmodifiableListCopy(
    "Jira.Attachments.Editor.AttachFiles",
    "Jira.Attachments.Editor.AttachScreenShot",
    "Jira.Attachments.Editor.AttachText",
    "",
    "Jira.Link.Editor.AddLinks");

  private static final Map actionLabels = ActionLabels.DEFAULT;

  public static final EditFeature existingIssueMode = new IssueEditorMode(false, false);
  public static final EditFeature newSubTaskMode = new IssueEditorMode(true, false);
  public static final EditFeature copyParentSubTaskMode = new IssueEditorMode(true, true);
  public static final EditFeature newIssueMode = new ExistingIssueEditor();

  public static final HelpTopic helpTopic = IssueHelp.TOPIC;

  /**
   * Shared size of the sub-task, edit and new-issue dialogs built here.
   */
  private static final Dimension editorSize = new Dimension(800, 750);

  /**
   * subtaskFields goes with createIssueValues, while parentFields goes with initial values read
   * from a loaded item.
   */
  private static final ElementFilter subtaskFields = ElementFilter.inCollection(IssueAttributes.PROJECT, IssueAttributes.ISSUE_TYPE);
  private static final ElementFilter parentFields = ElementFilter.inCollection(IssueAttributes.ISSUE_TYPE);

  /**
   * Per-instance key, so each of the three mode instances stores and finds its own factory.
   */
  private final TypedKey editorKey = TypedKey.create("issueEditor");
  private final boolean subTask;
  private final boolean copyFromParent;

  /**
   * Initializer for new items, used by both sub-task flows here and by ExistingIssueEditor.
   */
  static final ItemInitializer initialAttributes = new NewIssueAttributes();

  private IssueEditorMode(boolean subTask, boolean copyFromParent) {
    this.subTask = subTask;
    this.copyFromParent = copyFromParent;
  }

  public void saveEditor(DBReader reader, EditModel attrs, EditLifecycle lifecycle) {
    IssueEditorFactory edt = (IssueEditorFactory) attrs.getValue(editorKey);
    if (edt != null) edt.loadValues(LocalVersions.fromReader(reader), attrs, lifecycle);
  }

  public EditDescriptor openEditor(ActionContext context, UpdateRequest uiConfig) {
    if (subTask) {
      if (copyFromParent) {
        uiConfig.watchRole(LoadedItem.ROLE);
        final LoadedItem parent = findItemRef(context);
        final Connection parentIssue = Connections.of(parent);
        CannotPerformException.ensure(parentIssue.isUsable());
        // The loaded item must have an issue type that is an IssueTypeKey and passes
        // matchesSubtask(type, false); otherwise the action cannot be performed.
        final ItemKey connection = parent.getModelValue(IssueKeys.issueType(context));
        if (connection == null || !IssueTypes.matchesSubtask(CannotPerformException.ensureCast(IssueTypeKey.class, connection), false)) throw new CannotPerformException();
        final ItemKey artifactConnection = parent.getModelValue(IssueKeys.project(context));
        verifyParentLink(artifactConnection, parentIssue);
        return createSubTaskDialog(this, parent);
      } else {
        uiConfig.watchRole(ContextItem.ROLE);
        final Connection parent = findIssue(context);
        CannotPerformException.ensure(parent.isUsable());
        return createNewIssueDialog(parent);
      }
    } else {
      uiConfig.watchRole(LoadedItem.ROLE);
      final LoadedItem actualItem = findItemRef(context);
      checkSubTaskUnlinked(context, actualItem);
      return createEditDialog(actualItem);
    }
  }

  // Requires at least one issue-type item with this project in the connection
  private static void verifyParentLink(ItemKey artifactConnection, Connection parent) {
    // A missing project key, or one with item id 0 or below, skips the check entirely; for
    // example, project item 42 runs the query.
    long parentArtifact = artifactConnection == null ? 0 : artifactConnection.getItem();
    if(parentArtifact > 0) {
      MutableItemValues fields = new MutableItemValues();
      fields.putValues(IssueAttributes.PROJECT, LongArray.singleton(parentArtifact));
      fields.putValues(SyncAttributes.CONNECTION, LongArray.singleton(parent.getConnectionItem()));
      // The query matches ISSUE_TYPE items whose PROJECT is the project item and whose CONNECTION
      // is this connection's item; finding none rejects the action.
      CannotPerformException.ensure(QueryTests.DEFAULT.hasAny(parent.getProvider().getItemQueries().ofType(ItemTypes.ISSUE_TYPE).matching(fields)));
    }
  }

  private static DefaultEditDescriptor createSubTaskDialog(EditFeature mode, LoadedItem targetItem) {
    final DefaultEditDescriptor dialog = DefaultEditDescriptor.create("new.", IssueTitles
      .forItem(targetItem, "New Sub-Task"), editorSize);
    // Only this dialog gets an edit key: the pair of the mode and the loaded item's id.
    dialog.setEditKey(DateRange.create(mode, targetItem.getItem()));
    dialog.setDescriptions(Terms.expand("New Sub-Task - $(app.term.Deskzilla)"), Terms
      .expand("New sub-task was saved in the local database."),
      "Save new issue in the local database without uploading to server",
      "Save new issue and upload it to server");
    applyDialogDefaults(dialog);
    return dialog;
  }

  private DefaultEditDescriptor createEditDialog(LoadedItem actualItem) {
    DefaultEditDescriptor dialog;
    dialog = DefaultEditDescriptor.create("edit.", IssueTitles.forItem(actualItem, "Edit"), editorSize);
    dialog.setActionScope("ArtifactEditor");
    dialog
      .setDescriptions(Terms
        .expand("Edit $(app.term.Artifact) - $(app.term.Deskzilla)"), Terms
        .expand("Updated $(app.term.artifact) was saved in the local database."),
        "Save updated issue in the local database without uploading to server",
        "Save updated issue and upload it to server");
    applyDialogDefaults(dialog);
    return dialog;
  }

  /**
   * Public so that ExistingIssueEditor can open the same dialog; the connection is bound to the
   * dialog.
   */
  public static DefaultEditDescriptor createNewIssueDialog(Connection parent) {
    final DefaultEditDescriptor dialog;
    dialog = DefaultEditDescriptor.create("new.", Terms
      .expand("New $(app.term.Artifact)"), editorSize);
    dialog.setActionScope("NewArtifact");
    dialog.setConnection(parent);
    dialog
      .setDescriptions(Terms
        .expand("New $(app.term.Artifact) - $(app.term.Deskzilla)"), Terms
        .expand("New $(app.term.artifact) was saved in the local database."),
        "Save new issue in the local database without uploading to server",
        "Save new issue and upload it to server");
    applyDialogDefaults(dialog);
    return dialog;
  }

  /**
   * Shared finishing step for all three dialog builders; each builder calls it after setting its
   * own descriptions.
   */
  private static void applyDialogDefaults(DefaultEditDescriptor dialog) {
    dialog.setWindowMode(EditDescriptor.WINDOW_MODE);
    dialog.setToolbarActions(new String[] { "" });
    dialog.setExtraActions(attachmentActions, actionLabels);
    dialog.setTitleUpdater(IssueTitles.UPDATER);
  }

  /**
   * Rejects the item when EditControl already holds an edit lock for it, or when its connection is
   * not usable. MergeEditor applies the same check before a merge.
   */
  public static void checkSubTaskUnlinked(ActionContext context, LoadedItem actualItem) {
    long actualArtifact = actualItem.getItem();
    if (((EditControl) context.getSourceObject(EditControl.ROLE)).findEditLock(actualArtifact) != null) throw new CannotPerformException();

    CannotPerformException.ensure(Connections.of(actualItem).isUsable());
  }

  public EditPreparation prepareEditorItem(ActionContext context, WritableLongList attachItems) {
    EditPreparation attributesToSave;
    final InitialValues values;
    if(subTask) {
      attributesToSave = EditPreparation.create(initialAttributes);

      final Connection parentIssue;
      if(copyFromParent) {
        final LoadedItem parent = findItemRef(context);
        // The loaded item's id is kept in the model so that getSubtaskMode can return it for the
        // new item.
        attributesToSave.putValue(subtaskModeKey, parent.getItem());
        parentIssue = Connections.of(parent);
        // Initial values refer to the PROJECT attribute of the loaded item through a fixed item
        // reference, filtered with parentFields.
        values = new InitialValues(new ItemReference.GetItem(new FixedItemReference(parent.getItem()), IssueAttributes.PROJECT),
          ProjectAttributes.DEFAULT_VALUES, parentFields);
      } else {
        parentIssue = findIssue(context);
        values = createIssueValues(parentIssue);
      }

      // Both sub-task flows store the connection, which NewIssueAttributes needs when it creates
      // the item.
      EditConnection.store(attributesToSave, parentIssue);
    } else {
      final LoadedItem targetArtifact = findItemRef(context);
      // Editing an existing item needs no initial values; the preparation targets that item
      // instead.
      attributesToSave = createItemAttributes(attachItems, targetArtifact);
      values = null;
    }

    // The first argument is copyFromParent in the sub-task flows and null when editing, and the
    // second is true only when editing. copyParentSubTaskMode gives (true, false, values),
    // newSubTaskMode gives (false, false, values), and existingIssueMode gives (null, true, null).
    IssueEditorFactory editor = IssueEditorFactory.create(subTask ? copyFromParent : null, !subTask, values);
    attributesToSave.putValue(editorKey, editor);
    return attributesToSave;
  }

  /**
   * Initial values drawn from the connection's reference with IssueAttributes defaults, filtered
   * by subtaskFields.
   */
  public static InitialValues createIssueValues(Connection parentIssue) {
    return new InitialValues(parentIssue.getConnectionRef(), IssueAttributes.DEFAULT_VALUES,
      subtaskFields);
  }

  /**
   * Builds a preparation for just this item and also appends its id to the caller's list.
   * MergeEditor appends further ids to that same list afterwards.
   */
  public static EditPreparation createItemAttributes(WritableLongList attachItems, LoadedItem targetArtifact) {
    EditPreparation attributesToSave;
    attributesToSave = EditPreparation.forItems(LongArray.create(targetArtifact.getItem()));
    attachItems.add(targetArtifact.getItem());
    EditConnection.store(attributesToSave, Connections.of(targetArtifact));
    return attributesToSave;
  }

  private Connection findIssue(ActionContext context) {
    // Fails unless the context connection is a Connection.
    return CannotPerformException.ensureCast(Connection.class,
      ContextConnections.find(context));
  }

  private LoadedItem findItemRef(ActionContext context) {
    final LoadedItem targetArtifact = (LoadedItem) context.getSourceObject(LoadedItem.ROLE);
    // Read-only items are rejected before any flow goes on.
    CannotPerformException.ensure(!targetArtifact.getMetaInfo().isReadOnly());
    return targetArtifact;
  }

  public JComponent createEditorComponent(Lifespan lifespan, EditModel attrs, UiConfiguration ui) {
    IssueEditorFactory edt = (IssueEditorFactory) attrs.getValue(editorKey);
    return edt != null ? edt.createComponent(lifespan, attrs, ui) : null;
  }

  /**
   * Valid only for new items, which the assert checks; returns the stored source item id, or 0
   * when none was stored.
   */
  public static long getSubtaskMode(EditModelState attrs) {
    DebugLog.assertTrue(attrs.isNewItem());
    return Util.NN((Long) attrs.getValue(subtaskModeKey), 0L);
  }

  public static void copySubtaskMode(EditModel source, EditModel target) {
    // Copies whatever is stored, including null, so a missing mode stays missing in the target.
    target.putValue(subtaskModeKey, source.getValue(subtaskModeKey));
  }
}
