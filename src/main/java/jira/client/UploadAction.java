/*
 * One uploadable change. It is validated and checked for availability against issue data, then
 * applied to an item; CONVERTER maps it to its name.
 */
package jira.client;

import java.util.Collection;
import java.util.List;

public interface UploadAction {
  FieldKeyRef CONVERTER = new ActionNameConverter();
  boolean validate(IssueData data, MutableIssueEnvironment env, UploadClock fields);

  Collection getFieldIds();

  List getTargets();

  boolean isAvailable(IssueData data, MutableIssueEnvironment env);

  void applyTo(IssueContext2 context, ItemRef item);
  String getName();
}
