/*
 * Drives the issue editor through action and edit commands after a sync. It checks the values and
 * choice lists the editor shows, what a commit writes to the local item, and which actions are
 * disabled and why. Each test is one run whose output is searched for expected lines, so the order
 * of the commands sets the state that later commands see.
 */
package jira.client;

import org.junit.Test;

import static org.junit.Assert.*;

public class EditorJobsTest extends StandinJobs {
  @Test
  public void editorShowsTheIssueAndMetadataAndCommitsALocalChange() throws Exception {
    // Edits take effect only when Edit.Commit runs, and the final "local DEMO-1" prints the stored
    // values that the later assertions check.
    String out = run("admin", "admin", "sync", "action Edit.EditArtifact DEMO-1", "edit summary", "edit issue_type", "edit priority",
      "edit components", "edit summary Renamed_locally", "edit priority Minor", "edit add_comment Seen", "action Edit.Commit",
      "local DEMO-1");
    assertTrue(out, out.contains("Edit.EditArtifact: opened editor \"Edit DEMO-1\""));
    assertTrue(out, out.contains("summary = Login page rejects valid passwords"));
    // Single-choice lists begin with an empty entry, while the multi-choice component list shows
    // the current set before "of".
    assertTrue(out, out.contains("issue_type = Bug of [, Bug, New Feature, Task, Improvement]"));
    assertTrue(out, out.contains("priority = Major of [, Blocker, Critical, Major, Minor, Trivial]"));
    assertTrue(out, out.contains("components = [Backend] of [Backend, Frontend]"));
    // The underscore in Renamed_locally is stored as a space.
    assertTrue(out, out.contains("jira:issue:summary = Renamed locally"));
    // Priority is stored as a reference to the priority item by name, not as the bare text.
    assertTrue(out, out.contains("jira:issue:priority = jira:types.priority:Minor"));
    assertTrue(out, out.contains("sys:syncState = EDITED"));
    // Only the presence of a server version is checked, not its value.
    assertTrue(out, out.contains("sys:serverVersion = "));
    assertTrue(out, out.contains("jira:comment.text = Seen"));
  }

  @Test
  public void newIssueAndSubTaskAreCreatedAndDiscardWritesNothing() throws Exception {
    // The script covers five cases in turn: a disabled sub-task creation on DEMO-3, a new issue
    // that refuses the Sub-task type, an edit that is discarded, an edit that is committed, and a
    // sub-task created under DEMO-1. The last line checks an action registered only by id.
    String out = run("admin", "admin", "sync", "action Jira.Edit.CreateSubtask DEMO-3", "action Edit.NewArtifact",
      "edit summary Fresh", "edit issue_type Sub-task", "edit issue_type Bug", "action Edit.Commit",
      "action Edit.EditArtifact DEMO-1", "edit summary Dropped", "edit issue_type Task", "action Edit.Discard",
      "action Edit.EditArtifact DEMO-1", "edit issue_type Task", "action Edit.Commit",
      "action Jira.Edit.CreateSubtask DEMO-1", "edit summary Part", "edit issue_type Sub-task", "action Edit.Commit",
      "local DEMO-1", "action Edit.Tag DEMO-1");
    // a sub-task cannot get a sub-task
    assertTrue(out, out.contains("Jira.Edit.CreateSubtask: disabled"));
    assertTrue(out, out.contains("Edit.NewArtifact: opened editor \"New Artifact\""));
    // A plain new issue offers no Sub-task choice, so the Bug choice made next is the one
    // committed.
    assertTrue(out, out.contains("edit issue_type: no choice Sub-task"));
    assertTrue(out, out.contains("Edit.Discard: discarded"));
    // A discarded edit must write nothing, so its summary never reaches the local values.
    assertFalse(out, out.contains("jira:issue:summary = Dropped"));
    assertTrue(out, out.contains("Jira.Edit.CreateSubtask: opened editor \"New Sub-Task DEMO-1\""));
    assertTrue(out, out.contains("jira:issue:parent = "));
    assertTrue(out, out.contains("sys:itemState = NEW"));
    assertTrue(out, out.contains("jira:issue:summary = Part"));
    assertTrue(out, out.contains("jira:issue:type = jira:types.issueType:Sub-task"));
    assertTrue(out, out.contains("Edit.Tag: disabled: Edit.Tag is registered as a bare id"));
  }

  /**
   * Actions are tried both without an issue and with an issue but no attachment. Each must report
   * which missing object disables it, and none may raise an error.
   */
  @Test
  public void actionsWithoutTheirObjectAreDisabled() throws Exception {
    String out = run("admin", "admin", "sync", "action Edit.EditArtifact", "action Jira.Edit.CreateSubtask",
      "action Edit.EditArtifact DEMO-1", "action Jira.Attachments.Editor.Rename");
    assertTrue(out, out.contains("Edit.EditArtifact: disabled: nothing here offers loadedItem"));
    assertTrue(out, out.contains("Jira.Edit.CreateSubtask: disabled: nothing here offers loadedItem"));
    assertTrue(out, out.contains("Jira.Attachments.Editor.Rename: disabled: nothing here offers attachment"));
    assertFalse(out, out.contains("error:"));
  }
}
