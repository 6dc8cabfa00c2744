// Stand-in for the host application's keys of the changed fields a loaded item shows, written from its callers.
package jira.client;

import org.almworks.util.TypedKey;

public class ChangedFieldKeys {
  public static final TypedKey CHANGED_FIELDS = TypedKey.create("changedFields");

  private ChangedFieldKeys() {
  }

  public static TypedKey forServices(ProviderServices services) {
    return CHANGED_FIELDS;
  }
}
