// Stand-in for the host application's field rules run after the connector's rules: the custom-field set
// clears the values of the stored custom fields that the downloaded issue no longer lists.
package jira.client;

import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;

public class FieldRules {
  public static final IssueDataTransform CUSTOM_FIELDS = new IssueDataTransform() {
    public void transform(IssueData data, ItemRef target) {
      List values = (List) data.getValue(IssueField.customFieldValues);
      if (values == null || !data.hasValue(IssueField.customFieldValues))
        return;
      Set<String> listed = Collections15.hashSet();
      for (Object value : values)
        listed.add(((CustomFieldValue) value).getId());
      Transaction trans = target.getTransaction();
      for (Item field : trans.getAll(CustomField.DB_TYPE).getItems()) {
        String attribute = (String) field.getValue(JiraDbAccess.attributeOf(FieldKeys2.ATTRIBUTE_ID));
        if (attribute != null && !listed.contains(field.getValue(CustomField.ID)))
          target.setValue(LinkAttribute.createScalar(attribute, Object.class, null), null);
      }
    }

    public void prepare(ChangeEvent event) {
    }

    public void transformWithContext(SyncHelper ctx, ItemRef target) {
    }
  };

  private FieldRules() {
  }
}
