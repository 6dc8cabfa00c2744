// Stand-in for the host application's source of the local versions of items, written from its callers.
package jira.client;

import com.almworks.items.api.DBReader;

public class LocalVersions {
  private LocalVersions() {
  }

  public static VersionSource fromReader(DBReader reader) {
    return new VersionSource(reader);
  }
}
