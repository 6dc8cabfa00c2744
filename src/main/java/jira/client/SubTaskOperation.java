/*
 * Changes an issue's sub-task parent, converts it to or from a sub-task, or changes its sub-task
 * type or project, by driving the server's web forms through a WebFormSession, then reloads the
 * issue under its new key. The operation code picks the first state of loadExtra's state loop.
 * Each opening step opens the issue, fills and submits its first forms and, except parent change,
 * sets the action names of the shared status, fields and confirm pages that STATE_SUBMIT then
 * submits. Field values reach the forms through IssueFormModel, and the resulting events go to the
 * collector.
 */
package jira.client;

import org.almworks.util.Log;
import org.almworks.util.TypedKey;

public class SubTaskOperation extends AbstractJiraClient {
  private final WebFormSession form;
  private final String issueKey;
  private final IssueLoadListener collector;

  /**
   * Operation codes double as the first state of the loop in loadExtra, so they must stay below
   * STATE_SUBMIT.
   */
  public static final int OP_CHANGE_PARENT = 0;
  public static final int OP_CONVERT_TO_SUBTASK = 1;
  public static final int OP_CONVERT_FROM_SUBTASK = 2;
  public static final int OP_CHANGE_SUBTASK_TYPE = 3;
  public static final int OP_CHANGE_PROJECT_TYPE = 4;

  /**
   * States that follow every operation; the loop runs while step lies between 0 and STATE_DONE.
   */
  private static final int STATE_SUBMIT = 5;
  private static final int STATE_DONE = 6;
  
  private final int operation;
  private final String opName;

  public SubTaskOperation(AuthContext context, AuthRequest r, int issueNumber, String issueKey, String newKey, int operation,
    AuthException lastException, IssueLoadListener collector)
  {
    super(context, r, true, lastException);
    this.operation = operation;
    this.opName = operationName(operation);
    this.form = new WebFormSession(this, issueNumber, issueKey);
    // The field keeps newKey, which the forms use as the parent issue key; the issue's own key
    // stays in the form session.
    this.issueKey = newKey;
    this.collector = collector;
  }

  /**
   * Any other code fails an assertion or throws ClientException, so the constructor rejects it.
   */
  private static final String operationName(int operation) {
    switch (operation) {
    case OP_CONVERT_TO_SUBTASK: return "convertToSubTask";
    case OP_CONVERT_FROM_SUBTASK: return "convertFromSubTask";
    case OP_CHANGE_PARENT: return "changeSubTaskParent";
    case OP_CHANGE_SUBTASK_TYPE: return "changeSubTaskType";
    case OP_CHANGE_PROJECT_TYPE: return "changeProjectType";
    default:
      assert false : operation;
      throw new ClientException("HMI3: op " + operation);
    }
  }

  @Override
  public boolean isSkippable() {
    return false;
  }

  @Override
  protected void loadContent() {
  }

  @Override
  public String toString() {
    return opName + " " + form.getIssueNumber() + " " + form.getIssueKey();
  }

  // runs the operation-specific pages, then the shared status/fields/confirm pages, then reloads the issue
  @Override
  protected void loadExtra() {
    // E.g. OP_CONVERT_FROM_SUBTASK (2) runs its opening step, moves to STATE_SUBMIT (5), then
    // STATE_DONE (6), which reloads and leaves the loop.
    int step = operation;
    String workflowStepAction = null;
    String workflowStepStatusParam = null;
    String updateFieldsAction = null;
    String confirmAction = null;
  loop:
    while(step >= 0 && step <= STATE_DONE) {
      switch (step) {

      case OP_CHANGE_PARENT:
        stepChangeParent();
        // Parent change has no status or fields pages and goes straight to the reload.
        step = STATE_DONE;
        break;

      case OP_CONVERT_TO_SUBTASK:
        stepConvertToSubTask();
        workflowStepAction = "ConvertIssueSetStatus.jspa";
        workflowStepStatusParam = "targetStatusId";
        updateFieldsAction = "ConvertIssueUpdateFields.jspa";
        confirmAction = "ConvertIssueConvert.jspa";
        step = STATE_SUBMIT;
        break;

      case OP_CONVERT_FROM_SUBTASK:
        stepConvertFromSubTask();
        workflowStepAction = "ConvertSubTaskSetStatus.jspa";
        workflowStepStatusParam = "targetStatusId";
        updateFieldsAction = "ConvertSubTaskUpdateFields.jspa";
        confirmAction = "ConvertSubTaskConvert.jspa";
        step = STATE_SUBMIT;
        break;

      case OP_CHANGE_SUBTASK_TYPE:
        stepChangeType();
        workflowStepAction = "MoveIssueUpdateWorkflow.jspa";
        workflowStepStatusParam = "beanTargetStatusId";
        updateFieldsAction = "MoveIssueUpdateFields.jspa";
        confirmAction = "MoveIssueConfirm.jspa";
        step = STATE_SUBMIT;
        break;

      case OP_CHANGE_PROJECT_TYPE:
        stepChangeProject();
        workflowStepAction = "MoveIssueUpdateWorkflow.jspa";
        workflowStepStatusParam = "beanTargetStatusId";
        updateFieldsAction = "MoveIssueUpdateFields.jspa";
        confirmAction = "MoveIssueConfirm.jspa";
        step = STATE_SUBMIT;
        break;

      case STATE_SUBMIT:
        assert workflowStepAction != null && workflowStepStatusParam != null && updateFieldsAction != null &&
          confirmAction != null : ConversionSettings.join(
            new String[]{workflowStepAction, workflowStepStatusParam, updateFieldsAction, confirmAction}, " ");
        submitWorkflowStep(workflowStepAction, workflowStepStatusParam, updateFieldsAction, confirmAction);
        step = STATE_DONE;
        break;

      case STATE_DONE:
        // The new key is taken from the form session after all submits and used to reload the
        // issue into the collector.
        assert form.getNewKey() != null : operation;
        loadAfterUpload(form.getNewKey(), collector, opName);
        break loop;
        
      default:
        // An unknown state ends the loop without reloading.
        assert false : step;
        break loop;
      }
    }
  }

