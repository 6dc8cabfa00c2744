// Stand-in for the host application's builder of item type descriptions.
package jira.client;

import java.util.List;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;
import org.almworks.util.Collections15;

public class TypeDescriptorBuilder {
  private DBItemType type;
  private final List<DBAttribute> keys = Collections15.arrayList();

  public TypeDescriptorBuilder() {
  }

  public TypeDescriptorBuilder withType(DBItemType type) {
    this.type = type;
    return this;
  }

  public TypeDescriptorBuilder withKey(DBAttribute key) {
    keys.add(key);
    return this;
  }

  public TypeDescriptor build() {
    return new TypeDescriptor(type, keys);
  }

  private DBAttribute ownerAttribute;
  private DBAttribute ownerTypeAttribute;
  private final List<DBAttribute> attributes = Collections15.arrayList();

  /**
   * Items of the type belong to the item that ownerAttribute refers to, of the type that
   * ownerTypeAttribute names.
   */
  public TypeDescriptorBuilder withOwner(DBAttribute ownerAttribute, DBAttribute ownerTypeAttribute) {
    this.ownerAttribute = ownerAttribute;
    this.ownerTypeAttribute = ownerTypeAttribute;
    return this;
  }

  /**
   * The attributes that items of the type store.
   */
  public TypeDescriptorBuilder withAttributes(DBAttribute[] attributes) {
    this.attributes.addAll(java.util.Arrays.asList(attributes));
    return this;
  }
}
