package jira.client;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.StringUtil;
import org.almworks.util.Util;

/**
 * The issue toolbar's vote, watch, watchers and assignee actions on the selected issue. Each writes
 * its change as a local change, as the editor's commit does (the last received version kept beside
 * the issue, which is marked edited), for the upload to send: the vote and the current user's watch
 * (VoteToggle), the watcher set (WatchersToggle), the assignee (the field upload). Watchers and the
 * assignee are user names typed into the host's name prompt.
 */
class IssueToolbarActions extends SimpleUiAction {
  /**
   * The kind picks what perform does; register creates one instance for each kind.
   */
  private static final int VOTE = 0;
  private static final int WATCH = 1;
  private static final int WATCHERS = 2;
  private static final int ASSIGN = 3;

  private final int kind;

  private IssueToolbarActions(String name, int kind) {
    super(name);
    this.kind = kind;
    // Watching the selection role keeps enablement in step with the selected issues.
    watchRole(IssueSelection.ROLE);
  }

  public static void register(ActionRegistry hub) {
    hub.register("Jira.Edit.VoteForIssue", new IssueToolbarActions("Vote", VOTE));
    hub.register("Jira.Edit.WatchIssue", new IssueToolbarActions("Watch", WATCH));
    hub.register("Jira.Edit.EditWatchers", new IssueToolbarActions("Edit Watchers\u2026", WATCHERS));
    hub.register("Jira.Edit.AssignTo", new IssueToolbarActions("Assign To\u2026", ASSIGN));
  }

  protected void checkEnabled(UpdateContext ctx) {
    IssueSelection selection = (IssueSelection) ctx.getSourceObject(IssueSelection.ROLE);
    // Exactly one issue must be selected; none or several disable the action.
    if (selection == null || selection.getItemList().size() != 1)
      throw new CantPerform("select one issue");
    JiraConnection connection = selection.getItems().getCommonSource(JiraConnection.class);
    // The action is disabled when there is no common connection or when that connection does not
    // upload.
    if (connection == null || !connection.isUploadAllowed())
      throw new CantPerform("the connection does not upload");
  }

  protected void perform(ActionContext ctx) {
    IssueSelection selection = (IssueSelection) ctx.getSourceObject(IssueSelection.ROLE);
    JiraConnection connection = selection.getItems().getCommonSource(JiraConnection.class);
    Transaction transaction = new Transaction(connection.getDatabase(), connection.getConnectionItem());
    Item issue = transaction.item(selection.getItemList().get(0));
    // A linked set keeps the stored order and drops duplicates. The stored collection is copied
    // rather than changed in place.
    Set watchers = Collections15.linkedHashSet();
    Collection old = (Collection) issue.getValue(IssueAttributes.WATCHERS);
    if (old != null)
      watchers.addAll(old);
    String names = null;
    if (kind == WATCHERS || kind == ASSIGN) {
      Item assignee = issue.getReferenced(IssueAttributes.ASSIGNEE);
      names = RenameDialog.askName(ctx, null, null,
        kind == ASSIGN ? (assignee == null ? "" : (String) assignee.getValue(UserAttributes.USER)) : loginsOf(transaction, watchers));
      // Cancelling throws before any value is written.
      if (names == null)
        throw new CantPerform("cancelled");
    }
    // This runs for every kind, and each time it also writes the user onto the connection item.
    Item user = currentUser(connection, transaction);
    // Runs before any value below is set, so every change that follows is a local change.
    issue.markLocalChange();
    if (kind == VOTE) {
      // Toggles the vote. A withdrawn vote is stored as null, not as FALSE.
      boolean voted = !Boolean.TRUE.equals(issue.getValue(IssueAttributes.VOTED));
      int count = Util.NN((Integer) issue.getValue(IssueAttributes.VOTE_COUNT), 0);
      issue.setValue(IssueAttributes.VOTED, voted ? Boolean.TRUE : null);
      // The count never goes below 0: withdrawing a vote with no stored count gives max(0, 0 - 1)
      // = 0, and voting on 3 gives 4.
      issue.setValue(IssueAttributes.VOTE_COUNT, Math.max(0, count + (voted ? 1 : -1)));
    } else if (kind == WATCH) {
      boolean watching = !Boolean.TRUE.equals(issue.getValue(IssueAttributes.WATCHING));
      issue.setValue(IssueAttributes.WATCHING, watching ? Boolean.TRUE : null);
      // The watchers set follows the watch flag, so the two never disagree after this action.
      if (watching)
        watchers.add(user.getId());
      else
        watchers.remove(user.getId());
      issue.setValue(IssueAttributes.WATCHERS, watchers);
    } else if (kind == WATCHERS) {
      watchers.clear();
      // Comma-separated input replaces the whole set. Blank entries are skipped, so "a, ,b" gives
      // two watchers, and repeated names collapse in the set.
      String[] logins = names.split(",");
      for (int i = 0; i < logins.length; i++)
        if (logins[i].trim().length() > 0)
          watchers.add(user(transaction, logins[i]).getId());
      issue.setValue(IssueAttributes.WATCHERS, watchers);
      // The watch flag then follows whether the current user is in the new set.
      issue.setValue(IssueAttributes.WATCHING, watchers.contains(user.getId()) ? Boolean.TRUE : null);
    } else {
      // Empty or blank input clears the assignee.
      issue.setValue(IssueAttributes.ASSIGNEE, names.trim().length() == 0 ? null : user(transaction, names));
    }
  }

  /**
   * The user item of the login, created when missing: the server decides whether the user exists.
   */
  private static Item user(Transaction transaction, String login) {
    // The login is trimmed and lower-cased, so "Bob " and "bob" find the same user item.
    return transaction.findOrCreate(UserKeys.TYPE, UserKeys.LOGIN, Util.lower(login.trim()));
  }

  /**
   * The user the connection logs in as; the connection item names it for the upload (CurrentIssue).
   */
  private static Item currentUser(JiraConnection connection, Transaction transaction) {
    Item user = user(transaction, Util.NN(ConnectionConfig.getUsername(connection.getConfiguration())));
    // Rewritten on every action, so the connection item always names the user of the latest
    // action.
    transaction.item(connection.getConnectionItem()).setValue(ConnectionAttributes.USER, user.getId());
    return user;
  }

  private static String loginsOf(Transaction transaction, Collection users) {
    List logins = Collections15.arrayList();
    for (Object user : users)
      logins.add(transaction.item(((Number) user).longValue()).getValue(UserAttributes.USER));
    return StringUtil.implode(logins, ",");
  }
}
