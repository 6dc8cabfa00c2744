package jira.client;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The jobs of the start: address check, issue-key links, remote API warning.
 */
public class StartJobsTest extends StandinJobs {
  @Test
  public void addressCheckTellsJiraFromUnreachableAndOtherServers() throws Exception {
    String base = server.getBaseUrl();
    String out = run("admin", "admin", "address " + base + "/browse/DEMO-1", "address http://127.0.0.1:1",
      "address " + base + "/nosuchpath");
    assertTrue(out, out.contains("supported true"));
    assertTrue(out, out.contains("connection name DEMO-1"));
    assertTrue(out, out.contains("check " + base + ": JIRA server answers"));
    assertTrue(out, out.contains("check http://127.0.0.1:1: Cannot connect"));
    assertTrue(out, out.contains("check " + base + "/nosuchpath: No JIRA server at"));
  }

  @Test
  public void issueKeysOfLoadedProjectsBecomeLinksThatOpenTheIssue() throws Exception {
    String out = run("admin", "admin", "annotate DEMO-1", "sync", "annotate See DEMO-1, TEST-2, NOPE-3 or demo-4");
    assertTrue(out, out.contains("links 0"));
    assertTrue(out, out.contains("links 2"));
    assertTrue(out, out.contains("link DEMO-1 at 4: View DEMO-1"));
    assertTrue(out, out.contains("link TEST-2 at 12: View TEST-2"));
    assertTrue(out, out.contains("found DEMO-1 Login page rejects valid passwords"));
  }
}
