package jira.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jira.standin.StandinData;
import org.junit.Test;

/**
 * The jobs that change issues, through the example host's commands against the stand-in.
 */
public class ChangeJobsTest extends StandinJobs {
  private static StandinData.Issue issue(String key) {
    return server.getData().issueByKey(key);
  }

  private static String found(String regex, String output) {
    Matcher m = Pattern.compile(regex).matcher(output);
    assertTrue(output, m.find());
    return m.group(1);
  }

  private static String name(List<? extends StandinData.Named> list, int id) {
    return StandinData.byId(list, id).name;
  }

  @Test
  public void createThroughForms() throws Exception {
    int count = server.getData().issues.size();
    String out = run("admin", "admin", "create projectId=10000 typeId=3 summary=Form_task priorityId=2 due=2027-01-31 componentIds=10001",
      "create projectId=10000 typeId=3 priorityId=2");
    StandinData.Issue created = issue(found("changed (DEMO-\\d+)", out));
    assertEquals("Form task", created.summary);
    assertEquals(Arrays.asList(10001), created.components);
    assertTrue(out, out.contains("issue " + created.key + " 'Form task' Task parent null status Open resolution Unresolved priority "
      + name(server.getData().priorities, 2) + " due 2027-01-31"));
    assertTrue(out, out.contains("failed: JIRA server did not accept the form: You must specify a summary of the issue."));
    assertEquals(count + 1, server.getData().issues.size());
  }

  @Test
  public void createThroughSoap() throws Exception {
    String out = run("jdoe", "jdoe", "createsoap projectKey=TEST typeId=1 summary=Soap_bug versionIds=10002,10003 customfield_10000=Initech",
      "createsoap projectKey=TEST typeId=1");
    StandinData.Issue created = issue(found("changed (TEST-\\d+)", out));
    assertEquals("jdoe", created.reporter);
    assertEquals(Arrays.asList(10002, 10003), created.versions);
    assertEquals(Arrays.asList("Initech"), created.custom.get("customfield_10000"));
    assertTrue(out, out.contains("  versions [0.9, 1.0] "));
    assertTrue(out, out.contains("failed: Invalid value for field summary: You must specify a summary of the issue."));
  }

  @Test
  public void createSubTask() throws Exception {
    String out = run("admin", "admin", "subtask DEMO-1 typeId=5 summary=Part", "subtask DEMO-1 typeId=5");
    StandinData.Issue created = issue(found("changed (DEMO-\\d+)", out));
    assertEquals("DEMO-1", created.parent.key);
    assertTrue(out, out.contains("'Part' Sub-task parent DEMO-1 status Open"));
    assertTrue(out, out.contains("failed: JIRA server did not accept the form: You must specify a summary of the issue."));
  }

  @Test
  public void updateFields() throws Exception {
    String out = run("admin", "admin",
      "update DEMO-2 summary=Renamed priorityId=1 due=2027-03-01 versionIds=10000,10001 componentIds=10001 customfield_10000=Umbrella",
      "update DEMO-99 summary=x");
    StandinData.Issue changed = issue("DEMO-2");
    assertEquals("Renamed", changed.summary);
    assertEquals(1, changed.priorityId);
    assertEquals(Arrays.asList(10000, 10001), changed.versions);
    assertEquals(Arrays.asList(10001), changed.components);
    assertEquals(Arrays.asList("Umbrella"), changed.custom.get("customfield_10000"));
    assertTrue(out, out.contains("'Renamed' Task parent null status " + name(server.getData().statuses, changed.statusId)
      + " resolution Unresolved priority Blocker due 2027-03-01"));
    assertTrue(out, out.contains("  versions [1.0, 2.0] fixVersions [2.0] components [Frontend]"));
    assertTrue(out, out.contains("  customfield_10000 [Umbrella]"));
    assertTrue(out, out.contains("failed: JIRA server reported that you have no permission"));
  }

