// Stand-in for the host application itself: the example host's commands of the start (address check, issue-key links).
package jira.client;

import java.io.PrintStream;

/**
 * address URL | annotate TEXT
 */
class StartCommands {
  private StartCommands() {
  }

  static boolean run(JiraProvider provider, RootContainer root, String[] words, PrintStream out) {
    String command = words[0];
    if (command.equals("address") && words.length > 1) {
      address(provider, words[1], out);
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
}
