/*
 * Defines the component item type and its attributes, and builds one TypeDescriptor that ties them
 * together. Items are keyed by componentKey and owned through ItemAttributes.owner, checked
 * against componentItemType.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;

public class ComponentAttributes {
  /**
   * The key and title that stand for "no component".
   */
  public static final String noComponentKey = "_no_component_";
  public static final String noComponentTitle = "No Component";
  public static final DBAttribute componentName = JiraDbAccess.textAttributeOf(ComponentKeys.name);
  public static final DBAttribute componentItemType = JiraDbAccess.attributeOf(ComponentKeys.itemType);
  public static final DBAttribute componentKey = JiraDbAccess.textAttributeOf(ComponentKeys.key);

  public static final DBItemType componentTypeDef = JiraDbAccess.itemTypeOf(ComponentKeys.type);
  public static final TypeDescriptor componentFieldSet = new TypeDescriptorBuilder()
    .withType(componentTypeDef)
    .withKey(componentKey)
    .withOwner(ItemAttributes.owner, componentItemType)
    .withAttributes(new DBAttribute[] {componentKey, componentName})
    .build();
}
