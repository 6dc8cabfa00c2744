// Stand-in for the host application's ordered set of item attributes: kept in the order given.
package jira.client;

import com.almworks.items.api.DBAttribute;

public class AttributeSet {
  private final DBAttribute[] attributes;

  private AttributeSet(DBAttribute[] attributes) {
    this.attributes = attributes;
  }

  public static AttributeSet of(DBAttribute... attributes) {
    return new AttributeSet(attributes.clone());
  }

  public DBAttribute first() {
    return attributes.length > 0 ? attributes[0] : null;
  }

  public DBAttribute second() {
    return attributes.length > 1 ? attributes[1] : null;
  }

  public DBAttribute third() {
    return attributes.length > 2 ? attributes[2] : null;
  }
}
