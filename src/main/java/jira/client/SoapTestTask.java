/*
 * Runs a SOAP_TEST task whose loaders record the outcome through setSucceeded; isSucceeded is
 * false until they do.
 */
package jira.client;

public class SoapTestTask extends IssueTask {
  private boolean succeeded;

  public SoapTestTask(IssueContext context, ComponentContext componentContext) {
    super(TaskKind.SOAP_TEST, context, componentContext);
  }

  public boolean isSucceeded() {
    return succeeded;
  }

  public void setSucceeded(boolean succeeded) {
    this.succeeded = succeeded;
  }
}
