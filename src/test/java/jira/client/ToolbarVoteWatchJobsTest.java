/*
 * Runs toolbar actions on fresh issues, uploads, and then reads the server's issue objects
 * directly to see what arrived. Each test ends with an extra upload, and its nothing to upload
 * shows that the earlier upload left no change behind. A refused change is expected to print the
 * server's message.
 */
package jira.client;

import static org.junit.Assert.*;

import java.util.Collections;

import jira.standin.StandinData.Issue;
import org.junit.Test;

/**
 * The issue toolbar's vote, watch, watchers and assignee actions record a local change that the
 * upload sends.
 */
public class ToolbarVoteWatchJobsTest extends StandinJobs {
  @Test
  public void voteIsSentAndAResolvedIssueRefusesIt() throws Exception {
    Issue issue = fresh("DEMO", "vote job");
    Issue resolved = fresh("DEMO", "vote job");
    // Sets a resolution on the second issue under the lock on the server data, so that the server
    // refuses its vote.
    synchronized (server.getData()) {
      resolved.resolutionId = Integer.valueOf(1);
    }
    // Both votes are recorded locally and sent by the first upload. The server accepts one and
    // refuses the other. The output holding no sys:syncState shows that the refused vote left no
    // pending state in the dump.
    String out = run("admin", "admin", "sync", "action Jira.Edit.VoteForIssue " + issue.key,
      "action Jira.Edit.VoteForIssue " + resolved.key, "upload", "upload", "local " + issue.key);
    assertEquals(Collections.singleton("admin"), issue.voters);
    assertTrue(out, resolved.voters.isEmpty());
    assertTrue(out, out.contains("You cannot vote or change your vote on resolved issues."));
    assertTrue(out, out.contains("nothing to upload"));
    assertFalse(out, out.contains("sys:syncState"));
  }

  @Test
  public void watchIsSent() throws Exception {
    Issue issue = fresh("DEMO", "watch job");
    String out = run("admin", "admin", "sync", "action Jira.Edit.WatchIssue " + issue.key, "upload", "upload");
    assertTrue(out, issue.watchers.contains("admin"));
    assertTrue(out, out.contains("nothing to upload"));
  }

  @Test
  public void watcherSetIsSent() throws Exception {
    Issue issue = fresh("DEMO", "watchers job");
    // The answer command gives the reply to the prompt that the following action opens, here the
    // watcher name.
    String out = run("admin", "admin", "sync", "answer admin", "action Jira.Edit.EditWatchers " + issue.key,
      "upload", "upload");
    assertEquals(out, Collections.singleton("admin"), issue.watchers);
    assertTrue(out, out.contains("nothing to upload"));
  }

  @Test
  public void assigneeIsSentAndAnUnknownUserRefused() throws Exception {
    Issue issue = fresh("DEMO", "assign job");
    // The second assign names a user the server does not know. Its refusal is printed, and the
    // third upload still finds nothing to send.
    String out = run("admin", "admin", "sync", "answer admin", "action Jira.Edit.AssignTo " + issue.key, "upload",
      "answer nobody", "action Jira.Edit.AssignTo " + issue.key, "upload", "upload");
    assertEquals(out, "admin", issue.assignee);
    assertTrue(out, out.contains("User 'nobody' does not exist."));
    assertTrue(out, out.contains("nothing to upload"));
  }
}
