// Stand-in for the host application's entity attribute: a database attribute of any value class.
package jira.client;

import com.almworks.items.api.DBAttribute;

public class Attribute extends DBAttribute<Object> {
  public Attribute(String id) {
    super(id, Object.class);
  }
}
