/*
 * Adds or removes watchers on one issue by posting the ManageWatchers form, then reads the
 * returned page for errors. Adding sends all names in one comma-joined userNames field, while
 * removing sends one stopwatch_ flag per name. After adding, error lines that quote a requested
 * name are folded into one not-found line, and any remaining errors raise JiraUploadException.
 */
package jira.client;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.StringUtil;
import org.jdom.Document;

public class WatcherUpload extends AbstractJiraClient {
  private static final Pattern quotedUserPattern = Pattern.compile("\\\"([^\\s\\\"]+)\\\"");

  private final int issueId;
  private final Collection watchers;
  private final boolean startWatching;

  public WatcherUpload(AuthContext acx, AuthRequest aa, int issueId, Collection watchers, boolean startWatching, AuthException authException) {
    super(acx, aa, true, authException);
    // An empty or null watcher collection is rejected at construction, so loadExtra always has at
    // least one name to send.
    if (watchers == null || watchers.isEmpty())
      throw new ClientException("Cannot upload empty issue watcher list change");
    this.watchers = watchers;
    this.startWatching = startWatching;
    this.issueId = issueId;
  }

  @Override
  public boolean allowsRetry() {
    return false;
  }

  @Override
  protected void loadContent() {
  }

  @Override
  protected void loadExtra() {
    String action = startWatching ? "startWatchers" : "stopWatchers";
    String url = getBaseUrl() + "/secure/ManageWatchers!" + action + ".jspa";
    HttpRequest request = request(url, true);
    FormParams params = FormParams.create();
    params.add("id", String.valueOf(issueId));

    if (startWatching) {
      StringBuilder star = new StringBuilder();
      for (Iterator ii = watchers.iterator(); ii.hasNext();) {
        String watcher = (String) ii.next();
        // For example, watchers u1 and u2 give userNames=u1,u2.
        if (star.length() > 0) star.append(',');
        star.append(watcher);
      }
      params.add("userNames", star.toString());
    } else {
      for (Iterator ii = watchers.iterator(); ii.hasNext();) {
        String watcher = (String) ii.next();
        params.add("stopwatch_" + watcher, "true");
      }
    }

    ClientSupport.addNoCheckHeader(request);

    Document doc = request.submit(params).getDocument();
    // General error pages are checked first in both modes, and only then are the mode-specific
    // error messages inspected.
    ErrorPageDetector.checkDocument(doc, "[" + issueId + "]", startWatching ? "addWatchers" : "removeWatchers");

    if (startWatching)
      checkWatcherResponse(doc, watchers);
    else
      ErrorPageDetector.throwIfErrorMessages(doc.getRootElement(), "Failed to remove watchers");
  }

  private static void checkWatcherResponse(final Document doc, final Collection watchers) {
    List errors = ErrorPageDetector.collectErrorMessages(doc.getRootElement());
    if (errors.isEmpty())
      return;

    Set unknownUsers = Collections15.treeSet();
    for (Iterator ii = errors.iterator(); ii.hasNext();) {
      boolean commentLine = false;
      String errorLine = (String) ii.next();
      Matcher m = quotedUserPattern.matcher(errorLine);
      int pos = 0;
      // Scans every double-quoted token without spaces in the line, and a token that matches a
      // requested watcher marks the line for removal.
      while (pos < errorLine.length() && m.find(pos)) {
        String user = m.group(1);
        if (watchers.contains(user)) {
          commentLine = true;
          unknownUsers.add(user);
        }
        pos = m.end();
      }
      if (commentLine) {
        // Removal goes through the iterator, so the message list returned by collectErrorMessages
        // is changed in place.
        ii.remove();
      }
    }

    if (!unknownUsers.isEmpty())
      errors.add("The following users are not found: " + StringUtil.implode(unknownUsers, ", "));

    // Lines that quoted no requested watcher are kept and thrown together with the summary line.
    if (!errors.isEmpty()) {
      String log = StringUtil.implode(errors, StringUtil.LOCAL_LINE_SEPARATOR);
      throw new JiraUploadException(log, "Failed to add watchers", log, ErrorCategory.GENERIC_UPDATE);
    }
  }
}
