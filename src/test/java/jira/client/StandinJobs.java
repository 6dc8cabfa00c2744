package jira.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import jira.standin.StandinData;
import jira.standin.StandinData.Issue;
import jira.standin.StandinServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the job tests: the stand-in server on a free loopback port, and the example host
 * connected to it as the README's commands do.
 */
public abstract class StandinJobs {
  /**
   * Shared by every test of a subclass, so no test may rely on what another test did to its data.
   */
  protected static StandinServer server;

  @BeforeClass
  public static void startServer() throws IOException {
    // Port 0 lets the system pick a free port; getBaseUrl gives the one chosen.
    server = StandinServer.start(0);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /**
   * Runs the commands through a new connection and returns what the host printed.
   */
  protected static String run(String username, String password, String... commands) throws UnsupportedEncodingException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream out = new PrintStream(bytes, true, "UTF-8");
    ExampleHost host = ExampleHost.connect(server.getBaseUrl(), username, password, out);
    for (String command : commands) {
      try {
        host.run(command);
      } catch (RuntimeException e) {
        // A failing command is printed instead of thrown, so the remaining commands still run and
        // the test can assert on the message.
        out.println("error: " + e);
      }
    }
    return bytes.toString("UTF-8");
  }

  /**
   * A new issue on the server, reported by jdoe, that no other test touches.
   */
  protected static Issue fresh(String project, String summary) {
    StandinData d = server.getData();
    // Every read or change of the server data in these tests holds its lock.
    synchronized (d) {
      return d.createIssue(d.projectByKey(project), 3, summary, "jdoe");
    }
  }

  protected static Issue fresh(String project) {
    return fresh(project, "job");
  }
}
