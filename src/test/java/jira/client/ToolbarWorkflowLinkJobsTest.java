/*
 * Runs workflow and link toolbar actions through their dialogs on fresh issues, uploads, and
 * checks both the server's data and the local dump. In dialog commands, underscores stand for
 * spaces: Start_Progress is reported as Start Progress. A final dump without any sys: attribute
 * means no local change is left pending.
 */
package jira.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jira.standin.StandinData;
import jira.standin.StandinData.Issue;
import org.junit.Test;

/**
 * The issue toolbar's workflow and link actions record a local change that the upload sends.
 */
public class ToolbarWorkflowLinkJobsTest extends StandinJobs {
  /**
   * True when a link of the named type runs from the first issue to the second. Issues are
   * compared by reference, so callers must pass the objects that fresh returned.
   */
  private static boolean linked(Issue from, Issue to, String type) {
    StandinData d = server.getData();
    synchronized (d) {
      for (StandinData.Link link : d.links)
        if (link.from == from && link.to == to && link.type.name.equals(type))
          return true;
    }
    return false;
  }

  /** What the host printed after its last command that starts so. */
  private static String after(String out, String command) {
    // If no command starts this way, lastIndexOf gives -1 and substring throws.
    return out.substring(out.lastIndexOf(command));
  }

  @Test
  public void workflowActionOfTheToolbarGroupIsSentByTheUpload() throws Exception {
    Issue issue = fresh("DEMO");
    String out = run("admin", "admin", "sync", "action Jira.Edit.WorkflowAction " + issue.key, "dialog action Resolve_Issue",
      "dialog status Resolved", "dialog resolution Won't_Fix", "dialog ok", "local " + issue.key, "upload", "upload",
      "local " + issue.key);
    assertTrue(out, out.contains("jira:issue:status = jira:types.status:Resolved"));
    assertTrue(out, out.contains(issue.key + ": Uploaded"));
    // Status id 5 is the Resolved status, as the refusal in the next test shows, and resolution 2
    // is the Won't Fix chosen in the dialog.
    assertEquals(5, issue.statusId);
    assertEquals(Integer.valueOf(2), issue.resolutionId);
    assertTrue(out, out.contains("nothing to upload"));
    assertFalse(out, after(out, "local ").contains("sys:"));
  }

  @Test
  public void workflowStepPlannedFromAnotherStatusIsRefused() throws Exception {
    Issue issue = fresh("DEMO");
    String out = run("admin", "admin", "sync", "action Jira.Edit.WorkflowAction " + issue.key, "dialog action Start_Progress",
      "dialog status In_Progress", "dialog ok", "transition " + issue.key + " 5", "upload");
    assertTrue(out, out.contains("Cannot apply Start Progress to issue status Resolved"));
    assertEquals(5, issue.statusId);
  }

  @Test
  public void addLinksSendsTheNewLink() throws Exception {
    Issue issue = fresh("DEMO");
    Issue other = fresh("TEST");
    String out = run("admin", "admin", "sync", "action Jira.Edit.AddLinks " + issue.key, "dialog link duplicates",
      "dialog issue " + other.key, "dialog ok", "upload", "upload", "local " + issue.key);
    assertTrue(out, linked(issue, other, "Duplicate"));
    assertTrue(out, out.contains("nothing to upload"));
    assertFalse(out, after(out, "local ").contains("sys:"));
  }

  @Test
  public void linkTwoIssuesLinksTheSelectedOnes() throws Exception {
    Issue issue = fresh("DEMO");
    Issue other = fresh("DEMO");
    String out = run("admin", "admin", "sync", "action Jira.Edit.LinkTwoIssues " + issue.key + " " + other.key,
      "dialog link is_duplicated_by", "dialog ok", "upload", "upload");
    // is_duplicated_by reverses the direction: the stored Duplicate link runs from the other issue
    // to the first one.
    assertTrue(out, linked(other, issue, "Duplicate"));
    assertTrue(out, out.contains("nothing to upload"));
  }

  @Test
  public void resolveAsDuplicateResolvesAndLinks() throws Exception {
    Issue issue = fresh("DEMO");
    Issue other = fresh("DEMO");
    String out = run("admin", "admin", "sync", "action Jira.Edit.ResolveAsDuplicate " + issue.key,
      "dialog duplicate_of " + other.key, "dialog ok", "upload", "upload", "local " + issue.key);
    assertEquals(5, issue.statusId);
    // The single action both resolves the issue (resolution id 3) and adds a Duplicate link from
    // it to the chosen issue.
    assertEquals(Integer.valueOf(3), issue.resolutionId);
    assertTrue(out, linked(issue, other, "Duplicate"));
    assertTrue(out, out.contains("nothing to upload"));
    assertFalse(out, after(out, "local ").contains("sys:"));
  }
}
