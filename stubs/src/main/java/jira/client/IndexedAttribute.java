// Stand-in for the host application's indexed attribute handle: wraps the database attribute that lookups go through.
package jira.client;

import com.almworks.items.api.DBAttribute;

public class IndexedAttribute {
  private final DBAttribute attribute;

  public IndexedAttribute(DBAttribute attribute) {
    this.attribute = attribute;
  }

  public DBAttribute getAttribute() {
    return attribute;
  }

  public String toString() {
    return String.valueOf(attribute);
  }
}
