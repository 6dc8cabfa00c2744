package jira.client;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Sync run from the host into the item database, read back from it.
 */
public class SyncJobsTest extends StandinJobs {
  @Test
  public void fullChangesAndDetailsSyncReachTheItemDatabase() throws Exception {
    String out = run("admin", "admin", "sync", "local DEMO-1", "update DEMO-2 summary=Synced_change", "sync changes",
      "local DEMO-2", "update DEMO-1 summary=Details_only", "sync DEMO-1", "local DEMO-1");
    assertTrue(out, out.contains("local DEMO-1"));
    assertTrue(out, out.contains("summary = Synced change"));
    assertTrue(out, out.contains("summary = Details only"));
  }
}
