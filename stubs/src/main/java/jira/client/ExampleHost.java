// Stand-in for the host application itself: the example host (the start). It does the host's part and no more.
package jira.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.almworks.items.api.Database;
import org.almworks.util.Collections15;

/**
 * Usage: ExampleHost baseUrl [username password]
 *
 * Builds the host's stand-ins, creates JiraProvider as the application would, starts it, creates a
 * connection for the address and credentials, then reads one command a line from standard input:
 *   serverinfo | login | metadata | search name=value ... | count name=value ... | issue KEY |
 *   licence | quit
 * and prints what the connector returns.
 */
public class ExampleHost {
  private final JiraProvider provider;
  private final JiraConnection connection;
  private final PrintStream out;

  ExampleHost(JiraProvider provider, JiraConnection connection, PrintStream out) {
    this.provider = provider;
    this.connection = connection;
    this.out = out;
  }

  public static void main(String[] args) throws IOException {
    if (args.length < 1) {
      System.err.println("usage: ExampleHost baseUrl [username password]");
      System.exit(2);
    }
    RootContainer root = new RootContainer();
    root.registerActor(Database.ROLE, new Database());
    root.registerActor(AnnotatorRegistry.ROLE, new AnnotatorRegistry());
    root.registerActor(ViewServices.ROLE, new ViewServices());
    root.registerActor(ItemProcessorChain.ROLE, new ItemProcessorChain());
    File home = new File(System.getProperty("java.io.tmpdir"), "jira-example-host");
    JiraProvider provider = new JiraProvider(root, new Configuration(), SettingsFactory.create(), new ItemSchema("issue",
      Collections.emptyList()), new UiContext(), new ActionRegistry(), new ItemSourceLoader(), new WorkArea(home),
      new ResourceService());
    root.registerActor(JiraProvider.TYPE_KEY, provider);
    provider.startUp();
    System.out.println("provider " + provider.getProviderName() + " started");

    Configuration settings = new Configuration();
    settings.setSetting(ConnectionConfig.BASE_URL, args[0]);
    settings.setSetting(ConnectionConfig.PROVIDER_NAME, args[0]);
    if (args.length >= 3) {
      settings.setSetting(ConnectionConfig.AUTHENTICATE, Boolean.TRUE);
      settings.setSetting(ConnectionConfig.USERNAME, args[1]);
      settings.setSetting(ConnectionConfig.PASSWORD, args[2]);
    }
    JiraConnection connection = (JiraConnection) provider.createConnection("c1", settings, true);
    System.out.println("connection " + connection.getConnectionId() + " to " + connection.getConnectionName());

    ExampleHost host = new ExampleHost(provider, connection, System.out);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
    String line;
    while ((line = in.readLine()) != null) {
      line = line.trim();
      if (line.length() == 0)
        continue;
      if (line.equals("quit"))
        break;
      try {
        host.run(line);
      } catch (RuntimeException e) {
        System.out.println("error: " + e);
      }
    }
  }

  void run(String line) {
    String[] words = line.split("\\s+");
    String command = words[0];
    JiraFacade facade = connection.getFacade();
    ComponentContext cc = new ComponentContext();
    if (command.equals("serverinfo")) {
      out.println(facade.getServerInfo());
    } else if (command.equals("login")) {
      out.println(facade.testLogin(cc) ? "login ok" : "login failed");
    } else if (command.equals("metadata")) {
      facade.loadFields(new Printer(out), null, cc, null);
    } else if (command.equals("search")) {
      facade.loadIssues(Collections.singletonList(criteria(words)), new Printer(out), null, 0, cc, null);
    } else if (command.equals("count")) {
      out.println(facade.countIssues(criteria(words), null, cc, 0));
    } else if (command.equals("issue")) {
      Collection<SearchCriterion> keys = Collections.singletonList(SearchQueries.forIssueKeys(Collections.singletonList(words[1])));
      facade.loadIssues(Collections.singletonList(keys), new Printer(out), null, 1, cc, null);
    } else if (command.equals("licence")) {
      out.println(facade.getIssueAttributes(System.currentTimeMillis()));
    } else {
      out.println("unknown command: " + command);
    }
  }

  /**
   * One search criterion per name=value word after the command.
   */
  private static Collection<SearchCriterion> criteria(String[] words) {
    List<SearchCriterion> result = Collections15.arrayList();
    for (int i = 1; i < words.length; i++) {
      int eq = words[i].indexOf('=');
      if (eq > 0)
        result.add(SearchQueries.forField(words[i].substring(0, eq), words[i].substring(eq + 1)));
    }
    return result;
  }

  /**
   * Prints what a download produces.
   */
  private static class Printer implements IssueEventListener {
    private final PrintStream out;

    Printer(PrintStream out) {
      this.out = out;
    }

    public void reset() {
    }

    public void finish() {
      out.println("done");
    }

    public void onIssue(IssueData issueData) {
      out.println("issue " + issueData.getValue(IssueField.key) + " " + issueData.getValue(IssueField.summary));
    }

    public void onSectionLoaded(ServerInfo info) {
      out.println("section " + info.getType() + ": " + info.getProperties());
    }
  }
}
