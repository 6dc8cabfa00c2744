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
      "query status=Open or type=Task", "query status=Open and text=login");
    assertTrue(out, out.contains("search: status=1\ncame back: DEMO-1 DEMO-3\n"));
    assertTrue(out, out.contains("came back: DEMO-1\n"));
    assertTrue(out, out.contains("IssueNavigator.jspa?type=3&reset=true"));
    assertTrue(out, out.contains("came back: DEMO-1 DEMO-2 DEMO-3\n"));
    assertTrue(out, out.contains("search: none sent\ncame back:\n"));
    assertTrue(out, out.contains("problem: The query cannot be sent"));
  }
}
