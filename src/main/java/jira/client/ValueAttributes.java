/*
 * Defines the value item type with its name and order attributes. Values are keyed by name, both
 * in the ItemKey and in the TypeDescriptor built below.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;

public class ValueAttributes {
  public static final String unsetIdValue = "-1";
  public static final DBItemType valueType = JiraDbAccess.itemTypeOf(ValueKeys.type);
  public static final DBAttribute valueName = JiraDbAccess.textAttributeOf(ValueKeys.name);
  public static final DBAttribute valueOrder = JiraDbAccess.textAttributeOf(ValueKeys.order);

  public static final ItemKey valueKeyType =
    new AttributeItemKey(valueType, valueName);

  public static final TypeDescriptor valueFieldSet =
    new TypeDescriptorBuilder()
      .withType(valueType)
      .withKey(valueName)
      .build();
}
