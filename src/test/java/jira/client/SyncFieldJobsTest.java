/*
 * Runs scripted host sessions as admin and checks what one full sync prints for an item: a
 * sub-task's parent reference, the no-resolution value and how a query on it reaches the server,
 * system labels and the editable field list. The last test edits two custom fields in the editor,
 * commits, and uploads twice; the second upload printing nothing to upload shows that the first
 * one sent everything.
 */
package jira.client;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * What one full sync stores: parents, the no-resolution item, labels and the custom fields offered.
 */
public class SyncFieldJobsTest extends StandinJobs {
  @Test
  public void subTaskHasItsParentAfterOneSync() throws Exception {
    String out = run("admin", "admin", "sync", "local DEMO-3");
    assertTrue(out, out.contains("jira:issue:parent = jira:type:issue:DEMO-2"));
  }

  @Test
  public void noResolutionIsNamedUnresolvedAndQueried() throws Exception {
    String out = run("admin", "admin", "sync", "local DEMO-2", "query resolution=Unresolved");
    assertTrue(out, out.contains("jira:issue:resolution = jira:types.resolution:Unresolved"));
    // The query on Unresolved is passed to the server search as resolution=-1, and all three DEMO
    // issues come back.
    assertTrue(out, out.contains("search: resolution=-1"));
    assertTrue(out, out.contains("came back: DEMO-1 DEMO-2 DEMO-3"));
  }

  @Test
  public void systemLabelsLand() throws Exception {
    String out = run("admin", "admin", "sync", "local DEMO-1");
    assertTrue(out, out.contains("Labels@labels = login"));
    assertTrue(out, out.contains("editableFields = [jira:types.field:Labels, "));
  }

  @Test
  public void editorOffersDateAndLabelsFieldsAndCommitsThem() throws Exception {
    // the fields dialog lists both as well (FieldsMergeJobsTest)
    String out = run("admin", "admin", "sync", "action Edit.EditArtifact DEMO-1", "edit target_date", "edit tags",
      "edit target_date 2027-01-15", "edit tags security release", "action Edit.Commit", "local DEMO-1", "upload",
      "issue DEMO-1", "upload");
    // Before the values are entered, the editor shows target_date empty and tags holding the
    // synced value security.
    assertTrue(out, out.contains("target_date = \n"));
    assertTrue(out, out.contains("tags = security\n"));
    // After the commit, the local dump stores the date as a number and the tags as one
    // space-joined string.
    assertTrue(out, out.contains("Target Date@customfield_10002 = 20833"));
    assertTrue(out, out.contains("Tags@customfield_10003 = security release"));
    assertTrue(out, out.contains("Target Date [Fri, 15 Jan 2027 00:00:00 "));
    assertTrue(out, out.contains("nothing to upload"));
  }
}
