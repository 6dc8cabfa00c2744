/*
 * Runs the example host's command jobs against the server that StandinJobs provides, then checks
 * both the printed output and the server's data. Each command string goes to run with a user name
 * and a password. Issues come from fresh for a project key, and the assertions read fields of the
 * StandinData objects directly. A test that changes the static StandinData.version resets it in a
 * finally block, so tests that run later see the default.
 */
package jira.client;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import jira.standin.StandinData;
import jira.standin.StandinData.Issue;
import org.junit.Test;

/**
 * The jobs on attachments, links, watchers, votes, assignment and moves, run from the example host.
 */
public class IssueJobsTest extends StandinJobs {
  /**
   * All jobs here run as admin; tests that need another user call run themselves.
   */
  private static String admin(String... commands) throws Exception {
    return run("admin", "admin", commands);
  }

  private static File file(String text) throws Exception {
    // The temp file is deleted at exit; its name shows up in the expected output because the
    // attachment keeps the file name.
    File f = File.createTempFile("job", ".txt");
    f.deleteOnExit();
    FileOutputStream out = new FileOutputStream(f);
    out.write(text.getBytes("UTF-8"));
    // Closing flushes the bytes before any job reads the file.
    out.close();
    return f;
  }

  /**
   * Attaches one file to an issue in each of two projects in a single run, then checks the first
   * attachment's content and the second one's name.
   */
  private static void attachBoth(String command) throws Exception {
    File f = file("hello");
    Issue a = fresh("DEMO"), b = fresh("TEST");
    String out = admin(command + " " + a.key + " " + f, command + " " + b.key + " " + f);
    assertTrue(out, out.contains("attachments [" + f.getName() + "]"));
    assertEquals("hello", new String(a.attachments.get(0).data, "UTF-8"));
    assertEquals(f.getName(), b.attachments.get(0).name);
  }

  @Test
  public void attachThroughTemporaryFile() throws Exception {
    attachBoth("attach");
  }

  @Test
  public void attachInSinglePostOnOlderServer() throws Exception {
    // An older server version is set for this run only; finally puts back the shared static value
    // even when the attach fails.
    StandinData.version = "4.1.2";
    try {
      attachBoth("attach");
    } finally {
      StandinData.version = StandinData.VERSION;
    }
  }

  @Test
  public void attachThroughSoap() throws Exception {
    attachBoth("attachsoap");
  }

  @Test
  public void listAttachments() throws Exception {
    Issue a = fresh("DEMO");
    // No mime type is given for x.log, and the listing reports text/plain for it.
    StandinData.Attachment x = server.getData().addAttachment(a, "x.log", new byte[] {1}, null, "jdoe");
    server.getData().addAttachment(a, "y.png", new byte[] {2}, "image/png", "jdoe");
    String out = admin("attachments " + a.key);
    assertTrue(out, out.contains("attachment x.log text/plain " + server.getBaseUrl() + "/secure/attachment/" + x.id + "/x.log"));
    assertTrue(out, out.contains("attachment y.png image/png "));
  }

  @Test
  public void downloadAndDetectErrorPage() throws Exception {
    Issue a = fresh("DEMO");
    StandinData.Attachment x = server.getData().addAttachment(a, "x.txt", "some text".getBytes("UTF-8"), null, "jdoe");
    String url = server.getBaseUrl() + "/secure/attachment/" + x.id + "/x.txt";
    File f = File.createTempFile("job", ".txt");
    f.deleteOnExit();
    // 9 is the UTF-8 byte count of "some text"; for admin the download meets no error page.
    assertTrue(admin("download " + url + " " + f).contains("saved 9 bytes, error page: null"));
    // After a security level is set on the issue, jdoe's download of the same address reports the
    // Access Denied page.
    a.securityId = Integer.valueOf(10000);
    assertTrue(run("jdoe", "jdoe", "download " + url + " " + f).contains("error page: Access Denied"));
  }

  @Test
  public void linkAndDeleteLink() throws Exception {
    Issue a = fresh("DEMO"), b = fresh("TEST");
    String out = admin("link " + a.key + " " + b.key + " duplicates");
    assertTrue(out, out.contains("Duplicate(10000) OUTWARD " + b.key));
    // The server data already holds one link, so the size minus one counts the new link.
    assertEquals(1, server.getData().links.size() - 1);
    out = admin("unlink " + a.key + " " + b.key + " 10000");
    assertTrue(out, out.contains("links []"));
    // After unlinking by type id 10000, only the link that was there before remains.
    assertEquals(1, server.getData().links.size());
  }

