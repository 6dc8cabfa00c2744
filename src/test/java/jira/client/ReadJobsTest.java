package jira.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import jira.standin.StandinData;
import org.junit.Test;

/**
 * The read jobs through the example host against the stand-in: login, metadata, search, count,
 * issues by key and the licence check.
 */
public class ReadJobsTest extends StandinJobs {
  @Test
  public void loginReadsServerInfoAndLogsIn() throws Exception {
    // Server info and login run in one connection, in that order.
    String out = run("admin", "admin", "serverinfo", "login");
    assertTrue(out, out.contains("SERVER.VERSION=" + StandinData.VERSION));
    assertTrue(out, out.contains("EDITION=" + StandinData.EDITION));
    assertTrue(out, out.contains("remote api ok"));
    assertTrue(out, out.contains("login ok"));
  }

  @Test
  public void wrongPasswordIsIncorrectCredentials() throws Exception {
    String out = run("admin", "wrong", "login");
    // The failed login must show up as this exception text and never print "login ok".
    assertTrue(out, out.contains("IncorrectCredentialsException: invalid credentials"));
    assertFalse(out, out.contains("login ok"));
  }

  @Test
  public void formLoginWhenRestLoginIsOff() throws Exception {
    // the setting is read once per JVM, so this runs the host in a JVM of its own
    ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
      "-Djira.disable.rest.login=true", "-cp", System.getProperty("java.class.path"), ExampleHost.class.getName(),
      server.getBaseUrl(), "jdoe", "jdoe");
    // Merging stderr into stdout lets one read loop drain all output, so the child cannot stall on
    // a full error pipe.
    pb.redirectErrorStream(true);
    Process p = pb.start();
    p.getOutputStream().write("issue DEMO-2\nquit\n".getBytes("UTF-8"));
    // Closing stdin after "quit" ends the host's input.
    p.getOutputStream().close();
    InputStream in = p.getInputStream();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0;)
      bytes.write(buf, 0, n);
    // Waits only after the output has been read to its end.
    p.waitFor();
    String out = bytes.toString("UTF-8");
    assertTrue(out, out.contains("issue DEMO-2 " + server.getData().issueByKey("DEMO-2").summary));
    // The output must not mention REST, since REST login was switched off for this process.
    assertFalse(out, out.contains("REST"));
  }

  @Test
  public void metadataHasEverySection() throws Exception {
    String out = run("admin", "admin", "metadata");
    StandinData data = server.getData();
    // Projects print as key=name pairs, each ended by ";".
    assertTrue(out, out.contains("section PROJECTS (" + data.projects.size() + "): DEMO=Demo Project; TEST=Test Project;"));
    assertTrue(out, out.contains("section ISSUE_TYPES (" + data.issueTypes.size() + "):"));
    assertTrue(out, out.contains("Sub-task(sub-task);"));
    assertTrue(out, out.contains("section STATUSES (" + data.statuses.size() + "):"));
    // The component count is fixed at 2, not read from the data.
    assertTrue(out, out.contains("section COMPONENTS (2): Backend; Frontend;"));
    assertTrue(out, out.contains("section SECURITY_LEVELS (1): " + data.securityLevels.get(0).name + ";"));
    assertTrue(out, out.contains("section SERVER_TITLE (1):"));
    assertTrue(out, out.contains("done"));
    assertFalse(out, out.contains("error"));
  }

  @Test
  public void searchAndCountByProject() throws Exception {
    int demo = 0;
    for (StandinData.Issue issue : server.getData().issues)
      if (issue.project.key.equals("DEMO"))
        demo++;
    // pid=10001 must return TEST issues only, and count with no parameter covers every issue.
    String out = run("admin", "admin", "search pid=10001", "count pid=10000", "count");
    assertTrue(out, out.contains("issue TEST-1 "));
    assertFalse(out, out.contains("issue DEMO-"));
    assertTrue(out, out.contains("count " + demo + "\n"));
    assertTrue(out, out.contains("count " + server.getData().issues.size() + "\n"));
  }

  @Test
  public void issueByKeyWithDetailsMovedAndMissing() throws Exception {
    StandinData.Issue demo1 = server.getData().issueByKey("DEMO-1");
    // One command asks for three keys: an existing one, a moved one and an unknown one.
    String out = run("admin", "admin", "issue DEMO-1 DEMO-5 NOPE-9", "issue DEMO-2");
    assertTrue(out, out.contains("issue DEMO-1 " + demo1.summary));
    assertTrue(out, out.contains("  comments " + demo1.comments.size() + ": "));
    assertTrue(out, out.contains("  attachments " + demo1.attachments.size() + ": "));
    assertTrue(out, out.contains("  worklogs " + demo1.worklogs.size() + ": "));
    // DEMO-1 carries one outward Duplicate link to TEST-1.
    assertTrue(out, out.contains("links 1: [Duplicate(10000) OUTWARD TEST-1"));
    assertTrue(out, out.contains("customfield_10000"));
    // DEMO-5 was moved to TEST-1
    assertTrue(out, out.contains("issue TEST-1 "));
    assertTrue(out, out.contains("missing NOPE-9"));
    assertTrue(out, out.contains("subtasks 1: [DEMO-3 "));
  }

  @Test
  public void licenceIsRefused() throws Exception {
    String out = run("admin", "admin", "licence");
    assertTrue(out, out.contains("licence HTTP_404"));
    assertFalse(out, out.contains(LicenseStatus.VALID.toString()));
  }
}
