/*
 * Supplies the address prompt used when adding JIRA connections: it parses typed addresses into
 * URLs and checks a candidate by requesting server info through JiraFacade. checkUrl returns null
 * on success or a message for the user otherwise. When no server info arrives, it probes the host
 * with a plain socket to tell an unreachable address from one where something else answers.
 */
package jira.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

import org.almworks.util.Log;

class JiraAddressPrompt implements AddressPrompt {
  final JiraProvider provider;

  JiraAddressPrompt(JiraProvider provider) {
    this.provider = provider;
  }

  public String getPrompt(int size) {
    return "Please enter the addresses of your JIRA " + Plurals.noun("server", size) + ":";
  }

  /**
   * Returns null rather than throwing when the normalized text is not a valid URL.
   */
  public URL parseUrl(String url) {
    try {
      String s = FieldKeyUtil.normalizeServerUrl(url);
      return new URL(s);
    } catch (MalformedURLException e) {
      // invalid URL
      Log.debug(e);
      return null;
    }
  }

  public String checkUrl(String url, ComponentContext context) {
    try {
      JiraFacade f = new JiraFacade(url);
      f.setMetadata((Metadata) Services.find(Metadata.class),
        (MetadataOptions) Services.find(MetadataOptions.class));
      IssueCollector answer = new IssueCollector();
      f.loadFields(answer, ServerInfoType.SERVER_INFO);
      // failed steps deliver nothing: no server info means no JIRA server answered
      if (!hasServerInfo(answer))
        return explainNoServer(url);
    } catch (MalformedURLException e) {
      // invalid URL
      return e.getMessage();
    } catch (AuthException e) {
      return e.getShortMessage();
    }
    return null;
  }

  private static boolean hasServerInfo(IssueCollector answer) {
    for (Object o : answer.getIssues())
      if (o instanceof ServerInfo && ((ServerInfo) o).getType() == ServerInfoType.SERVER_INFO
        && !((ServerInfo) o).getProperties().isEmpty())
        return true;
    return false;
  }

  /**
   * Tells an address that cannot be reached from one where something other than JIRA answers.
   */
  private static String explainNoServer(String url) {
    try {
      URL u = new URL(FieldKeyUtil.normalizeServerUrl(url));
      Socket socket = new Socket();
      try {
        // A URL without an explicit port reports -1, so the scheme's default port is used; the
        // connect attempt gives up after 10,000 ms.
        socket.connect(new InetSocketAddress(u.getHost(), u.getPort() < 0 ? u.getDefaultPort() : u.getPort()), 10000);
      } finally {
        socket.close();
      }
    } catch (IOException e) {
      // This also catches a MalformedURLException from the URL constructor, since that exception
      // is an IOException.
      return "Cannot connect to " + url + " (" + e.getMessage() + ")";
    }
    return "No JIRA server at " + url;
  }
}
