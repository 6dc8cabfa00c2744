/*
 * Edits a fresh issue locally, changes it on the server, syncs again and dumps it, to check how
 * local and server changes combine. The merge step shows how a clash on the same field is
 * reported.
 */
package jira.client;

import static org.junit.Assert.assertTrue;

import jira.standin.StandinData.Issue;
import org.junit.Test;

/**
 * Sync over local changes: the received values go into the server version, the local change stays.
 */
public class SyncLocalJobsTest extends StandinJobs {
  @Test
  public void localEditSurvivesSyncAndTakesTheServersOtherChanges() throws Exception {
    Issue issue = fresh("DEMO", "sync job");
    String out = run("admin", "admin", "sync", "action Edit.EditArtifact " + issue.key, "edit summary Mine",
      "action Edit.Commit", "update " + issue.key + " priorityId=1", "sync", "local " + issue.key);
    // Searches only the last dump, which follows the second sync.
    String local = out.substring(out.lastIndexOf("local " + issue.key));
    assertTrue(out, local.contains("jira:issue:summary = Mine\n"));
    assertTrue(out, local.contains("sys:syncState = EDITED"));
    // A server change to a field that was not edited locally (priority) is taken in, while the
    // item stays EDITED.
    assertTrue(out, local.contains("jira:issue:priority = jira:types.priority:Blocker"));
  }

  @Test
  public void serverChangeOfTheEditedFieldIsAConflict() throws Exception {
    Issue issue = fresh("DEMO", "sync job");
    String out = run("admin", "admin", "sync", "action Edit.EditArtifact " + issue.key, "edit summary Mine",
      "action Edit.Commit", "update " + issue.key + " summary=Theirs", "sync", "local " + issue.key,
      "action Edit.Merge " + issue.key, "merge");
    String local = out.substring(out.lastIndexOf("local " + issue.key));
    assertTrue(out, local.contains("jira:issue:summary = Mine\n"));
    assertTrue(out, local.contains("sys:syncState = CONFLICT"));
    // The merge output lists the local, server and base values, where base is the summary the
    // issue was created with.
    assertTrue(out, out.contains("summary: local \"Mine\", server \"Theirs\", base \"sync job\", CONFLICT"));
  }
}
