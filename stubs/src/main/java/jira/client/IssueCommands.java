// Part of the example host (the start): the commands of the jobs on attachments, links, watchers, votes, assignment and moves, printing what the connector returns.
package jira.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.apache.commons.httpclient.HttpMethodBase;

/**
 * Commands (issues are named by key; the connector gets their numeric ids):
 *   attach KEY FILE | attachsoap KEY FILE | attachments KEY | download URL FILE | errorpage FILE [TYPE] |
 *   link KEY OTHERKEY LINKTYPE_NAME | unlink KEY OTHERKEY LINKTYPEID | watch|unwatch|vote|unvote KEY |
 *   addwatchers KEY USER,USER | removewatchers KEY USER,USER | peek KEY | assign KEY USER |
 *   parent KEY NEWPARENT | tosubtask KEY PARENT TYPEID | fromsubtask KEY TYPEID | move KEY PROJECTID TYPEID |
 *   subtasktype KEY TYPEID | querystring name=value ... | get URL
 * Words use '_' for spaces. A change command prints the changed value of the issue loaded back.
 */
class IssueCommands {
  /**
   * Runs the command if it is one of these jobs; false when it is not.
   */
  static boolean run(JiraFacade facade, String[] words, ComponentContext cc, PrintStream out) {
    String command = words[0];
    try {
      if (command.equals("attach") || command.equals("attachsoap")) {
        IssueData issue = load(facade, words[1], cc);
        File file = new File(words[2]);
        if (command.equals("attach"))
          facade.addAttachment(id(issue), file, file.getName(), null, cc);
        else
          facade.addAttachments(words[1], Collections.singletonList(file), false, null, cc);
        out.println("attachments " + names(load(facade, id(issue), cc).getValue(IssueField.attachments)));
      } else if (command.equals("attachments")) {
        for (Iterator ii = facade.getAttachments(id(load(facade, words[1], cc)), cc).iterator(); ii.hasNext();) {
          AttachmentKeys a = (AttachmentKeys) ii.next();
          out.println("attachment " + a.get(AttachmentKeys.fileName) + " " + a.get(AttachmentKeys.mimeType) + " "
            + a.get(AttachmentKeys.fileUrl));
        }
      } else if (command.equals("download") || command.equals("get")) {
        HttpMethodBase method = facade.getHttpLoader(words[1], true).load();
        try {
          out.println("status " + method.getStatusCode());
          if (command.equals("get")) {
            out.println(method.getResponseBodyAsString());
          } else {
            File file = new File(words[2]);
            copy(method.getResponseBodyAsStream(), file);
            out.println("saved " + file.length() + " bytes, error page: "
              + JiraFacade.detectAttachmentError(words[1], file, contentType(method)));
          }
        } finally {
          method.releaseConnection();
        }
      } else if (command.equals("errorpage")) {
        out.println("error page: " + JiraFacade.detectAttachmentError(words[1], new File(words[1]), words.length > 2 ? words[2] : null));
      } else if (command.equals("link")) {
        IssueData issue = load(facade, words[1], cc);
        facade.createLink(id(issue), words[2], text(words[3]), null, cc);
        out.println("links " + load(facade, id(issue), cc).getValue(IssueField.links));
      } else if (command.equals("unlink")) {
        IssueData issue = load(facade, words[1], cc);
        facade.deleteLink(id(issue), id(load(facade, words[2], cc)), Integer.parseInt(words[3]), null, cc);
        out.println("links " + load(facade, id(issue), cc).getValue(IssueField.links));
      } else if (command.equals("watch") || command.equals("unwatch") || command.equals("vote") || command.equals("unvote")) {
        int id = id(load(facade, words[1], cc));
        facade.setWatchingOrVote(id, command.endsWith("watch"), !command.startsWith("un"), null, cc);
        printPeek(facade.peekIssuePages(id, cc), out);
      } else if (command.equals("addwatchers") || command.equals("removewatchers")) {
        int id = id(load(facade, words[1], cc));
        facade.updateWatchers(id, Arrays.asList(words[2].split(",")), command.startsWith("add"), null, cc);
        printPeek(facade.peekIssuePages(id, cc), out);
      } else if (command.equals("peek")) {
        printPeek(facade.peekIssuePages(id(load(facade, words[1], cc)), cc), out);
      } else if (command.equals("assign")) {
        IssueData issue = load(facade, words[1], cc);
        facade.assignIssue(id(issue), words[2], null, cc);
        out.println("assignee " + load(facade, id(issue), cc).getValue(IssueField.assigneeUser));
      } else if (command.equals("parent") || command.equals("tosubtask") || command.equals("fromsubtask")
        || command.equals("move") || command.equals("subtasktype"))
      {
        move(facade, words, cc, out);
      } else if (command.equals("querystring")) {
        List<SearchCriterion> criteria = Collections15.arrayList();
        for (int i = 1; i < words.length; i++) {
          int eq = words[i].indexOf('=');
          if (eq > 0)
            criteria.add(SearchQueries.forField(words[i].substring(0, eq), words[i].substring(eq + 1)));
        }
        out.println(facade.getQueryString(criteria));
      } else {
        return false;
      }
    } catch (AuthException e) {
      out.println("failed: " + e.getShortMessage() + ": " + e.getLongMessage());
    } catch (IOException e) {
      out.println("failed: " + e);
    }
    return true;
  }

