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
 *   serverinfo | login [issueId] | metadata | search name=value ... | count name=value ... |
 *   issue KEY... | licence | quit
 * and prints what the connector returns.
 */
public class ExampleHost {
  private static final String SAX_FACTORY = "javax.xml.parsers.SAXParserFactory";

  private final RootContainer root;
  private final JiraProvider provider;
  private final JiraConnection connection;
  private final PrintStream out;

  ExampleHost(RootContainer root, JiraProvider provider, JiraConnection connection, PrintStream out) {
    this.root = root;
    this.provider = provider;
    this.connection = connection;
    this.out = out;
  }

  public static void main(String[] args) throws IOException {
    if (args.length < 1) {
      System.err.println("usage: ExampleHost baseUrl [username password]");
      System.exit(2);
    }
    if (System.getProperty(SAX_FACTORY) == null)
      System.setProperty(SAX_FACTORY, "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
    ExampleHost host = connect(args[0], args.length >= 3 ? args[1] : null, args.length >= 3 ? args[2] : null, System.out);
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
    // the application exits: it stops its connections (their upload workers), then ends its windows
    host.connection.stop();
    System.exit(0);
  }

  /**
   * Does the host's part: creates and starts the provider, then a connection to the address.
   */
  static ExampleHost connect(String baseUrl, String username, String password, PrintStream out) {
    RootContainer root = new RootContainer();
    File home = new File(System.getProperty("java.io.tmpdir"), "jira-example-host");
    root.registerActor(Database.ROLE, new Database());
    root.registerActor(AnnotatorRegistry.ROLE, new AnnotatorRegistry());
    root.registerActor(ViewServices.ROLE, new ViewServices());
    root.registerActor(ItemProcessorChain.ROLE, new ItemProcessorChain());
    root.registerActor(DialogManager.ROLE, new DialogManager());
    root.registerActor(Role.create(MainWindow.class.getName()), new MainWindow());
    // what the application hands the provider's constructor, and the sync manager's connections
    Object[] actors = {root, new Configuration(), SettingsFactory.create(), new ItemSchema("issue",
      Collections.emptyList()), new UiContext(), new ActionRegistry(), new ItemSourceLoader(), new WorkArea(home),
      new ResourceService(), new ConnectionManager()};
    for (Object actor : actors)
      root.registerActor(Role.create(actor.getClass().getName()), actor);
    // the host loads the plug-in: its registrar binds the roles, the container creates them, the modules install
    TypeRegistry registry = new TypeRegistry();
    new TypeRegistrar().registerTypes(registry);
    registry.createActors(root);
    ((ModuleInstaller) root.getActor(ModuleInstaller.ROLE)).install(new ModuleContainer());
    JiraProvider provider = (JiraProvider) root.getActor(JiraContainer.ROLE);
    provider.startUp();
    out.println("provider " + provider.getProviderName() + " started");

    Configuration settings = new Configuration();
    settings.setSetting(ConnectionConfig.BASE_URL, baseUrl);
    settings.setSetting(ConnectionConfig.PROVIDER_NAME, baseUrl);
    if (username != null) {
      settings.setSetting(ConnectionConfig.AUTHENTICATE, Boolean.TRUE);
      settings.setSetting(ConnectionConfig.USERNAME, username);
      settings.setSetting(ConnectionConfig.PASSWORD, password);
    }
    JiraConnection connection = (JiraConnection) provider.createConnection("c1", settings, true);
    SyncManager syncManager = (SyncManager) root.getActor(SyncManager.ROLE);
    syncManager.getConnectionManager().add(connection.getConnectionItem(), connection);
    out.println("connection " + connection.getConnectionId() + " to " + connection.getConnectionName());

    return new ExampleHost(root, provider, connection, out);
  }

  /**
   * The connection the host made.
   */
  JiraConnection getConnection() {
    return connection;
  }

  void run(String line) {
    String[] words = line.split("\\s+");
    String command = words[0];
    JiraFacade facade = connection.getFacade();
    ComponentContext cc = new ComponentContext();
    if (command.equals("serverinfo")) {
      out.println(facade.getServerInfo());
    } else if (command.equals("login")) {
      // the remote API check, then a user request that logs in (REST, or the login form) and reads an issue page
      out.println(facade.testLogin(cc) ? "remote api ok" : "remote api failed");
      facade.peekIssuePages(words.length > 1 ? Integer.parseInt(words[1]) : 10000, cc);
      out.println("login ok");
    } else if (command.equals("metadata")) {
      facade.loadFields(new Printer(out), null, cc, null);
    } else if (command.equals("search")) {
      facade.loadIssues(Collections.singletonList(criteria(words)), new Printer(out), null, 0, cc, null);
    } else if (command.equals("count")) {
      out.println("count " + facade.countIssues(criteria(words), null, cc, 0));
    } else if (command.equals("issue")) {
      // issue KEY...: loads the issues by key with their details; keys the server lacks are reported missing
      final Printer printer = new Printer(out);
      printer.facade = facade;
      printer.cc = cc;
      facade.loadIssueDetails(Collections15.arrayList(java.util.Arrays.asList(words).subList(1, words.length)), printer,
        new KeySink() {
          public void addKey(String key) {
            out.println("missing " + key);
          }
        }, null, cc);
    } else if (command.equals("licence")) {
      try {
        out.println("licence " + facade.getIssueAttributes(System.currentTimeMillis()));
      } catch (RuntimeException e) {
        out.println("licence refused: " + e);
      }
    } else if (!ChangeCommands.run(facade, words, cc, out) && !IssueCommands.run(facade, words, cc, out)
      && !LocalCommands.run(root, connection, words, out) && !QueryCommands.run(root, connection, words, out)
      && !ActionCommands.run(root, connection, words, out) && !StartCommands.run(provider, root, connection, words, out)
      && !ScreenCommands.run(root, words, out) && !AttachCommands.run(connection, words, out)) {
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
    JiraFacade facade;
    ComponentContext cc;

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
      if (facade == null)
        return;
      out.println("  type " + issueData.getValue(IssueField.type) + ", status " + issueData.getValue(IssueField.status)
        + ", priority " + issueData.getValue(IssueField.priority) + ", assignee " + issueData.getValue(IssueField.assignee)
        + ", parent " + issueData.getValue(IssueField.parent));
      java.util.Date due = (java.util.Date) issueData.getValue(IssueField.due);
      out.println("  environment " + issueData.getValue(IssueField.environment) + ", description "
        + String.valueOf(issueData.getValue(IssueField.description)).replace('\n', ' ') + ", components "
        + issueData.getValues(IssueField.components) + ", affects " + issueData.getValues(IssueField.versions) + ", fix "
        + issueData.getValues(IssueField.fixedVersions) + ", due " + (due == null ? null : new java.text.SimpleDateFormat("yyyy-MM-dd").format(due)));
      printList("comments", issueData.getList(IssueField.comments));
      printList("attachments", issueData.getList(IssueField.attachments));
      printList("links", issueData.getList(IssueField.links));
      printList("subtasks", issueData.getList(IssueField.subtasks));
      printList("custom fields", issueData.getList(IssueField.customFieldValues));
      printList("worklogs", facade.loadWorklogs((String) issueData.getValue(IssueField.key), null, cc).getItems());
    }

    private void printList(String name, List list) {
      out.println("  " + name + " " + list.size() + ": " + list.toString().replace('\n', ' '));
    }

    public void onSectionLoaded(ServerInfo info) {
      StringBuilder line = new StringBuilder("section " + info.getType() + " (" + info.getProperties().size() + "):");
      for (ConfigBase cb : info.getProperties()) {
        String name = cb.get(CommonFieldKeys.nameKey);
        String projectKey = cb.get(ProjectKeys.projectKey);
        if (name == null || info.getType() == ServerInfoType.SERVER_INFO)
          line.append(' ').append(cb);
        else
          line.append(' ').append(projectKey == null ? name : projectKey + "=" + name);
        if (Boolean.TRUE.equals(cb.getValue(SubtaskKeys.SUBTASK_KEY)))
          line.append("(sub-task)");
        line.append(';');
      }
      out.println(line);
    }
  }
}
