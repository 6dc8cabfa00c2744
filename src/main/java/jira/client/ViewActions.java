/*
 * Adds two actions to the registry: ADD_FIELDS as it stands, and EDIT_FIELDS as an anonymous
 * action that is enabled only when the context offers an IssueSource connection, a dialog manager
 * and a database, and that runs ConfigureFieldsAction as a foreground database read when
 * performed.
 */
package jira.client;

import com.almworks.items.api.DBPriority;
import com.almworks.items.api.Database;

/**
 * Registers the issue view actions (field choice) under their ids: editing the shown fields runs
 * ConfigureFieldsAction for the connection of the place.
 */
public class ViewActions {
  private ViewActions() {
  }

  public static void register(ActionRegistry hub) {
    hub.register(FieldActions.ADD_FIELDS.getId(), FieldActions.ADD_FIELDS);
    hub.register(FieldActions.EDIT_FIELDS.getId(), new BaseAction("Configure Custom Fields") {
      protected void customUpdate(UpdateContext context) {
        // These checks cover what doPerform relies on, namely its cast to IssueSource and its call
        // on the database.
        CantPerform.requireCast(IssueSource.class, context.getSourceObject(ContextConnections.ROLE));
        CantPerform.checkNotNull(context.getSourceObject(DialogManager.ROLE));
        CantPerform.checkNotNull(context.getSourceObject(Database.ROLE));
      }

      protected void doPerform(ActionContext context) {
        IssueSource source = (IssueSource) context.getSourceObject(ContextConnections.ROLE);
        Database database = (Database) context.getSourceObject(Database.ROLE);
        database.read(DBPriority.FOREGROUND, new ConfigureFieldsAction(source,
          (CommitHost) context.getSourceObject(CommitHost.ROLE), (DialogManager) context.getSourceObject(DialogManager.ROLE)));
      }
    });
  }
}
