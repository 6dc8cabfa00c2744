/*
 * Commits edits in the editor, runs the upload queue against the test server, and checks both the
 * server data and the local item dump. Most cases upload twice, and the second run must say
 * nothing to upload, so each change is sent once. Conflict cases change the server with an update
 * command between commit and upload; the server value must win. Creation cases find the new issue
 * by its summary, scanning the server data while holding its lock.
 */
package jira.client;

import static org.junit.Assert.*;

import jira.standin.StandinData;
import jira.standin.StandinData.Issue;
import org.junit.Test;

/**
 * Local changes committed in the editor, uploaded through the connection's upload queue.
 */
public class UploadJobsTest extends StandinJobs {
  @Test
  public void editedSummaryUploadsOnceAndTheLocalItemMatchesTheServer() throws Exception {
    Issue issue = fresh("DEMO", "upload job");
    String out = run("admin", "admin", "sync", "action Edit.EditArtifact " + issue.key, "edit summary Sent_up",
      "action Edit.Commit", "upload", "upload", "local " + issue.key);
    assertTrue(out, out.contains(issue.key + ": Uploaded"));
    assertTrue(out, out.contains("nothing to upload"));
    assertEquals("Sent up", issue.summary);
    // After the upload, the dump must carry no sync state line at all.
    assertFalse(out, out.contains("sys:syncState"));
  }

  @Test
  public void newIssueIsCreatedOnceWithItsSummary() throws Exception {
    String out = run("admin", "admin", "sync", "action Edit.NewArtifact", "edit project Test_Project",
      "edit summary Made_here", "edit issue_type Bug", "action Edit.Commit", "upload", "upload");
    StandinData d = server.getData();
    // Matches are counted instead of stopping at the first, so a duplicate created by the second
    // upload gives a count of 2 and fails.
    int made = 0;
    synchronized (d) {
      for (Issue i : d.issues)
        if ("Made here".equals(i.summary)) {
          made++;
          assertTrue(out, out.contains(i.key + ": Uploaded"));
        }
    }
    assertEquals(out, 1, made);
    assertTrue(out, out.contains("nothing to upload"));
  }

  @Test
  public void subTaskIsCreatedUnderItsParent() throws Exception {
    String out = run("admin", "admin", "sync", "action Jira.Edit.CreateSubtask DEMO-1", "edit summary Child_made",
      "edit issue_type Sub-task", "action Edit.Commit", "upload");
    StandinData d = server.getData();
    synchronized (d) {
      // The loop returns at the first issue with this summary, so reaching fail means no such
      // issue was created.
      for (Issue i : d.issues)
        if ("Child made".equals(i.summary)) {
          assertTrue(out, out.contains(i.key + ": Uploaded"));
          assertEquals("DEMO-1", i.parent.key);
          return;
        }
    }
    fail(out);
  }

  @Test
  public void serverChangeBeforeTheUploadIsAConflictAndTheServerKeepsItsValue() throws Exception {
    Issue issue = fresh("DEMO", "upload job");
    String out = run("admin", "admin", "sync", "action Edit.EditArtifact " + issue.key, "edit summary Mine",
      "action Edit.Commit", "update " + issue.key + " summary=Theirs", "upload", "local " + issue.key);
    assertTrue(out, out.contains("concurrently modified on server"));
    assertEquals("Theirs", issue.summary);
    assertTrue(out, out.contains("sys:syncState = CONFLICT"));
    assertTrue(out, out.contains("jira:issue:summary = Mine"));
  }

  @Test
  public void newCommentIsAddedOnce() throws Exception {
    Issue issue = fresh("DEMO", "upload job");
    String out = run("admin", "admin", "sync", "action Edit.EditArtifact " + issue.key, "edit add_comment Seen_here",
      "action Edit.Commit", "upload", "upload", "local " + issue.key);
    assertTrue(out, out.contains(issue.key + ": Uploaded"));
    assertTrue(out, out.contains("nothing to upload"));
    assertEquals(1, issue.comments.size());
    assertEquals("Seen here", issue.comments.get(0).body);
  }

  @Test
  public void changedProjectAndTypeMoveTheIssueOnTheServer() throws Exception {
    Issue issue = fresh("DEMO", "upload job");
    String key = issue.key;
    String moved;
    StandinData d = server.getData();
    synchronized (d) {
      // The expected key is taken before the upload from TEST's next number, because a project
      // change gives the issue a new key. The local dump is then requested under that new key.
      moved = "TEST-" + d.projectByKey("TEST").nextNumber;
    }
    String out = run("admin", "admin", "sync", "action Edit.EditArtifact " + key, "edit project Test_Project",
      "edit issue_type Bug", "action Edit.Commit", "upload", "upload", "local " + moved);
    assertTrue(out, out.contains(moved + ": Uploaded"));
    assertTrue(out, out.contains("nothing to upload"));
    assertEquals(moved, issue.key);
    assertEquals(1, issue.typeId);
    // The local item must point at the new project and type records and have no sync state left.
    assertTrue(out, out.contains("jira:issue:project = jira:types.project:TEST"));
    assertTrue(out, out.contains("jira:issue:type = jira:types.issueType:Bug"));
    assertFalse(out, out.contains("sys:syncState"));
  }

