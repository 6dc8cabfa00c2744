// Stand-in for the host application itself: the example host's commands of the start (address check, issue-key links).
package jira.client;

import java.io.PrintStream;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * address URL | annotate TEXT
 */
class StartCommands {
  private StartCommands() {
  }

  static boolean run(JiraProvider provider, RootContainer root, JiraConnection connection, String[] words,
    PrintStream out)
  {
    String command = words[0];
    if (command.equals("address") && words.length > 1) {
      address(provider, words[1], out);
    } else if (command.equals("annotate")) {
      annotate(root, connection, words, out);
    } else {
      return false;
    }
    return true;
  }

  /**
   * What the host's new-connection wizard asks the provider about an address the user gives.
   */
  private static void address(JiraProvider provider, String url, PrintStream out) {
    boolean supported = provider.isSupportedUrl(url);
    out.println("supported " + supported);
    String checked = url;
    if (supported) {
      SettingsNode settings = provider.createConnectionSettings(url);
      checked = settings.getString("baseURL");
      out.println("settings baseURL=" + checked + " authenticate=" + settings.getBoolean("authenticate", true)
        + " providerName=" + settings.getString("providerName"));
      out.println("connection name " + provider.getConnectionName(url));
    }
    String answer = provider.createAddressPrompt().checkUrl(checked, new ComponentContext());
    out.println("check " + checked + ": " + (answer == null ? "JIRA server answers" : answer));
  }

  /**
   * Has the registered annotators link the text, as the host does for text it shows, then clicks
   * each link: the action runs with the host's query opener in its context.
   */
  private static void annotate(RootContainer root, JiraConnection connection, String[] words, PrintStream out) {
    StringBuilder text = new StringBuilder();
    for (int i = 1; i < words.length; i++)
      text.append(i > 1 ? " " : "").append(words[i]);
    AnnotatedText annotated = new AnnotatedText(text.toString());
    ((AnnotatorRegistry) root.getActor(AnnotatorRegistry.ROLE)).annotate(annotated);
    out.println("links " + annotated.getLinks().size());
    for (TextLink link : annotated.getLinks()) {
      out.println("link " + link.getText() + " at " + link.getStart() + ": " + link.getAction());
      if (link.getAction() instanceof BaseAction) {
        ActionContext context = new ActionContext();
        context.putSourceObject(QueryOpener.ROLE, new SearchOpener(connection, out));
        ((BaseAction) link.getAction()).actionPerformed(context);
      }
    }
  }

  /**
   * The host's query opener: opens a key query as a search on its connection and shows what it finds.
   */
  private static class SearchOpener implements QueryOpener {
    private final JiraConnection connection;
    private final PrintStream out;

    SearchOpener(JiraConnection connection, PrintStream out) {
      this.connection = connection;
      this.out = out;
    }

    public void open(Object query, QueryPlace place, boolean focus) {
      IssueKeyQuery keys = (IssueKeyQuery) query;
      if (!connection.getConnectionId().equals(keys.getConnection().getConnectionId())) {
        out.println("  no connection " + keys.getConnection().getConnectionId());
        return;
      }
      out.println("  open " + place.getName() + " on " + place.getConnection());
      connection.getFacade().loadIssues(Collections.singletonList(Collections.singletonList(keys.getCriterion())),
        new IssueEventListener() {
          private int found;

          public void reset() {
          }

          public void finish() {
            if (found == 0)
              out.println("  found no issue");
          }

          public void onIssue(IssueData issue) {
            found++;
            out.println("  found " + issue.getValue(IssueField.key) + " " + issue.getValue(IssueField.summary));
          }

          public void onSectionLoaded(ServerInfo info) {
          }
        }, null, 0, new ComponentContext(), null);
    }
  }

  /**
   * The notices that the host's main window shows, once the queued refreshes have run.
   */
  static void printNotices(RootContainer root, PrintStream out) {
    final CountDownLatch done = new CountDownLatch(1);
    ThreadGate.LONG_QUEUED.execute(new Runnable() {
      public void run() {
        done.countDown();
      }
    });
    try {
      done.await(10, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    MainWindow window = (MainWindow) root.getActor(Role.create(MainWindow.class.getName()));
    if (window != null)
      for (NotificationItem notice : Notifications.getShown(window.getComponent()))
        out.println("  notice: " + notice);
  }
}