  @Test
  public void workflow() throws Exception {
    String key = found("changed (DEMO-\\d+)", run("admin", "admin", "createsoap projectKey=DEMO typeId=3 summary=Flow"));
    String out = run("admin", "admin", "transitions " + key, "transition " + key + " 5 resolutionId=2", "transition " + key + " 4");
    assertTrue(out, out.contains("transition 4 Start Progress []"));
    assertTrue(out, out.contains("transition 5 Resolve Issue [resolution(RESOLUTION_ID), fixVersions(LIST_FIXED_VERSION_IDS), assignee(ASSIGNEE_USER)]"));
    assertEquals(5, issue(key).statusId);
    assertEquals(Integer.valueOf(2), issue(key).resolutionId);
    assertTrue(out, out.contains("status Resolved resolution Won't Fix"));
    assertTrue(out, out.contains("Workflow action with id '4' is not valid for issue " + key));
  }

  @Test
  public void comments() throws Exception {
    StandinData.Issue target = issue("DEMO-3");
    int before = target.comments.size();
    run("jdoe", "jdoe", "comment DEMO-3 Plain", "comment DEMO-3 Devs role=Developers", "comment DEMO-3 Group group=jira-developers");
    assertEquals(before + 3, target.comments.size());
    StandinData.Comment plain = target.comments.get(before);
    StandinData.Comment devs = target.comments.get(before + 1);
    assertEquals("Plain", plain.body);
    assertNull(plain.groupLevel);
    assertNull(plain.roleLevel);
    assertEquals(Long.valueOf(10001), devs.roleLevel);
    assertEquals("jira-developers", target.comments.get(before + 2).groupLevel);
    String out = run("admin", "admin", "editcomment DEMO-3 " + devs.id + " Edited role=Administrators");
    assertEquals("Edited", devs.body);
    assertEquals(Long.valueOf(10002), devs.roleLevel);
    assertEquals("admin", devs.updateAuthor);
    assertTrue(out, out.contains("  comment " + devs.id + " 'Edited' by jdoe group null role Administrators"));
  }

  @Test
  public void worklogs() throws Exception {
    StandinData.Issue target = issue("DEMO-1");
    long remaining = target.estimate;
    String out = run("admin", "admin", "worklog DEMO-1 2026-12-01 30 auto Fixed", "worklog DEMO-1 2026-12-02 20 leave",
      "worklog DEMO-1 2026-12-03 10 new=60 Devs role=Developers:10001");
    int n = target.worklogs.size();
    int[] ids = {target.worklogs.get(n - 3).id, target.worklogs.get(n - 2).id, target.worklogs.get(n - 1).id};
    assertTrue(out, out.contains("worklog " + ids[0] + "\n") && out.contains("worklog " + ids[2] + "\n"));
    assertEquals(3600L, target.estimate.longValue());
    assertEquals(Long.valueOf(10001), target.worklogs.get(target.worklogs.size() - 1).roleLevelId);
    assertTrue(out, out.contains("remaining " + (remaining - 1800) / 3600 + "h " + (remaining - 1800) % 3600 / 60 + "m"));
    assertTrue(out, out.contains("remaining 1h 0m"));
    run("admin", "admin", "editworklog DEMO-1 " + ids[0] + " 2026-12-01 60 auto", "editworklog DEMO-1 " + ids[1] + " 2026-12-02 30 leave");
    assertEquals(1800L, target.estimate.longValue());
    run("admin", "admin", "deleteworklog DEMO-1 " + ids[2] + " auto", "deleteworklog DEMO-1 " + ids[1] + " leave",
      "editworklog DEMO-1 " + ids[0] + " 2026-12-01 90 new=15");
    assertEquals(900L, target.estimate.longValue());
    assertEquals(n - 2, target.worklogs.size());
    assertEquals(5400L, target.worklogs.get(n - 3).seconds);
  }

  @Test
  public void worklogPermissions() throws Exception {
    String own = run("jdoe", "jdoe", "worklogperms DEMO-1");
    assertTrue(own, own.contains("create true editOwn true editOthers false deleteOwn true deleteOthers false"));
    String admin = run("admin", "admin", "worklogperms DEMO-1");
    assertTrue(admin, admin.contains("create true editOwn true editOthers true deleteOwn true deleteOthers true"));
  }
}