  @Test
  public void textEmptyOnTheServerIsSentAndAServerChangeOfItIsRefused() throws Exception {
    Issue issue = fresh("DEMO", "upload job");
    // The first round fills environment while it is still empty on the server and uploads it. The
    // second round edits it again while the server changes it to "Theirs", so that upload is
    // refused and the server keeps its value.
    String out = run("admin", "admin", "sync", "action Edit.EditArtifact " + issue.key, "edit environment Win_11",
      "action Edit.Commit", "upload", "upload", "action Edit.EditArtifact " + issue.key, "edit environment Mine",
      "action Edit.Commit", "update " + issue.key + " environment=Theirs", "upload");
    assertTrue(out, out.contains(issue.key + ": Uploaded"));
    assertTrue(out, out.contains("nothing to upload"));
    assertTrue(out, out.contains("concurrently modified on server"));
    assertEquals("Theirs", issue.environment);
  }

  @Test
  public void componentsAndVersionsAreSent() throws Exception {
    Issue issue = fresh("DEMO", "upload job");
    // List fields are entered comma-separated, and the issue line printed by "issue" must show
    // them in the same order.
    String out = run("admin", "admin", "sync", "action Edit.EditArtifact " + issue.key, "edit components Backend,Frontend",
      "edit affects_versions 1.0", "edit fix_versions 1.0,2.0", "action Edit.Commit", "upload", "upload", "issue " + issue.key);
    assertTrue(out, out.contains("components [Backend, Frontend], affects [1.0], fix [1.0, 2.0]"));
    assertTrue(out, out.contains("nothing to upload"));
  }

  @Test
  public void dueDateTypedAsADateIsSent() throws Exception {
    Issue issue = fresh("DEMO", "upload job");
    // The due date is typed as a plain date and must appear unchanged in the printed issue line.
    String out = run("admin", "admin", "sync", "action Edit.EditArtifact " + issue.key, "edit due_date 2027-04-15",
      "action Edit.Commit", "upload", "upload", "issue " + issue.key);
    assertTrue(out, out.contains("due 2027-04-15"));
    assertTrue(out, out.contains("nothing to upload"));
  }

  @Test
  public void assigneeIsSent() throws Exception {
    Issue issue = fresh("DEMO", "upload job");
    // The assignee is chosen by the name shown in the editor and is stored on the server as the
    // user admin.
    String out = run("admin", "admin", "sync", "action Edit.EditArtifact " + issue.key, "edit assign_to Administrator",
      "action Edit.Commit", "upload", "upload");
    assertEquals("admin", issue.assignee);
    assertTrue(out, out.contains("nothing to upload"));
  }
  @Test
  public void newIssueIsCreatedWithComponentsAFixVersionOfItsProjectAndADueDate() throws Exception {
    String out = run("admin", "admin", "sync", "action Edit.NewArtifact", "edit project Demo_Project",
      "edit summary Made_with_lists", "edit issue_type Bug", "edit components Backend", "edit fix_versions 1.0",
      "edit due_date 2027-05-01", "action Edit.Commit", "upload");
    StandinData d = server.getData();
    synchronized (d) {
      for (Issue i : d.issues)
        if ("Made with lists".equals(i.summary)) {
          assertTrue(out, out.contains(i.key + ": Uploaded"));
          assertEquals(1, i.components.size());
          // The first fix version is resolved through the server data and must belong to the
          // issue's own project.
          assertTrue(i.project.versions.contains(d.version(i.fixVersions.get(0))));
          assertNotNull(i.due);
          return;
        }
    }
    fail(out);
  }
  @Test
  public void customFieldsAreSent() throws Exception {
    Issue issue = fresh("DEMO", "upload job");
    String out = run("admin", "admin", "sync", "action Edit.EditArtifact " + issue.key, "edit customer Globex",
      "edit story_points 5", "edit tags security release", "action Edit.Commit", "upload", "upload", "local " + issue.key);
    assertEquals("[Globex]", String.valueOf(issue.custom.get("customfield_10000")));
    assertEquals("[5]", String.valueOf(issue.custom.get("customfield_10001")));
    assertEquals("[security, release]", String.valueOf(issue.custom.get("customfield_10003")));
    assertTrue(out, out.contains("nothing to upload"));
    assertTrue(out, out.contains("Customer@customfield_10000 = Globex"));
  }
}