  private void stepChangeParent() {
    // Fails before any request is sent when no parent key was given.
    checkPresent(issueKey, IssueField.key);
    stepChooseOperation();
    form.selectOption("operation", "move.subtask.parent.operation.name", "Change Sub-Task Parent");
    form.submitForm(true, "changeSubTaskParent.1");
    form.requireFormWithAny(new String[]{"MoveSubTaskParent.jspa?", "id=" + form.getIssueNumber()});
    form.setField("parentIssue", issueKey);
    form.moveIssue(false, "changeSubTaskParent.2");
  }

  private void stepConvertToSubTask() {
    checkPresent(issueKey, IssueField.key);
    form.openIssue("convertToSubTask");
    form.navigateToAction("/secure/ConvertIssue.jspa", "convertToSubTask.start", false);
    form.requireForm("ConvertIssueSetIssueType.jspa");
    form.setField("parentIssueKey", issueKey);
    // Maps the type field onto the issuetype form parameter before the form is submitted.
    dispatchActions(IssueFormModel.createSpec(IssueField.typeId, "issuetype"));
    form.submitForm(true, "convertToSubTask.1");
  }

  private void stepConvertFromSubTask() {
    form.openIssue("convertFromSubTask");
    form.navigateToAction("/secure/ConvertSubTask", "convertFromSubTask.start", true);
    form.requireForm("ConvertSubTaskSetIssueType.jspa");
    dispatchActions(IssueFormModel.createSpec(IssueField.typeId, "issuetype"));
    form.submitForm(true, "convertFromSubTask.1");
  }

  private void stepChangeType() {
    stepChooseOperation();
    form.selectOption("operation", "move.subtask.type.operation.name", "Change Sub-Task Type");
    form.submitForm(true, "changeSubTaskType.0");
    form.requireForm("MoveSubTaskType.jspa");
    dispatchActions(IssueFormModel.createSpec(IssueField.typeId, "issuetype"));
    form.submitForm(true, "changeSubTaskType.1");
  }

  private void stepChangeProject() {
    form.openIssue("changeProjectType");
    form.navigateToAction("/secure/MoveIssue", "changeProjectType.start", true);
    form.requireForm("MoveIssue.jspa");
    // The move form needs both the project (pid) and the issue type set.
    dispatchActions(IssueFormModel.createSpec(IssueField.projectId, "pid"),
      IssueFormModel.createSpec(IssueField.typeId, "issuetype"));
    form.submitForm(true, "changeProjectType.1");
  }

  private void stepChooseOperation() {
    form.openIssue(opName);
    form.navigateToAction("/secure/MoveSubTaskChooseOperation", opName + ".start", true);
    form.requireFormWithAny(new String[]{"MoveSubTaskChooseOperation.jspa?", "id=" + form.getIssueNumber()});
  }

  private void dispatchActions(DateRange... actions) {
    IssueFormModel.fillForm(form.getForm(), getContext(), collector, actions);
  }

  private void checkPresent(Object issueKey, TypedKey key) {
    // The issueKey tested is the parameter; a null one raises MissingVisibilityException naming
    // the form's issue key and the missing field.
    if(issueKey == null) {
      assert false : operation;
      throw new MissingVisibilityException(form.getIssueKey(), key);
    }
  }
  
  /**
   * The status page is optional and is submitted only when selectForm finds it; the fields page is
   * required and the confirm form is always sent. The status field and then the whole fields form
   * are reported to the collector before each submit.
   */
  private void submitWorkflowStep(String workflowStepAction, String workflowStepStatusParam, String updateFieldsAction,
    String confirmAction)
  {
    if (form.selectForm(workflowStepAction)) {
      Form f = form.getForm();
      if (f != null) {
        IssueFormModel m = new IssueFormModel(f.getParams(), getContext());
        collector.onEvent(m.registerField(f.getFormElement(), workflowStepStatusParam, IssueField.status, null, false, false));
        form.submitForm(true, opName + ".2-WS");
      } else Log.error("No form specified. Cannot find " + workflowStepStatusParam);
    }
    form.requireForm(updateFieldsAction);
    collector.onEvent(IssueFormModel.fromForm(form.getForm(), getContext()));
    form.submitForm(true, opName + ".3-UF");
    form.submitFormWithAction(confirmAction, opName + ".4-CM");
  }
}
