/*
 * Holds the key of one issue and, once a loader sets them, the fields available for editing that
 * issue, under LOAD_ISSUE_FIELDS_FOR_EDIT. getFields is null until setFields is called.
 */
package jira.client;

import java.util.List;

public class IssueFieldsTask extends IssueTask {
  private final String key;

  private List fields;

  public IssueFieldsTask(IssueContext context, String key, ComponentContext componentContext)
  {
    super(TaskKind.LOAD_ISSUE_FIELDS_FOR_EDIT, context, componentContext);
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  public List getFields() {
    return fields;
  }

  public void setFields(List fields) {
    this.fields = fields;
  }
}
