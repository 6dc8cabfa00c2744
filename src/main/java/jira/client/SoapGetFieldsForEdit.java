/*
 * Fetches the fields that can be edited on one issue with a single SOAP call and gives them to the
 * task as a list. A null reply becomes a client error, not an empty list.
 */
package jira.client;

import org.almworks.util.Collections15;

public class SoapGetFieldsForEdit extends SoapCallTemplate {
  private final IssueFieldsTask task;

  public SoapGetFieldsForEdit(AuthContext context, IssueFieldsTask task) {
    super(context, task.getStore());
    this.task = task;
  }

  @Override
  protected void executeRequest() {
    String key = task.getKey();
    CustomFieldTypes[] fieldTypes = (CustomFieldTypes[]) callSoapRequired("getFieldsForEdit", CustomFieldTypes[].class, new Object[] {key});
    if (fieldTypes == null) {
      throw new ClientException("getFieldsForEdit() returned null for key " + key);
    }
    task.setFields(Collections15.arrayList(fieldTypes));
  }

  @Override
  protected void prepareRequest() {
  }

  @Override
  public String toString() {
    return "soap(" + task + ")";
  }
}
