// Stand-in for the host application's keys of sync request parameters.
package jira.client;

import java.util.Map;

import org.almworks.util.TypedKey;

public class SyncParameters {
  /**
   * Items whose details to download (item to requested state); the request then downloads only these.
   */
  public static final TypedKey<Map> DETAILS_KEYS = TypedKey.create("detailsKeys", Map.class);
}