  private static void move(JiraFacade facade, String[] words, ComponentContext cc, PrintStream out) {
    String command = words[0];
    IssueData issue = load(facade, words[1], cc);
    Listener listener = new Listener();
    if (command.equals("parent")) {
      facade.changeParent(id(issue), words[1], words[2], null, cc, listener);
    } else if (command.equals("tosubtask")) {
      listener.values.put(IssueField.typeId, words[3]);
      facade.convertToSubTask(id(issue), words[1], words[2], null, cc, listener);
    } else if (command.equals("fromsubtask")) {
      listener.values.put(IssueField.typeId, words[2]);
      facade.convertToSubTask(id(issue), words[1], null, null, cc, listener);
    } else if (command.equals("subtasktype")) {
      listener.values.put(IssueField.typeId, words[2]);
      facade.moveSubTask(id(issue), words[1], null, cc, listener);
    } else {
      listener.values.put(IssueField.projectId, words[2]);
      listener.values.put(IssueField.typeId, words[3]);
      facade.moveIssue(id(issue), words[1], null, cc, listener);
    }
    if (listener.error != null)
      out.println("failed: " + listener.error.getShortMessage() + ": " + listener.error.getLongMessage());
    IssueData back = load(facade, id(issue), cc);
    out.println("issue " + back.getValue(IssueField.key) + " project " + back.getValue(IssueField.projectId) + " type "
      + back.getValue(IssueField.typeId) + " parent " + back.getValue(IssueField.parent));
  }

  private static void printPeek(IssueData issue, PrintStream out) {
    out.println("watching " + issue.getValue(IssueField.watching) + " watchers " + issue.getValue(IssueField.watchers)
      + " voted " + issue.getValue(IssueField.voted) + " votes " + issue.getValue(IssueField.votes) + " voters "
      + issue.getValue(IssueField.voters));
    out.println("can edit watchers " + issue.getValue(IssueField.canEditWatchers) + " vote " + issue.getValue(IssueField.canVote)
      + " edit own/all comments " + issue.getValue(IssueField.canEditOwnComments) + "/"
      + issue.getValue(IssueField.canEditAllComments) + " delete own/all comments "
      + issue.getValue(IssueField.canDeleteOwnComments) + "/" + issue.getValue(IssueField.canDeleteAllComments));
  }

  /**
   * The issue with the key (or, given a number, the id) from the XML search of all issues.
   */
  private static IssueData load(JiraFacade facade, Object keyOrId, ComponentContext cc) {
    IssueCollector collector = new IssueCollector();
    Collection<SearchCriterion> all = Collections.emptyList();
    facade.loadIssues(Collections.singletonList(all), collector, null, 0, cc, null);
    for (Iterator ii = collector.getIssues().iterator(); ii.hasNext();) {
      Object o = ii.next();
      if (!(o instanceof IssueData))
        continue;
      IssueData issue = (IssueData) o;
      if (keyOrId.equals(issue.getValue(IssueField.key)) || keyOrId.equals(issue.getValue(IssueField.keyId)))
        return issue;
    }
    throw new AuthException("no issue " + keyOrId, "No Issue", "no issue " + keyOrId);
  }

  private static int id(IssueData issue) {
    return ((Integer) issue.getValue(IssueField.keyId)).intValue();
  }

  private static String text(String word) {
    return word.replace('_', ' ');
  }

  private static List names(Object attachments) {
    List result = Collections15.arrayList();
    if (attachments != null)
      for (Iterator ii = ((List) attachments).iterator(); ii.hasNext();)
        result.add(((Attachment) ii.next()).getFileName());
    return result;
  }

  private static String contentType(HttpMethodBase method) {
    org.apache.commons.httpclient.Header h = method.getResponseHeader("Content-Type");
    return h == null ? null : h.getValue().split(";")[0].trim();
  }

  private static void copy(InputStream in, File file) throws IOException {
    OutputStream os = new FileOutputStream(file);
    try {
      byte[] buf = new byte[8192];
      int n;
      while (in != null && (n = in.read(buf)) > 0)
        os.write(buf, 0, n);
    } finally {
      os.close();
    }
  }

  /**
   * Gives the move pages the values they ask for, and keeps the failure.
   */
  private static class Listener implements IssueLoadListener {
    final Map<IssueField, String> values = Collections15.hashMap();
    AuthException error;

    public void onEvent(IssueFields fields) {
      for (Iterator ii = fields.getRequiredKeys().iterator(); ii.hasNext();) {
        Object key = ii.next();
        if (values.containsKey(key))
          fields.setField((IssueField) key, values.get(key));
      }
    }

    public void onChange(String issueKey, IssueData data) {
    }

    public void onUpdate(AuthException e) {
      error = e;
    }
  }
}
