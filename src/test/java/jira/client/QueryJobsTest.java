package jira.client;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Local queries run from the host become server searches.
 */
public class QueryJobsTest extends StandinJobs {
  @Test
  public void queriesDownloadWhatTheyMatch() throws Exception {
    String out = run("admin", "admin", "sync", "query status=Open", "query status=Open and type=Bug",
      "query status=Open or type=Task");
    assertTrue(out, out.contains("search: status=1\ncame back: DEMO-1 DEMO-3\n"));
    assertTrue(out, out.contains("came back: DEMO-1\n"));
    // The or query is expected to send a separate navigator request for the type=3 operand.
    assertTrue(out, out.contains("IssueNavigator.jspa?type=3&reset=true"));
    assertTrue(out, out.contains("came back: DEMO-1 DEMO-2 DEMO-3\n"));
  }

  @Test
  public void projectQueriesSendTheProjectId() throws Exception {
    String out = run("admin", "admin", "sync", "query project=DEMO", "query status=Open and project=Demo_Project");
    assertTrue(out, out.contains("search: pid=10000\ncame back: DEMO-1 DEMO-2 DEMO-3\n"));
    // Project and status criteria may come out in either order, so the regex accepts both.
    assertTrue(out, out.matches("(?s).*search: (pid=10000&status=1|status=1&pid=10000)\ncame back: DEMO-1 DEMO-3\n.*"));
  }

  @Test
  public void textQueriesSendTheWords() throws Exception {
    String out = run("admin", "admin", "sync", "query text=login", "query text=nosuchword");
    assertTrue(out, out.contains("search: query=%2Blogin*&summary=true&description=true&body=true&environment=true\ncame back: DEMO-1\n"));
    // A text search with no match still prints "came back:" with an empty key list.
    assertTrue(out, out.contains("&environment=true\ncame back:\n"));
  }
}
