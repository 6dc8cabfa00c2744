// Stand-in for the host application's source of item versions for a merge, written from its callers.
package jira.client;

import com.almworks.items.api.DBReader;

public class MergeVersions {
  private MergeVersions() {
  }

  public static VersionSource fromReader(DBReader reader) {
    return new VersionSource(reader);
  }
}
