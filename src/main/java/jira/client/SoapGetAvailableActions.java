/*
 * Loads the workflow transitions available on an issue, and for each one the fields it asks for,
 * then hands them to the task as a numbered list. Actions with a null entry, a negative or
 * non-numeric id, or a blank name are logged and skipped. Each kept action costs one extra SOAP
 * call to fetch its fields. A null action array is passed on as a null transition list, not an
 * empty one.
 */
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;

public class SoapGetAvailableActions extends SoapCallTemplate {
  private final IssueWorkflowTask task;

  public SoapGetAvailableActions(AuthContext context, IssueWorkflowTask task) {
    super(context, task.getStore());
    this.task = task;
  }

  @Override
  protected void executeRequest() {
    String key = task.getKey();

    DerivedIssueKeys[] actions = null;
    try {
      actions = (DerivedIssueKeys[]) callSoapRequired("getAvailableActions", DerivedIssueKeys[].class, new Object[] {
        key});
    } catch (SoapCommunicationException e) {
      // hack: ignore but still throw if not clearly what we expect
      String message = e.getMessage();
      // Only a communication error whose message names the SOAP arrayType attribute is swallowed,
      // which leaves actions null; any other such error is rethrown.
      if (message == null || message.indexOf("http://schemas.xmlsoap.org/soap/encoding/:arrayType") < 0) {
        throw e;
      }
    }
    if (actions == null) {
      Log.debug("getAvailableActions() returned null for key " + key);
      task.setTransitions((List)null);

      // noinspection UnnecessaryReturnStatement
      return;
    } else {
      List transitions = Collections15.arrayList();
      int transitionCount = 0;
      for (int i = 0; i < actions.length; i++) {
        DerivedIssueKeys action = actions[i];
        if (action == null) {
          Log.warn("server returned null workflow action for issue " + key);
          continue;
        }
        String id = action.get(DerivedIssueKeys.idKey);
        int idInt = Util.toInt(id, -1);
        if (idInt < 0) {
          Log.warn("bad workflow action id " + id + " for issue " + key);
          continue;
        }
        String name = action.get(DerivedIssueKeys.nameKey);
        if (name == null || name.trim().length() == 0) {
          Log.warn("bad workflow action name " + name + " for issue " + key);
          continue;
        }

        CustomFieldTypes[] fields = (CustomFieldTypes[]) callSoapRequired("getFieldsForAction", CustomFieldTypes[].class, new Object[] {
          key,
          id});
        List fieldList;
        if (fields == null) {
          Log.warn("no fields for action " + id + " on " + key);
          // An action without a field list is still kept, with an empty list of fields.
          fieldList = Collections15.emptyList();
        } else {
          fieldList = Collections15.arrayList(fields.length);
          for (int j = 0; j < fields.length; j++) {
            CustomFieldTypes field = fields[j];
            String fieldKey = field.get(CustomFieldTypes.idKey);
            String fieldName = field.get(CustomFieldTypes.nameKey);
            if (fieldKey == null) {
              Log.warn("no field id [" + fieldName + "]");
              continue;
            }
            IssueField fieldObj = null;
            // Custom fields and labels are kept with a null issue field; any other id must map
            // through SoapFieldMapping, or the field is dropped.
            if (!(fieldKey.startsWith("customfield_") || "labels".equals(fieldKey))) {
              fieldObj = SoapFieldMapping.fieldByName(fieldKey);
              if (fieldObj == null) {
                Log.warn("workflow action " + idInt + ": no issue key for field id " + fieldKey);
                continue;
              }
            }
            fieldList.add(new ActionField(fieldKey, fieldName, fieldObj));
          }
        }

        // The counter advances only for kept actions, so numbering runs 1, 2, 3 without gaps even
        // when some actions are skipped.
        transitions.add(new IssuePage2(++transitionCount, idInt, name, fieldList));
      }

      task.setTransitions(transitions);
    }
  }

  @Override
  protected void prepareRequest() {
  }

  @Override
  public String toString() {
    return "soap(" + task + ")";
  }
}
