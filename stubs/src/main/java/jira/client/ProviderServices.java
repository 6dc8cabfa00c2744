// Stand-in for the host application's services of a provider offered in an action's context, written from its callers.
package jira.client;

import com.almworks.items.api.DBReader;

import org.almworks.util.TypedKey;

public class ProviderServices {
  public static final TypedKey ROLE = TypedKey.create("providerServices");

  private final DBReader reader;

  public ProviderServices(DBReader reader) {
    this.reader = reader;
  }

  public DBReader getReader() {
    return reader;
  }
}
