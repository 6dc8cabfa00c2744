/*
 * Creates, updates, transitions, comments on and logs work against issues by sending text commands
 * through run. Each command is sent as a given user, and the test checks both the printed output
 * and the server's issue data. The helpers find an issue by key, pick the n-th issue reported as
 * changed, and assert on output text. Failing commands are run alongside successful ones so that a
 * failure message and the unchanged data can be checked in the same run.
 */
package jira.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jira.standin.StandinData;
import org.junit.Test;

/**
 * The jobs that change issues, through the example host's commands against the stand-in.
 */
public class ChangeJobsTest extends StandinJobs {
  /**
   * Reads the issue straight from the server's data. Assertions therefore see what the server
   * actually stored, not what the client printed.
   */
  private static StandinData.Issue issue(String key) {
    return server.getData().issueByKey(key);
  }

  /**
   * Scans the output for "changed KEY" lines and asserts that at least n of them exist. It returns
   * the issue named by the n-th line. For example, n = 2 skips the first created issue and returns
   * the second.
   */
  private static StandinData.Issue created(String output, int n) {
    Matcher m = Pattern.compile("changed (\\S+)").matcher(output);
    for (int i = 0; i < n; i++)
      assertTrue(output, m.find());
    return issue(m.group(1));
  }

  private static void has(String output, String text) {
    assertTrue(output, output.contains(text));
  }

  @Test
  public void createThroughForms() throws Exception {
    // The count is taken before the run because the third create lacks a summary and must add
    // nothing, so the total grows by 2, not 3.
    int count = server.getData().issues.size();
    // Underscores in values stand for spaces, which is why summary=Form_task is printed as 'Form
    // task'.
    String out = run("admin", "admin", "create projectId=10000 typeId=3 summary=Form_task priorityId=2 due=2027-01-31 componentIds=10001",
      "create projectId=10001 typeId=4 summary=Other", "create projectId=10000 typeId=3 priorityId=2");
    StandinData.Issue first = created(out, 1);
    assertEquals(Arrays.asList(10001), first.components);
    // The priority name is looked up from the server's data for id 2 rather than written into the
    // expected text.
    has(out, "issue " + first.key + " 'Form task' Task parent null status Open resolution Unresolved priority "
      + StandinData.byId(server.getData().priorities, 2).name + " due 2027-01-31");
    assertEquals("TEST", created(out, 2).project.key);
    has(out, "failed: JIRA server did not accept the form: You must specify a summary of the issue.");
    assertEquals(count + 2, server.getData().issues.size());
  }

  @Test
  public void createThroughSoap() throws Exception {
    // The comma list versionIds=10002,10003 must arrive as two version ids in that order. The
    // reporter must be the logged-in user, jdoe.
    String out = run("jdoe", "jdoe", "createsoap projectKey=TEST typeId=1 summary=Soap_bug versionIds=10002,10003 customfield_10000=Initech",
      "createsoap projectKey=DEMO typeId=2 summary=Feature", "createsoap projectKey=TEST typeId=1");
    StandinData.Issue first = created(out, 1);
    assertEquals("jdoe", first.reporter);
    assertEquals(Arrays.asList(10002, 10003), first.versions);
    assertEquals(Arrays.asList("Initech"), first.custom.get("customfield_10000"));
    // Versions are printed by name, not by id.
    has(out, "  versions [0.9, 1.0] ");
    assertEquals("Feature", created(out, 2).summary);
    has(out, "failed: Invalid value for field summary: You must specify a summary of the issue.");
  }

  @Test
  public void createSubTask() throws Exception {
    // Each sub-task must link to the issue named in its command. The third command has no summary
    // and must fail.
    String out = run("admin", "admin", "subtask DEMO-1 typeId=5 summary=Part", "subtask TEST-1 typeId=5 summary=Piece",
      "subtask DEMO-1 typeId=5");
    assertEquals("DEMO-1", created(out, 1).parent.key);
    assertEquals("TEST-1", created(out, 2).parent.key);
    has(out, "'Part' Sub-task parent DEMO-1 status Open");
    has(out, "failed: JIRA server did not accept the form: You must specify a summary of the issue.");
  }

  @Test
  public void updateFields() throws Exception {
    // Three updates run in order: many fields on DEMO-2, a fix version and an assignee on TEST-1,
    // and one on DEMO-99. The DEMO-99 update is expected to fail with the permission message.
    String out = run("admin", "admin",
      "update DEMO-2 summary=Renamed priorityId=1 due=2027-03-01 versionIds=10000,10001 componentIds=10001 customfield_10000=Umbrella",
      "update TEST-1 fixedVersionIds=10003 assigneeUser=admin", "update DEMO-99 summary=x");
    StandinData.Issue changed = issue("DEMO-2");
    assertEquals("Renamed", changed.summary);
    assertEquals(1, changed.priorityId);
    assertEquals(Arrays.asList(10000, 10001), changed.versions);
    assertEquals(Arrays.asList("Umbrella"), changed.custom.get("customfield_10000"));
    has(out, "'Renamed' Task parent null status In Progress resolution Unresolved priority Blocker due 2027-03-01");
    has(out, "  versions [1.0, 2.0] fixVersions [2.0] components [Frontend]");
    has(out, "  customfield_10000 [Umbrella]");
    assertEquals(Arrays.asList(10003), issue("TEST-1").fixVersions);
    assertEquals("admin", issue("TEST-1").assignee);
    has(out, "failed: JIRA server reported that you have no permission");
  }

