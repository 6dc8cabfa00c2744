/*
 * Attaches to an issue the workflow actions available for its project, type and identity.
 * transformWithContext first requires a project with a key, a type with an ID and an identity with
 * an ID. It then builds a workflow query item from those three and loads the actions by issue key
 * through the sync context. The built action items are written onto both the issue and the query.
 * Each action becomes a WorkflowAction item keyed by its count, project and type, named by its
 * query and linked to the field items it lists. transform and prepare do nothing.
 */
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;

public class WorkflowActionsTransformer implements IssueTransformer {
  public static final IssueTransformer INSTANCE = new WorkflowActionsTransformer();

  @Override
  public void transform(IssueData issue, Item issueItem) {
  }

  @Override
  public void prepare(ItemEvent event) {
  }

  @Override
  public void transformWithContext(SyncContext context, Item issueItem) {
    Item project = issueItem.getReference(Issue.PROJECT);
    if (project == null) {
      DebugLog.error(new Object[] {"Missing project", issueItem});
      return;
    }
    String projectKey = (String) project.getValue(Project.KEY);
    Item type = issueItem.getReference(Issue.TYPE);
    if (type == null) {
      DebugLog.error(new Object[] {"Missing type", issueItem});
      return;
    }
    Integer typeID = (Integer) type.getValue(IssueType.ID);
    Integer identityID = (Integer) issueItem.getReferencedValue(Issue.IDENTITY, Identity.ID);
    // If any of the three is missing, the method stops here before building a query item.
    if (projectKey == null || typeID == null || identityID == null) {
      DebugLog.error(new Object[] {"Missing identity", projectKey, typeID, identityID});
      return;
    }
    Item query = findOrCreateQuery(issueItem);
    if (query == null)
      return;
    String queryID = (String) issueItem.getValue(Issue.KEY);
    List<IssuePage2> actions;
    try {
      // A null list is treated as no actions, so the issue and the query both get an empty list.
      // An AuthException instead returns without touching either.
      actions = context.loadWorkflowActions(queryID);
      if (actions == null) {
        Log.debug("workflow actions are not available for " + queryID);
        actions = Collections15.emptyList();
      }
    } catch (AuthException e) {
      Log.debug("cannot download workflow for " + queryID + ": " + e);
      return;
    }
    List<Item> wActions = buildActions(project, type, actions);
    // The same list goes to the issue and to its query.
    issueItem.setValue(Issue.WORKFLOW_ACTIONS, wActions);
    query.setValue(WorkflowQuery.ACTIONS, wActions);
  }

  private static List<Item> buildActions(Item project, Item type, List<IssuePage2> actions) {
    Transaction tr = project.getTransaction();
    List<Item> wActions = Collections15.arrayList();
    for (IssuePage2 action : actions) {
      ItemBuilder profile = tr.newBuilder(WorkflowAction.DB_TYPE);
      // A builder or build that returns null drops just that one action.
      if (profile == null)
        continue;
      profile.set(WorkflowAction.ID, action.getCount());
      profile.set(WorkflowAction.PROJECT, project);
      profile.set(WorkflowAction.TYPE, type);
      Item wAction = profile.build();
      if (wAction == null)
        continue;
      wAction.setValue(WorkflowAction.NAME, action.getQuery());
      List<Item> fields = buildActionFields(tr, action);
      wAction.setValue(WorkflowAction.FIELDS, fields);
      wActions.add(wAction);
    }
    return wActions;
  }

  private static List<Item> buildActionFields(Transaction tr, IssuePage2 action) {
    List<Item> fields = Collections15.arrayList();
    for (ActionField field : (List<ActionField>) action.getItems()) {
      Item dbField;
      IssueField jiraKey = field.getStaticKey();
      // No static key means a custom field, found by its field ID. Custom fields not found are
      // left out of the list.
      if (jiraKey == null) {
        dbField = CustomField.find(tr, field.getFieldId());
        if (dbField == null)
          continue;
        String name = Util.NN(field.getName()).trim();
        // do not save empty names
        if (name.length() > 0)
          dbField.setValue(CustomField.NAME, name);
      } else {
        // Static fields resolve through FIELD_PROXIES. A key that does not resolve is logged and
        // left out.
        dbField = tr.resolve((ItemProxy) StaticLookup.FIELD_PROXIES.get(jiraKey));
        if (dbField == null) {
          DebugLog.error(new Object[] {"Unknown static field", jiraKey});
          continue;
        }
      }
      fields.add(dbField);
    }
    return fields;
  }

  private Item findOrCreateQuery(Item issueItem) {
    Item project = issueItem.getReference(Issue.PROJECT);
    Item type = issueItem.getReference(Issue.TYPE);
    Item identity = issueItem.getReference(Issue.IDENTITY);
    // Checked again here because this method reads the three references on its own.
    if (project == null || type == null || identity == null) {
      DebugLog.error(new Object[] {"Bad source for query", issueItem, project, type, identity});
      return null;
    }
    ItemBuilder query = issueItem.getTransaction().newBuilder(WorkflowQuery.DB_TYPE);
    if (query == null)
      return null;
    query.set(WorkflowQuery.PROJECT, project);
    query.set(WorkflowQuery.TYPE, type);
    query.set(WorkflowQuery.IDENTITY, identity);
    // A builder error after the three keys are set gives null, and the caller returns without
    // loading actions.
    if (query.getError() != null)
      return null;
    return query.build();
  }
}
