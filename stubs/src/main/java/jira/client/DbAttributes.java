// Stand-in for the host application's binding of schema attributes and types to database attributes and item types in a namespace.
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;
import com.almworks.items.util.DBNamespace;

public class DbAttributes {
  private DbAttributes() {
  }

  public static DBAttribute attribute(DBNamespace ns, LinkAttribute attr) {
    return DBAttribute.create(ns.idOf(attr.getId()), attr.getValueClass());
  }

  /**
   * The attribute holding the value as text.
   */
  public static DBAttribute textAttribute(DBNamespace ns, LinkAttribute attr) {
    return DBAttribute.create(ns.idOf(attr.getId()), String.class);
  }

  /**
   * The stand-in database keeps no indexes: an indexed or unique attribute is a plain one.
   */
  public static DBAttribute indexedAttribute(DBNamespace ns, LinkAttribute attr) {
    return attribute(ns, attr);
  }

  public static DBAttribute uniqueAttribute(DBNamespace ns, LinkAttribute attr) {
    return attribute(ns, attr);
  }

  public static DBItemType itemType(MasterAttribute type, DBNamespace ns) {
    return new DBItemType(ns.idOf(type.getTypeId()));
  }
}