  @Test
  public void workflow() throws Exception {
    // A fresh issue is created first, so that the transitions start from the state a new issue
    // has.
    String key = created(run("admin", "admin", "createsoap projectKey=DEMO typeId=3 summary=Flow"), 1).key;
    // After transition 5 resolves the issue with resolution 2, transition 4 is expected to be
    // refused for it. TEST-1's transition 3 is expected to leave status 4, which the output prints
    // as Reopened.
    String out = run("admin", "admin", "transitions " + key, "transition " + key + " 5 resolutionId=2", "transition " + key + " 4",
      "transition TEST-1 3");
    has(out, "transition 4 Start Progress []");
    // The listing shows each transition's fields with their kinds, and an empty list when there
    // are none.
    has(out, "transition 5 Resolve Issue [resolution(RESOLUTION_ID), fixVersions(LIST_FIXED_VERSION_IDS), assignee(ASSIGNEE_USER)]");
    assertEquals(5, issue(key).statusId);
    assertEquals(Integer.valueOf(2), issue(key).resolutionId);
    has(out, "status Resolved resolution Won't Fix");
    has(out, "Workflow action with id '4' is not valid for issue " + key);
    assertEquals(4, issue("TEST-1").statusId);
    has(out, "issue TEST-1 'Speed up the core' Improvement parent null status Reopened resolution Unresolved");
  }

  /**
   * jdoe adds two comments to DEMO-3 and one to TEST-1, and admin then edits two of them. A role
   * or group given with a comment sets its visibility level. An edit that names neither clears the
   * level again. The author stays jdoe while updateAuthor becomes admin.
   */
  @Test
  public void comments() throws Exception {
    StandinData.Issue target = issue("DEMO-3");
    int before = target.comments.size();
    run("jdoe", "jdoe", "comment DEMO-3 Plain", "comment DEMO-3 Devs role=Developers", "comment TEST-1 Group group=jira-developers");
    assertEquals(before + 2, target.comments.size());
    StandinData.Comment plain = target.comments.get(before);
    StandinData.Comment devs = target.comments.get(before + 1);
    assertEquals("Plain", plain.body);
    assertNull(plain.groupLevel);
    assertNull(plain.roleLevel);
    assertEquals(Long.valueOf(10001), devs.roleLevel);
    // The group comment is the newest one on TEST-1, because it was appended last.
    StandinData.Comment group = issue("TEST-1").comments.get(issue("TEST-1").comments.size() - 1);
    assertEquals("jira-developers", group.groupLevel);
    String out = run("admin", "admin", "editcomment DEMO-3 " + devs.id + " Edited role=Administrators",
      "editcomment TEST-1 " + group.id + " Public");
    assertEquals("Edited", devs.body);
    assertEquals(Long.valueOf(10002), devs.roleLevel);
    assertEquals("admin", devs.updateAuthor);
    has(out, "  comment " + devs.id + " 'Edited' by jdoe group null role Administrators");
    assertNull(group.groupLevel);
    has(out, "  comment " + group.id + " 'Public' by jdoe group null role null");
  }

  /**
   * Durations are given in minutes and stored in seconds, so 15 becomes 900. "auto" and "leave"
   * choose how the remaining estimate reacts, and "new=N" sets it to N minutes. Trace on DEMO-1:
   * new=60 gives 3600. Raising the first log from 30 to 60 with auto takes 1800 more, leaving
   * 1800. Finally new=15 gives 900.
   */
  @Test
  public void worklogs() throws Exception {
    StandinData.Issue target = issue("DEMO-1");
    String out = run("admin", "admin", "worklog DEMO-1 2026-12-01 30 auto Fixed", "worklog DEMO-1 2026-12-02 20 leave",
      "worklog DEMO-1 2026-12-03 10 new=60 Devs role=Developers:10001", "worklog TEST-1 2026-12-03 15 leave");
    int n = target.worklogs.size();
    // The three newest DEMO-1 worklogs are the ones this run added, in command order.
    int[] ids = {target.worklogs.get(n - 3).id, target.worklogs.get(n - 2).id, target.worklogs.get(n - 1).id};
    has(out, "worklog " + ids[0] + "\n");
    assertEquals(3600L, target.estimate.longValue());
    assertEquals(Long.valueOf(10001), target.worklogs.get(n - 1).roleLevelId);
    has(out, "remaining 1h 0m");
    assertEquals(900L, issue("TEST-1").worklogs.get(issue("TEST-1").worklogs.size() - 1).seconds);
    run("admin", "admin", "editworklog DEMO-1 " + ids[0] + " 2026-12-01 60 auto", "editworklog DEMO-1 " + ids[1] + " 2026-12-02 30 leave");
    assertEquals(1800L, target.estimate.longValue());
    run("admin", "admin", "deleteworklog DEMO-1 " + ids[2] + " auto", "deleteworklog DEMO-1 " + ids[1] + " leave",
      "editworklog DEMO-1 " + ids[0] + " 2026-12-01 90 new=15");
    assertEquals(900L, target.estimate.longValue());
    // Two of the three added worklogs are deleted. The first one remains and now holds 90 minutes,
    // which is 5400 seconds.
    assertEquals(n - 2, target.worklogs.size());
    assertEquals(5400L, target.worklogs.get(n - 3).seconds);
  }

  @Test
  public void worklogPermissions() throws Exception {
    // Both users may create and change their own worklogs, but only admin may edit or delete other
    // users' worklogs.
    has(run("jdoe", "jdoe", "worklogperms DEMO-1"), "create true editOwn true editOthers false deleteOwn true deleteOthers false");
    has(run("admin", "admin", "worklogperms DEMO-1"), "create true editOwn true editOthers true deleteOwn true deleteOthers true");
  }
}
