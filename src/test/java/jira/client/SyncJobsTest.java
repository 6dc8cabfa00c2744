/*
 * Drives the host through full syncs, incremental syncs (sync changes) and single-issue syncs,
 * then reads issues back from the local item database to check that server edits arrive. The
 * full-sync test checks references, comments, work logs, links, attachments, custom fields,
 * workflow actions and watchers in one dump. The last test checks that an incremental sync on its
 * own still leaves a project reference and reports no problem.
 */
package jira.client;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Sync run from the host into the item database, read back from it.
 */
public class SyncJobsTest extends StandinJobs {
  @Test
  public void fullChangesAndDetailsSyncReachTheItemDatabase() throws Exception {
    // Underscores in the update values come back as spaces, so each summary line shows which sync
    // carried it: sync changes for DEMO-2, and sync DEMO-1 for the details-only change.
    String out = run("admin", "admin", "sync", "local DEMO-1", "update DEMO-2 summary=Synced_change", "sync changes",
      "local DEMO-2", "update DEMO-1 summary=Details_only", "sync DEMO-1", "local DEMO-1");
    assertTrue(out, out.contains("local DEMO-1"));
    assertTrue(out, out.contains("summary = Synced change"));
    assertTrue(out, out.contains("summary = Details only"));
  }

  @Test
  public void fullSyncStoresTheWholeIssueJoinedToTheMetadata() throws Exception {
    String out = run("admin", "admin", "sync", "sync", "local DEMO-1");
    // Keeps only the text from the local DEMO-1 command onward, so every expected value must come
    // from that dump.
    out = out.substring(out.indexOf("local DEMO-1"));
    String[] expected = {"issue:type = jira:types.issueType:Bug", "issue:status = jira:types.status:Open",
      "issue:priority = jira:types.priority:Major", "issue:project = jira:types.project:DEMO",
      "issue:assignee = jira:types.user:Administrator", "issue:versions = [jira:types.version:1.0]",
      "issue:components = [jira:types.component:Backend]", "comment.text = I can see it too.",
      "comment.text = Looking into it", "worklog.comment = Investigation", "worklog.comment = Reproduced",
      "link.target = jira:type:issue:TEST-1", "attachment:name = login-log.txt", "Customer@customfield_10000 = ACME",
      "Story Points@customfield_10001 = 3.0", "Tags@customfield_10003 = security", "workflowActions = [types.workflowAction:Start Progress",
      "watcherUsers = [jira:types.user:Administrator, jira:types.user:John Doe]"};
    for (String value : expected)
      assertTrue(value + "\n" + out, out.contains(value));
  }

  @Test
  public void danglingProjectOfAnIncrementalSyncIsRepairedByTheProblemCheck() throws Exception {
    String out = run("admin", "admin", "sync changes", "local DEMO-1");
    assertFalse(out, out.contains("problem:"));
    assertTrue(out, out.contains("issue:project = jira:types.project:DEMO"));
  }
}
