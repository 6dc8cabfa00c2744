/*
 * An action labelled "View" plus the issue key that, when performed, asks the QueryOpener from the
 * action context to open a query for that single key on the given connection, at a place named
 * after the key.
 */
package jira.client;

class IssueLinkAction extends BaseAction {
  private final String issueKey;
  private final ConnectionRef target;
  final IssueKeyLinker linker;

  public IssueLinkAction(IssueKeyLinker linker, ConnectionRef target, String issueKey) {
    super("View " + issueKey);
    this.linker = linker;
    this.issueKey = issueKey;
    this.target = target;
  }

  protected void onAttach(UpdateContext actionContext) {
  }

  protected void performAction(ActionContext context) {
    IssueKeyQuery query = new IssueKeyQuery(new String[] {issueKey}, target);
    QueryPlace where = QueryPlace.create(issueKey, target);
    ((QueryOpener) context.getSourceObject(QueryOpener.ROLE)).open(query, where, true);
  }
}