  @Test
  public void watchAndVote() throws Exception {
    Issue a = fresh("DEMO");
    // jdoe is already a watcher of the new DEMO issue, and admin is added after it.
    assertTrue(admin("watch " + a.key).contains("watching true watchers [jdoe, admin]"));
    assertTrue(admin("vote " + a.key).contains("voted true votes 1 voters [admin]"));
    assertEquals("[jdoe, admin]/[admin]", a.watchers + "/" + a.voters);
    String out = admin("unwatch " + a.key, "unvote " + a.key);
    assertTrue(out, out.contains("watching false watchers [jdoe] voted false votes 0 voters []"));
    assertEquals("[jdoe]/[]", a.watchers + "/" + a.voters);
  }

  @Test
  public void addAndRemoveWatchers() throws Exception {
    Issue a = fresh("DEMO"), b = fresh("TEST");
    String out = admin("addwatchers " + a.key + " admin", "removewatchers " + b.key + " jdoe");
    assertTrue(out, out.contains("watchers [jdoe, admin]") && out.contains("watchers []"));
    // Adding an unknown user fails; the catch accepts either outcome of the run, and the check
    // after it proves both watcher lists are unchanged.
    try {
      admin("addwatchers " + b.key + " nobody");
    } catch (AssertionError e) {
      // the facade logs the failed request ("users are not found: nobody") and asserts it had a task
    }
    assertEquals("[jdoe, admin]/[]", a.watchers + "/" + b.watchers);
  }

  @Test
  public void peekWatchersVotersAndCommentPermissions() throws Exception {
    String out = run("jdoe", "jdoe", "peek DEMO-1");
    Issue i = server.getData().issueByKey("DEMO-1");
    // the reporter cannot vote; the other comment is for developers only
    assertTrue(out, out.contains("watchers " + i.watchers + " voted null votes " + i.voters.size() + " voters " + i.voters));
    // For jdoe, editing watchers and voting are false and editing all comments is null; for admin
    // every one of these permissions is true.
    assertTrue(out, out.contains("can edit watchers false vote false edit own/all comments true/null"));
    out = admin("peek DEMO-1");
    assertTrue(out, out.contains("voted true votes 1 voters [admin]"));
    assertTrue(out, out.contains("can edit watchers true vote true edit own/all comments true/true delete own/all comments true/true"));
  }

  @Test
  public void assignAndUnknownUser() throws Exception {
    Issue a = fresh("DEMO"), b = fresh("TEST");
    // The output ends with the second assignment, so "assignee admin" comes from b.
    assertTrue(admin("assign " + a.key + " jdoe", "assign " + b.key + " admin").contains("assignee admin"));
    assertEquals("jdoe/admin", a.assignee + "/" + b.assignee);
    String out = admin("assign " + a.key + " nobody");
    // The failed assignment leaves a's assignee as jdoe.
    assertTrue(out, out.contains("failed: Failed to assign issue: User 'nobody' cannot be assigned issues."));
    assertEquals("jdoe", a.assignee);
  }

  @Test
  public void moves() throws Exception {
    Issue p = fresh("DEMO"), q = fresh("DEMO"), a = fresh("DEMO"), b = fresh("DEMO");
    // a and b both become subtasks of p with subtask type 5, and then a is re-parented to q while
    // b keeps p.
    admin("tosubtask " + a.key + " " + p.key + " 5", "tosubtask " + b.key + " " + p.key + " 5", "parent " + a.key + " " + q.key);
    assertEquals(q, a.parent);
    assertEquals(p, b.parent);
    // fromsubtask gives a type 4 and no parent, and move then puts it in project 10001, the TEST
    // project, with type 1.
    String out = admin("fromsubtask " + a.key + " 4", "move " + a.key + " 10001 1");
    assertTrue(out, out.contains("type 4 parent null"));
    assertEquals("TEST", a.project.key);
    assertEquals(1, a.typeId);
    assertTrue(out, out.contains("issue " + a.key + " project 10001 type 1 parent null"));
  }

  @Test
  public void queryAddressAndAuthenticatedGet() throws Exception {
    String out = run("jdoe", "jdoe", "querystring project=DEMO", "get " + server.getBaseUrl() + "/secure/ViewUserPreferences.jspa");
    // The query string is appended to the navigator path, followed by reset=true.
    assertTrue(out, out.contains(server.getBaseUrl() + "/secure/IssueNavigator.jspa?project=DEMO&reset=true"));
    // The profile page shows jdoe's name, so the GET ran within jdoe's login.
    assertTrue(out, out.contains("Username: jdoe"));
  }
}
