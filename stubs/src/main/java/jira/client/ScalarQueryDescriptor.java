// Stand-in for the host application's query framework: a queryable field holding one scalar value.
package jira.client;

import com.almworks.items.api.DBAttribute;

public class ScalarQueryDescriptor extends QueryDescriptor {
  private final FieldScope scope;
  private final Class valueClass;
  private String key;
  private DBAttribute attribute;
  private String name;
  private String displayName;
  private String owner;
  private boolean editable;
  private boolean visible;
  private ItemGroup group;
  private ViewGroup viewGroup;

  public ScalarQueryDescriptor(FieldScope scope, Class valueClass) {
    this.scope = scope;
    this.valueClass = valueClass;
  }

  public ScalarQueryDescriptor editable(boolean editable) {
    this.editable = editable;
    return this;
  }

  public ScalarQueryDescriptor visible(boolean visible) {
    this.visible = visible;
    return this;
  }

  public ScalarQueryDescriptor key(String key) {
    this.key = key;
    return this;
  }

  public ScalarQueryDescriptor attribute(DBAttribute attribute) {
    this.attribute = attribute;
    return this;
  }

  public ScalarQueryDescriptor name(String name) {
    this.name = name;
    return this;
  }

  public ScalarQueryDescriptor displayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public ScalarQueryDescriptor owner(String owner) {
    this.owner = owner;
    return this;
  }

  public String getKey() {
    return key;
  }

  public String toString() {
    return "query " + key + " (" + scope + ", " + (valueClass == null ? null : valueClass.getSimpleName()) + ", " + name + ")";
  }

  public ScalarQueryDescriptor group(ItemGroup group) {
    this.group = group;
    return this;
  }

  public ScalarQueryDescriptor viewGroup(ViewGroup viewGroup) {
    this.viewGroup = viewGroup;
    return this;
  }
}
