/*
 * Runs toolbar actions through the scripted client and then checks the test server's copy of the
 * issue. Most cases build a fresh issue, may seed server data while holding the data object's
 * lock, and then go through perform. That helper runs sync, the action, its dialog answers, OK,
 * two uploads and a local dump. The last two cases script the run themselves, to combine a move
 * with an editor edit or to move the issue on the server first.
 */
package jira.client;

import static org.junit.Assert.*;

import jira.standin.StandinData;
import jira.standin.StandinData.Issue;
import org.junit.Test;

/**
 * The issue toolbar's Log Work, comment and Move Issue actions record a local change that the upload
 * sends once.
 */
public class ToolbarCommentWorkJobsTest extends StandinJobs {
  /**
   * The array needs six slots beyond the answers. With two answers it holds eight commands: the
   * answers at indexes 2 and 3, ok at 4, the uploads at 5 and 6, and the dump at 7.
   */
  private static String perform(Issue issue, String action, String... dialog) throws Exception {
    String[] commands = new String[dialog.length + 6];
    commands[0] = "sync";
    commands[1] = "action " + action + " " + issue.key;
    for (int i = 0; i < dialog.length; i++)
      commands[i + 2] = "dialog " + dialog[i];
    commands[dialog.length + 2] = "dialog ok";
    commands[dialog.length + 3] = "upload";
    commands[dialog.length + 4] = "upload";
    commands[dialog.length + 5] = "local " + issue.key;
    String out = run("admin", "admin", commands);
    // The first upload must succeed and the second must find nothing left, so the change was sent
    // once. The dump must not show the item still EDITED.
    assertTrue(out, out.contains(": Uploaded"));
    assertTrue(out, out.contains("nothing to upload"));
    assertFalse(out, out.contains("sys:syncState = EDITED"));
    return out;
  }

  @Test
  public void logWorkAddsTheWorkLog() throws Exception {
    Issue issue = fresh("DEMO");
    // A time spent of 45 is read as minutes: 45 × 60 gives the 2700 seconds checked below.
    perform(issue, "Jira.TimeTracking.LogWork", "started 2026-12-01_10:00", "time_spent 45", "comment Reviewed");
    assertEquals(1, issue.worklogs.size());
    assertEquals(2700, issue.worklogs.get(0).seconds);
    assertEquals("Reviewed", issue.worklogs.get(0).comment);
  }

  @Test
  public void addCommentAddsTheComment() throws Exception {
    Issue issue = fresh("DEMO");
    // Underscores in dialog answers become spaces on the server, so "Seen_here" arrives as "Seen
    // here".
    perform(issue, "Jira.Edit.AddComment", "comment Seen_here");
    assertEquals(1, issue.comments.size());
    assertEquals("Seen here", issue.comments.get(0).body);
  }

  @Test
  public void editCommentSendsTheNewTextByIdAndKeepsItsRole() throws Exception {
    Issue issue = fresh("DEMO");
    StandinData d = server.getData();
    // The comment is seeded with 10001 so the edit can be checked to leave that role level
    // unchanged.
    synchronized (d) {
      d.addComment(issue, "admin", "Old text", null, 10001L);
    }
    perform(issue, "Jira.Edit.EditComment", "text New_text");
    assertEquals(1, issue.comments.size());
    assertEquals("New text", issue.comments.get(0).body);
    assertEquals(Long.valueOf(10001L), issue.comments.get(0).roleLevel);
  }

  @Test
  public void replyAddsACommentQuotingTheOne() throws Exception {
    Issue issue = fresh("DEMO");
    StandinData d = server.getData();
    synchronized (d) {
      d.addComment(issue, "jdoe", "Is it fixed?", null, null);
    }
    perform(issue, "Jira.Edit.ReplyToComment", "comment Yes");
    assertEquals(2, issue.comments.size());
    // The reply is a second comment whose body wraps the first comment's text in quote markers,
    // then a newline and the reply.
    assertEquals("{quote}Is it fixed?{quote}\nYes", issue.comments.get(1).body);
  }

  @Test
  public void moveIssueMovesItToTheChosenProjectAndType() throws Exception {
    Issue issue = fresh("DEMO");
    String moved;
    StandinData d = server.getData();
    synchronized (d) {
      // The expected key is read before the move from the target project's next number, under the
      // data lock. With a next number of 7 it is "TEST-7".
      moved = "TEST-" + d.projectByKey("TEST").nextNumber;
    }
    perform(issue, "Jira.Edit.MoveIssue", "project Test_Project", "issue_type Bug");
    assertEquals(moved, issue.key);
    assertEquals(1, issue.typeId);
  }

  @Test
  public void anEditUploadedWithTheMoveReachesTheMovedIssue() throws Exception {
    Issue issue = fresh("DEMO");
    // The move and the summary edit are both pending when the single upload of the old key runs.
    String out = run("admin", "admin", "sync", "action Jira.Edit.MoveIssue " + issue.key, "dialog project Test_Project",
      "dialog issue_type Bug", "dialog ok", "action Edit.EditArtifact " + issue.key, "edit summary Moved_and_renamed",
      "action Edit.Commit", "upload " + issue.key);
    assertTrue(out, out.contains(issue.key + ": Uploaded"));
    // issue.key is read after the run, so it names the moved issue.
    assertTrue(issue.key, issue.key.startsWith("TEST-"));
    assertEquals("Moved and renamed", issue.summary);
  }

  @Test
  public void anEditOfAnIssueMovedOnTheServerStopsTheUploadAndStaysLocal() throws Exception {
    Issue issue = fresh("DEMO");
    String key = issue.key;
    // The server-side move happens after sync, so the local edit refers to the issue as it was
    // before. The upload must stop, the item must stay EDITED and the server summary must stay
    // unchanged.
    String out = run("admin", "admin", "sync", "move " + key + " 10001 1", "action Edit.EditArtifact " + key,
      "edit summary Edited_after_move", "action Edit.Commit", "upload " + key, "local " + key);
    assertTrue(out, out.contains(key + ": Upload stopped"));
    assertTrue(out, out.contains("sys:syncState = EDITED"));
    assertEquals("job", issue.summary);
  }
}
