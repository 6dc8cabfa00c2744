// Stand-in for the host application's sync key: the attributes that match a downloaded item to a stored one.
package jira.client;

import java.util.Arrays;
import java.util.List;

import com.almworks.items.api.DBAttribute;

public class SyncKey {
  private final List<DBAttribute> attributes;

  private SyncKey(List<DBAttribute> attributes) {
    this.attributes = attributes;
  }

  public static SyncKey of(DBAttribute... attributes) {
    return new SyncKey(Arrays.asList(attributes));
  }

  public List<DBAttribute> getAttributes() {
    return attributes;
  }
}
