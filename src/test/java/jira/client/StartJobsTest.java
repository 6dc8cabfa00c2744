package jira.client;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.almworks.util.TypedKey;
import org.junit.Test;

/**
 * The jobs of the start: address check, issue-key links, login prompt, remote API warning.
 */
public class StartJobsTest extends StandinJobs {
  @Test
  public void addressCheckTellsJiraFromUnreachableAndOtherServers() throws Exception {
    String base = server.getBaseUrl();
    // Three addresses: a browse URL, a port with nothing expected to listen, and a path where no
    // JIRA answers.
    String out = run("admin", "admin", "address " + base + "/browse/DEMO-1", "address http://127.0.0.1:1",
      "address " + base + "/nosuchpath");
    assertTrue(out, out.contains("supported true"));
    // The connection name comes from the issue key in the browse URL.
    assertTrue(out, out.contains("connection name DEMO-1"));
    assertTrue(out, out.contains("check " + base + ": JIRA server answers"));
    assertTrue(out, out.contains("check http://127.0.0.1:1: Cannot connect"));
    assertTrue(out, out.contains("check " + base + "/nosuchpath: No JIRA server at"));
  }

  @Test
  public void issueKeysOfLoadedProjectsBecomeLinksThatOpenTheIssue() throws Exception {
    // Before the sync no projects are known, so there are 0 links. After it only DEMO-1 and TEST-2
    // link, while NOPE-3 and lower-case demo-4 do not.
    String out = run("admin", "admin", "annotate DEMO-1", "sync", "annotate See DEMO-1, TEST-2, NOPE-3 or demo-4");
    assertTrue(out, out.contains("links 0"));
    assertTrue(out, out.contains("links 2"));
    // In "See DEMO-1, TEST-2" the keys start at offsets 4 and 12.
    assertTrue(out, out.contains("link DEMO-1 at 4: View DEMO-1"));
    assertTrue(out, out.contains("link TEST-2 at 12: View TEST-2"));
    assertTrue(out, out.contains("found DEMO-1 Login page rejects valid passwords"));
  }

  @Test
  public void fullSyncWarnsWhileTheRemoteApiIsTurnedOff() throws Exception {
    server.setSoapOff(true);
    String off;
    try {
      off = run("admin", "admin", "sync");
    } finally {
      // The server is shared by the class, so SOAP is switched back on even if the run throws.
      server.setSoapOff(false);
    }
    assertTrue(off, off.contains("sync done"));
    assertTrue(off, off.contains("notice: JIRA remote API is disabled"));
    String on = run("admin", "admin", "sync");
    assertFalse(on, on.contains("notice:"));
  }

  @Test
  public void afterAFailedLoginTheTypedCredentialsAreRetriedAndAnonymousAccessIsNotALoginAgain() throws Exception {
    // An array, so the anonymous answerer can count the prompts.
    int[] asked = {0};
    // The prompt supplies admin/admin with the account box ticked; after one prompt the facade
    // still reports that login is required.
    JiraFacade facade = facadeAnswering("admin", "admin", true, asked);
    facade.peekIssuePages(10000, new ComponentContext());
    assertEquals(1, asked[0]);
    assertTrue(facade.isLoginRequired());

    asked[0] = 0;
    facade = facadeAnswering("admin", "wrong", false, asked);
    facade.peekIssuePages(10000, new ComponentContext());
    assertEquals(1, asked[0]);
    // With the box clear and a wrong password, one prompt leaves login not required.
    assertFalse(facade.isLoginRequired());
  }

  /**
   * A facade with a wrong password whose login prompt is answered as a user would: the fields
   * filled, OK pressed (Cancel when asked again).
   */
  private static JiraFacade facadeAnswering(final String username, final String password, final boolean account,
    final int[] asked) throws Exception
  {
    final DialogManager dialogs = new DialogManager();
    dialogs.setAnswerer(new DialogManager.Answerer() {
      public Object answer(String title, JComponent content, Object okResult, Object cancelResult) {
        fill(content, username, password, account);
        // The first prompt gets OK and any later one gets Cancel, which ends a retry loop.
        return ++asked[0] == 1 ? okResult : cancelResult;
      }
    });
    // The facade always starts with the password "wrong"; the assertions expect exactly one
    // prompt.
    JiraFacade facade = new JiraFacade(server.getBaseUrl(), "admin", "wrong", null);
    facade.setListener(new LoginPrompt(new RoleContainer() {
      public Object getComponent(TypedKey role) {
        // LoginPrompt looks up the DialogManager by its role; any other role gets null.
        return role == DialogManager.ROLE ? dialogs : null;
      }
    }, server.getBaseUrl(), "test"));
    return facade;
  }

  private static void fill(Container container, String username, String password, boolean account) {
    for (Component c : container.getComponents()) {
      // JPasswordField extends JTextField, so it must be tested first or it would get the user
      // name.
      if (c instanceof JPasswordField)
        ((JPasswordField) c).setText(password);
      else if (c instanceof JTextField)
        ((JTextField) c).setText(username);
      else if (c instanceof JCheckBox)
        ((JCheckBox) c).setSelected(account);
      else if (c instanceof Container)
        fill((Container) c, username, password, account);
    }
  }
}
