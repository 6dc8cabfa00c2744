/*
 * Creates a new issue or sub-task by driving the server's HTML create pages. The static factories
 * pick IssueCreator or SubtaskCreator, and each subclass's loadExtra opens its form through
 * openCreateIssueForm or openSubtaskForm and then hands the filled form to recordCreated.
 * recordCreated passes a model of the form to the draft listener, submits the form, expects the
 * new issue key as the response text, and then loads the created issue back through
 * loadAfterUpload. Every page fetch and submit goes through the shared pageNavigator, which is
 * bound to this client.
 */
package jira.client;

import org.almworks.util.Log;
import org.jdom.Document;

public abstract class AbstractIssueCreator extends AbstractJiraClient {
  protected final IssueFormHandler pageNavigator;
  private final IssueLoadListener issueDraft;

  AbstractIssueCreator(AuthContext acx, AuthRequest aa, AuthException ae, IssueLoadListener issueDraft) {
    super(acx, aa, true, ae);
    this.issueDraft = issueDraft;
    // The navigator is built after the listener is stored and is given this client, so every form
    // fetch and submit in the subclasses shares one handler.
    pageNavigator = new IssueFormHandler(this);
  }

  @Override
  protected void loadContent() {
  }

  @Override
  public boolean allowsRetry() {
    return false;
  }

  public static AbstractIssueCreator forIssue(AuthException e, AuthContext c2, AuthRequest r2,
    IssueLoadListener issueLoadListener)
  {
    // The same listener serves as both the base draft and IssueCreator's draftIssue, and c2 is
    // used both as the client context and as the project reference for recordCreated.
    return new IssueCreator(c2, r2, e, issueLoadListener, issueLoadListener, c2);
  }

  public static AbstractIssueCreator forSubtask(String linkTo, int issueId, AuthException e, AuthContext c2, AuthRequest r2,
    IssueLoadListener issueLoadListener)
  {
    return new SubtaskCreator(c2, r2, e, issueLoadListener, linkTo, issueId, c2);
  }

  static Form openCreateIssueForm(IssueFormHandler nb, String workaroundPageName) {
    nb.setIssuePath("/secure/CreateIssue!default.jspa");
    Document doc = nb.fetchDocument(workaroundPageName);
    return findCreateIssueForm(doc, "createIssue");
  }

  protected final Form openSubtaskForm(IssueFormHandler nb, String workaroundPage, int parentKey) {
    nb.loadWorkaround(workaroundPage, "createSubtask");
    nb.setIssuePath("/secure/CreateSubTaskIssue!default.jspa?parentIssueId=" + parentKey);
    Document doc = nb.fetchDocument("subtask.chooseTypeOrSkip");
    // The first page either offers an issue-type choice (action CreateSubTaskIssue.jspa) or, when
    // there is nothing to choose, goes straight to the details form; both cases are handled below.
    Form form = Form.findByAction(doc, "CreateSubTaskIssue.jspa", true);

    Form typeForm;
    if (form == null) {
      form = Form.findByAction(doc, "CreateSubTaskIssueDetails.jspa", true);
      if (form == null) {
        // With neither form found, a login page or an access-denied page raises its own error
        // before the generic FormNotFoundException.
        ErrorPageDetector.throwIfLoginRequired(doc.getRootElement());
        ErrorPageDetector
          .throwIfAccessDenied(doc.getRootElement(), "createSubTask", "cannot understand create sub-task page");
        throw new FormNotFoundException("no create sub-task form");
      }
      Log.debug("subtask[" + parentKey + "]: type selection skipped");
      typeForm = form;
    } else {
      // Only the issue type is copied from the draft into the chooser's issuetype field, and
      // submitting it should return the details form.
      IssueFormModel.fillForm(form, getContext(), issueDraft, IssueFormModel.createSpec(IssueField.typeId, "issuetype"));
      Document detailsDoc = form.submit(nb, false, "createSubTask.1");
      typeForm = Form.findByAction(detailsDoc, "CreateSubTaskIssueDetails.jspa", true);
      if (typeForm == null) {
        ErrorPageDetector.throwIfLoginRequired(doc.getRootElement());
        ErrorPageDetector.throwIfAccessDenied(detailsDoc.getRootElement(), "createSubTask.setType",
          "cannot understand create sub-task details page");
        throw new FormNotFoundException("no create sub-task details form");
      }
    }

    assert typeForm != null;

    return typeForm;
  }

  protected final void recordCreated(Form form, AuthContext acx, String workaroundPageName, boolean isSubtask) {
    IssueFormModel model = IssueFormModel.fromForm(form, acx);
    // The listener receives the form model before submission. submitForText must return the new
    // key, and a null result means creation could not be confirmed.
    issueDraft.onEvent(model);
    String key = form.submitForText(pageNavigator, false, workaroundPageName);
    String type = isSubtask ? "sub-task" : "issue";

    if (key == null)
      throw new FormNotFoundException("cannot find new key for created " + type + " " + issueDraft);
    loadAfterUpload(key, issueDraft, "create-" + type);
  }
}
