// Stand-in for the host application's query framework: a queryable field holding a reference to an enum item.
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.List;

import org.almworks.util.Collections15;

public class EnumQueryDescriptor extends QueryDescriptor {
  private final FieldScope scope;
  private DBAttribute attribute;
  private ItemGroup group;
  private String name;
  private String displayName;
  private String key;
  private String owner;
  private boolean visible;
  private String keyName;
  private String valueName;
  private final List<ViewGroup> viewGroups = Collections15.arrayList();

  public EnumQueryDescriptor(FieldScope scope) {
    this.scope = scope;
  }

  public EnumQueryDescriptor attribute(DBAttribute attribute) {
    this.attribute = attribute;
    return this;
  }

  public EnumQueryDescriptor group(ItemGroup group) {
    this.group = group;
    return this;
  }

  public EnumQueryDescriptor name(String name) {
    this.name = name;
    return this;
  }

  public EnumQueryDescriptor displayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public EnumQueryDescriptor key(String key) {
    this.key = key;
    return this;
  }

  public EnumQueryDescriptor owner(String owner) {
    this.owner = owner;
    return this;
  }

  public EnumQueryDescriptor visible(boolean visible) {
    this.visible = visible;
    return this;
  }

  /**
   * Names of the enum item's key and shown value.
   */
  public EnumQueryDescriptor keys(String keyName, String valueName) {
    this.keyName = keyName;
    this.valueName = valueName;
    return this;
  }

  public EnumQueryDescriptor viewGroup(ViewGroup viewGroup) {
    viewGroups.add(viewGroup);
    return this;
  }

  public EnumQueryDescriptor viewGroups(String name, ViewGroup... groups) {
    for (ViewGroup group : groups)
      viewGroups.add(group);
    return this;
  }

  public String getKey() {
    return key;
  }

  public String toString() {
    return "enum query " + key + " (" + scope + ", " + name + ")";
  }
}
