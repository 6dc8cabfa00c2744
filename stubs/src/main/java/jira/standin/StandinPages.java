// The stand-in JIRA server for the connector's tests and example runs: the HTML pages and their forms.
package jira.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jira.standin.StandinData.Attachment;
import jira.standin.StandinData.Comment;
import jira.standin.StandinData.CustomField;
import jira.standin.StandinData.Issue;
import jira.standin.StandinData.Link;
import jira.standin.StandinData.LinkType;
import jira.standin.StandinData.Named;
import jira.standin.StandinData.Project;
import jira.standin.StandinData.Version;
import jira.standin.StandinServer.Part;
import jira.standin.StandinServer.Req;
import jira.standin.StandinServer.Resp;

/**
 * The pages of a JIRA 4.2 server that the connector reads, written as well-formed XHTML, and the form posts
 * that change the data. Changes answer with a redirect to the issue page, as JIRA does.
 */
class StandinPages {
  static final String LABELS_REPORT = "com.atlassian.jira.plugin.labels:labels-heatmap-project-tab";
  /**
   * One fixed token stands in for the XSRF token, which JIRA generates per session; every page's
   * meta tag and the attach form carry this same value.
   */
  private static final String TOKEN = "STANDIN-TOKEN";
  private final StandinData data;

  StandinPages(StandinServer server) {
    this.data = server.data;
  }

  private static String esc(String s) {
    return StandinXml.esc(s);
  }

  static String page(String title, String body) {
    return "<html>\n<head>\n<title>" + esc(title) + "</title>\n"
      + "<meta name=\"ajs-app-title\" content=\"Stand-in JIRA\"/>\n<meta name=\"atlassian-token\" content=\"" + TOKEN + "\"/>\n"
      + "</head>\n<body>\n<div id=\"main-content\">\n" + body + "\n</div>\n<div class=\"footer\"><span class=\"poweredbymessage\">"
      + "Powered by a free Atlassian <a href=\"http://www.atlassian.com/software/jira\">JIRA</a> open source license for the stand-in ("
      + StandinData.EDITION + " Edition, Version: " + StandinData.version + "-#" + StandinData.BUILD + ")</span></div>\n</body>\n</html>\n";
  }

  private static Resp html(String title, String body) {
    return Resp.html(page(title, body));
  }

  Resp notFound(Req req) {
    return Resp.of(404, "text/html;charset=UTF-8", page("404 Not Found", "<h1>Not found</h1><p>" + esc(req.path) + "</p>"));
  }

  Resp notExist(Req req, String key) {
    return Resp.of(404, "text/html;charset=UTF-8", page("Issue Does Not Exist",
      "<h1>Issue Does Not Exist</h1><p><font color=\"#cc0000\">The issue " + esc(key) + " does NOT EXIST.</font></p>"));
  }

  private Resp errorPage(String message) {
    return html("Error", "<div class=\"jira-error\"><h2>Errors</h2><div class=\"error\">" + esc(message) + "</div></div>");
  }

  Resp loginPage(Req req, String error) {
    String dest = req.p("os_destination");
    StringBuilder sb = new StringBuilder("<h1>Welcome to the stand-in JIRA</h1>\n<form id=\"login-form\" name=\"loginform\" method=\"post\" action=\"/login.jsp\">\n");
    if (error != null)
      sb.append("<div class=\"aui-message error\">").append(esc(error)).append("</div>\n");
    sb.append("<label for=\"login-form-username\">Username</label><input type=\"text\" id=\"login-form-username\" name=\"os_username\" value=\"\"/>\n");
    sb.append("<label for=\"login-form-password\">Password</label><input type=\"password\" id=\"login-form-password\" name=\"os_password\" value=\"\"/>\n");
    sb.append("<input type=\"checkbox\" name=\"os_cookie\" value=\"true\"/>\n");
    sb.append("<input type=\"hidden\" name=\"os_destination\" value=\"").append(esc(dest == null ? "/secure/Dashboard.jspa" : dest)).append("\"/>\n");
    sb.append("<input type=\"submit\" name=\"login\" value=\"Log In\"/>\n</form>");
    return html("Login Required", sb.toString());
  }

  private Resp toLogin(Req req) {
    String dest = req.path + (req.query == null ? "" : "?" + req.query);
    return Resp.redirect(req, "/login.jsp?os_destination=" + StandinServer.encode(dest));
  }

  private Resp toIssue(Req req, Issue issue) {
    return Resp.redirect(req, "/browse/" + issue.key);
  }

  Resp handle(Req req) {
    String path = req.path;
    if (path.startsWith("/browse/"))
      return browse(req, StandinServer.decode(path.substring(8)));
    if (path.startsWith("/secure/attachment/"))
      return download(req);
    if (!path.startsWith("/secure/"))
      return path.equals("/") ? Resp.redirect(req, "/secure/Dashboard.jspa") : null;
    String name = path.substring(8);
    if (name.equals("BrowseProjects.jspa"))
      return browseProjects(req);
    if (name.equals("Dashboard.jspa"))
      return html("Dashboard - Stand-in JIRA", "<p>Welcome.</p>");
    if (name.equals("IssueNavigator.jspa"))
      return navigator(req);
    if (name.equals("ViewIssue.jspa"))
      return viewIssue(req);
    // the rest of the pages are for logged-in users
    if (req.user == null)
      return toLogin(req);
    if (name.equals("ViewUserPreferences.jspa"))
      return html("User Preferences", "<h2>Preferences of " + esc(data.userName(req.user)) + "</h2><p>Username: " + esc(req.user) + "</p>");
    if (name.equals("CreateIssue!default.jspa") || name.equals("CreateIssue.jspa") && "GET".equals(req.method))
      return createIssueStart(req, null);
    if (name.equals("CreateIssue.jspa"))
      return createIssueChosen(req);
    if (name.equals("CreateIssueDetails.jspa"))
      return createIssueDetails(req, false);
    if (name.equals("CreateSubTaskIssue!default.jspa"))
      return createSubTaskStart(req);
    if (name.equals("CreateSubTaskIssue.jspa"))
      return createSubTaskChosen(req);
    if (name.equals("CreateSubTaskIssueDetails.jspa"))
      return createIssueDetails(req, true);
    Issue issue = data.issueByIdOrKey(req.p("id") != null ? req.p("id") : req.p("key"));
    if (issue == null)
      return notExist(req, String.valueOf(req.p("id")));
    if (name.equals("VoteOrWatchIssue.jspa"))
      return voteOrWatch(req, issue);
    if (name.equals("ViewVoters!default.jspa"))
      return userList(req, issue, issue.voters, "voter_link_", "Voters", null);
    if (name.startsWith("ManageWatchers"))
      return manageWatchers(req, issue, name);
    if (name.startsWith("AssignIssue"))
      return assign(req, issue, name.equals("AssignIssue.jspa") && "POST".equals(req.method));
    if (name.equals("AddComment!default.jspa") || name.equals("AddComment.jspa"))
      return addComment(req, issue, name.equals("AddComment.jspa"));
    if (name.equals("AttachFile!default.jspa"))
      return attachForm(issue, null);
    if (name.equals("AttachTemporaryFile.jspa") && StandinData.atLeast("4.2"))
      return attachTemporary(req, issue);
    if (name.equals("AttachFile.jspa"))
      return attach(req, issue);
    if (name.equals("ManageAttachments.jspa"))
      return manageAttachments(req, issue);
    if (name.startsWith("LinkExistingIssue") || name.startsWith("LinkJiraIssue"))
      return link(req, issue, name);
    if (name.equals("DeleteLink.jspa") || name.equals("ManageLinks.jspa"))
      return deleteLink(req, issue);
    return moveWizard(req, issue, name);
  }

  // ---- projects, navigator, labels

  private Resp browseProjects(Req req) {
    StringBuilder sb = new StringBuilder("<h1>Browse Projects</h1>\n<table class=\"grid\" id=\"project-list\">\n");
    sb.append("<tr><th>Project</th><th>Key</th><th>Project Lead</th><th>URL</th></tr>\n");
    for (int i = 0; i < data.projects.size(); i++) {
      Project p = data.projects.get(i);
      sb.append("<tr><td><a href=\"/browse/").append(esc(p.key)).append("\">").append(esc(p.name)).append("</a></td><td>").append(esc(p.key))
        .append("</td><td><a href=\"/secure/ViewProfile.jspa?name=").append(esc(StandinServer.encode(p.lead))).append("\">")
        .append(esc(data.userName(p.lead))).append("</a></td><td><a href=\"").append(esc(p.url)).append("\">").append(esc(p.url)).append("</a></td></tr>\n");
    }
    sb.append("</table>");
    return html("Browse Projects - Stand-in JIRA", sb.toString());
  }

  private static String option(String value, String text, boolean selected) {
    return "<option value=\"" + esc(value) + "\"" + (selected ? " selected=\"selected\"" : "") + ">" + esc(text) + "</option>\n";
  }

  private String select(Req req, String name, String anyText, List<? extends Named> items) {
    StringBuilder sb = new StringBuilder("<select name=\"" + name + "\" multiple=\"multiple\">\n");
    List<String> chosen = req.all(name);
    sb.append(option("-1", anyText, false));
    for (int i = 0; i < items.size(); i++)
      sb.append(option(String.valueOf(items.get(i).id), items.get(i).name, chosen.contains(String.valueOf(items.get(i).id))));
    return sb.append("</select>\n").toString();
  }

  private String versionSelect(Req req, String name, Project p) {
    List<String> chosen = req.all(name);
    StringBuilder sb = new StringBuilder("<select name=\"" + name + "\" multiple=\"multiple\">\n");
    sb.append(option("-1", "No Version", chosen.contains("-1")));
    for (int pass = 0; pass < 2; pass++) {
      sb.append(pass == 0 ? option("-2", "Unreleased Versions", chosen.contains("-2")) : option("-3", "Released Versions", chosen.contains("-3")));
      for (int i = 0; i < p.versions.size(); i++) {
        Version v = p.versions.get(i);
        if (v.released == (pass == 1) && !v.archived)
          sb.append(option(String.valueOf(v.id), v.name, chosen.contains(String.valueOf(v.id))));
      }
    }
    return sb.append("</select>\n").toString();
  }

  private Resp navigator(Req req) {
    Map<String, String> errors = new HashMap<String, String>();
    List<Issue> found = data.search(req.params, req.user, errors);
    List<String> pids = req.all("pid");
    Project single = pids.size() == 1 ? data.project(req.intP("pid", -1)) : null;
    StringBuilder sb = new StringBuilder("<form name=\"issue-filter\" method=\"get\" action=\"IssueNavigator.jspa\">\n");
    sb.append("<div class=\"field-group\"><label for=\"searcher-pid\">Project</label>").append(select(req, "pid", "All projects", data.projects)).append("</div>\n");
    sb.append("<div class=\"field-group\"><label for=\"searcher-type\">Issue Type</label><select name=\"type\" id=\"searcher-type\" multiple=\"multiple\">\n");
    sb.append(option("-1", "Any", false)).append(option("-2", "Standard Issue Types", false));
    for (int pass = 0; pass < 2; pass++) {
      if (pass == 1)
        sb.append(option("-3", "Sub-Task Issue Types", false));
      for (int i = 0; i < data.issueTypes.size(); i++) {
        Named t = data.issueTypes.get(i);
        if (data.subtaskTypes.contains(t.id) == (pass == 1))
          sb.append(option(String.valueOf(t.id), t.name, req.all("type").contains(String.valueOf(t.id))));
      }
    }
    sb.append("</select></div>\n");
    if (single != null) {
      sb.append("<div class=\"field-group\"><label for=\"searcher-component\">Components</label>").append(select(req, "component", "No Component", single.components)).append("</div>\n");
      sb.append("<div class=\"field-group\"><label for=\"searcher-fixfor\">Fix For</label>").append(versionSelect(req, "fixfor", single)).append("</div>\n");
      sb.append("<div class=\"field-group\"><label for=\"searcher-version\">Affects Versions</label>").append(versionSelect(req, "version", single)).append("</div>\n");
    }
    sb.append("<div class=\"field-group\"><label for=\"searcher-status\">Status</label>").append(select(req, "status", "Any", data.statuses)).append("</div>\n");
    sb.append("<div class=\"field-group\"><label for=\"searcher-priority\">Priority</label>").append(select(req, "priority", "Any", data.priorities)).append("</div>\n");
    sb.append("<div class=\"field-group\"><label for=\"searcher-resolution\">Resolution</label>").append(select(req, "resolution", "Unresolved", data.resolutions)).append("</div>\n");
    List<String> searchers = new ArrayList<String>();
    String[] dates = {"created", "updated", "duedate", "resolutiondate"};
    for (int i = 0; i < dates.length; i++) {
      searchers.add(dates[i] + ":after");
      searchers.add(dates[i] + ":before");
    }
    for (int i = 0; i < data.customFields.size(); i++)
      if (data.customFields.get(i).key.endsWith(":datepicker")) {
        searchers.add(data.customFields.get(i).id + ":after");
        searchers.add(data.customFields.get(i).id + ":before");
      }
    for (Iterator<String> it = req.params.keySet().iterator(); it.hasNext();) {
      String n = it.next();
      if (n.indexOf(':') > 0 && !searchers.contains(n))
        searchers.add(n);
    }
    for (int i = 0; i < searchers.size(); i++) {
      String s = searchers.get(i);
      sb.append("<div class=\"field-group\"><label for=\"searcher-").append(esc(s)).append("\">").append(esc(s)).append("</label><input type=\"text\" name=\"")
        .append(esc(s)).append("\" value=\"").append(esc(req.p(s) == null ? "" : req.p(s))).append("\"/>");
      if (errors.containsKey(s))
        sb.append("<div class=\"error\">").append(esc(errors.get(s))).append("</div>");
      sb.append("</div>\n");
    }
    sb.append("<input type=\"submit\" name=\"show\" value=\"View\"/>\n</form>\n");
    // Only the result count is written, worked out from tempMax and pager/start. JIRA's navigator
    // also lists the matching issues in a table, but this stub prints no issue rows. When any
    // searcher reports an error, the count shown is zero.
    int total = errors.isEmpty() ? found.size() : 0;
    int max = Math.max(1, req.intP("tempMax", 50));
    int start = Math.max(0, req.intP("pager/start", 0));
    int end = Math.min(total, start + max);
    if (total == 0)
      sb.append("<div class=\"results-count\">No matching issues found: <strong class=\"results-count-total\">0</strong></div>\n");
    else
      sb.append("<div class=\"results-count\">Displaying issues <strong>").append(start + 1).append("</strong> to <strong>").append(end)
        .append("</strong> of <strong class=\"results-count-total\">").append(total).append("</strong> matching issues.</div>\n");
    return html("Issue Navigator - Stand-in JIRA", sb.toString());
  }

  private Resp labels(Req req, Project p) {
    String field = req.p("selected.field");
    CustomField chosen = null;
    StringBuilder sb = new StringBuilder("<div class=\"projectPanel\">\n<a href=\"/browse/" + esc(p.key) + "?report=" + LABELS_REPORT + "\">Labels</a>\n<ul>\n");
    for (int i = 0; i < data.customFields.size(); i++) {
      CustomField cf = data.customFields.get(i);
      if (!cf.key.endsWith(":labels"))
        continue;
      if (chosen == null || cf.id.equals(field))
        chosen = cf;
      sb.append("<li><a href=\"/secure/BrowseProject.jspa?id=").append(p.id).append("&amp;report=").append(LABELS_REPORT).append("&amp;selected.field=")
        .append(cf.id).append("\">").append(esc(cf.name)).append("</a></li>\n");
    }
    sb.append("</ul>\n<ul class=\"labels\">\n");
    List<String> seen = new ArrayList<String>();
    for (int i = 0; chosen != null && i < data.issues.size(); i++) {
      Issue issue = data.issues.get(i);
      List<String> values = issue.custom.get(chosen.id);
      for (int j = 0; issue.project == p && values != null && j < values.size(); j++)
        if (!seen.contains(values.get(j))) {
          seen.add(values.get(j));
          sb.append("<li><a href=\"/secure/IssueNavigator.jspa?reset=true&amp;pid=").append(p.id).append("&amp;").append(chosen.id).append('=')
            .append(esc(StandinServer.encode(values.get(j)))).append("\">").append(esc(values.get(j))).append("</a></li>\n");
        }
    }
    sb.append("</ul>\n</div>");
    return html(p.name + " - Labels", sb.toString());
  }

  // ---- issue pages

  private Resp browse(Req req, String key) {
    Project p = data.projectByKey(key);
    if (p != null) {
      if (LABELS_REPORT.equals(req.p("report")))
        return labels(req, p);
      return html(p.name, "<h1>" + esc(p.name) + "</h1><p>Key: " + esc(p.key) + "</p><p>Lead: " + esc(data.userName(p.lead)) + "</p>");
    }
    Issue issue = data.issueByKey(key);
    if (issue == null) {
      Issue moved = data.movedKeys.get(key.toUpperCase());
      if (moved != null && data.issues.contains(moved))
        return Resp.redirect(req, "/browse/" + moved.key + "?rc=1");
      return notExist(req, key);
    }
    return issuePage(req, issue);
  }

  private Resp viewIssue(Req req) {
    Issue issue = data.issueByIdOrKey(req.p("id") != null ? req.p("id") : req.p("key"));
    if (issue == null)
      return notExist(req, String.valueOf(req.p("id")));
    if (req.p("watch") != null || req.p("vote") != null) {
      if (req.user == null)
        return toLogin(req);
      return voteOrWatch(req, issue);
    }
    return issuePage(req, issue);
  }

  private Resp issuePage(Req req, Issue issue) {
    int id = issue.id;
    StringBuilder sb = new StringBuilder();
    sb.append("<h1><a href=\"/browse/").append(esc(issue.key)).append("\">").append(esc(issue.key)).append("</a> ").append(esc(issue.summary)).append("</h1>\n");
    sb.append("<table id=\"issuedetails\">\n");
    row(sb, "Type", StandinData.byId(data.issueTypes, issue.typeId).name);
    row(sb, "Status", StandinData.byId(data.statuses, issue.statusId).name);
    row(sb, "Priority", StandinData.byId(data.priorities, issue.priorityId).name);
    row(sb, "Resolution", issue.resolutionId == null ? "Unresolved" : StandinData.byId(data.resolutions, issue.resolutionId.intValue()).name);
    row(sb, "Assignee", issue.assignee == null ? "Unassigned" : data.userName(issue.assignee));
    row(sb, "Reporter", data.userName(issue.reporter));
    if (issue.parent != null)
      sb.append("<tr><td>Parent</td><td><a href=\"/browse/").append(esc(issue.parent.key)).append("\">").append(esc(issue.parent.key)).append("</a></td></tr>\n");
    sb.append("</table>\n<div id=\"peoplemodule\">\n");
    sb.append("<dl><dt>Votes:</dt><dd id=\"votes-val\"><a id=\"view-voter-list\" href=\"/secure/ViewVoters!default.jspa?id=").append(id)
      .append("\"><span id=\"vote-data\">").append(issue.voters.size()).append("</span></a></dd></dl>\n");
    sb.append("<dl><dt>Watchers:</dt><dd id=\"watchers-val\"><a id=\"view-watcher-list\" href=\"/secure/ManageWatchers!default.jspa?id=").append(id)
      .append("\"><span id=\"watcher-data\">").append(issue.watchers.size()).append("</span></a></dd></dl>\n");
    if (req.user != null) {
      boolean watching = issue.watchers.contains(req.user);
      sb.append("<a id=\"toggle-watch-issue\" href=\"/secure/VoteOrWatchIssue.jspa?id=").append(id).append("&amp;watch=").append(watching ? "unwatch" : "watch")
        .append("\">").append(watching ? "Stop watching" : "Watch").append("</a>\n");
      // reporters do not vote for their own issues, nor anyone for resolved ones
      if (!req.user.equals(issue.reporter) && issue.resolutionId == null) {
        boolean voted = issue.voters.contains(req.user);
        sb.append("<a id=\"toggle-vote-issue\" href=\"/secure/VoteOrWatchIssue.jspa?id=").append(id).append("&amp;vote=").append(voted ? "unvote" : "vote")
          .append("\">").append(voted ? "Remove vote" : "Vote").append("</a>\n");
      }
    }
    sb.append("</div>\n<div id=\"description-val\">").append(StandinXml.render(issue.description)).append("</div>\n<div id=\"issue_actions_container\">\n");
    for (int i = 0; i < issue.comments.size(); i++) {
      Comment c = issue.comments.get(i);
      if (!data.canSee(issue, req.user, c.groupLevel, c.roleLevel))
        continue;
      sb.append("<div id=\"comment-").append(c.id).append("\" class=\"activity-comment\">\n<a class=\"user-hover\" href=\"/secure/ViewProfile.jspa?name=")
        .append(esc(StandinServer.encode(c.author))).append("\">").append(esc(data.userName(c.author))).append("</a>\n");
      boolean mayEdit = req.user != null && (req.user.equals(c.author) || data.isAdmin(req.user));
      if (mayEdit) {
        sb.append("<a href=\"/secure/EditComment!default.jspa?id=").append(id).append("&amp;commentId=").append(c.id).append("\">Edit</a>\n");
        sb.append("<a href=\"/secure/DeleteComment!default.jspa?id=").append(id).append("&amp;commentId=").append(c.id).append("\">Delete</a>\n");
      }
      sb.append("<div class=\"action-body\">").append(StandinXml.render(c.body)).append("</div>\n</div>\n");
    }
    sb.append("</div>");
    return html("[#" + issue.key + "] " + issue.summary, sb.toString());
  }

  private static void row(StringBuilder sb, String label, String value) {
    sb.append("<tr><td>").append(esc(label)).append(":</td><td>").append(esc(value)).append("</td></tr>\n");
  }

  private Resp voteOrWatch(Req req, Issue issue) {
    String watch = req.p("watch");
    String vote = req.p("vote");
    if (watch != null) {
      if (watch.equals("watch") || watch.equals("true"))
        issue.watchers.add(req.user);
      else
        issue.watchers.remove(req.user);
    } else if (vote != null) {
      if (req.user.equals(issue.reporter))
        return errorPage("You cannot vote for an issue you have reported.");
      if (issue.resolutionId != null)
        return errorPage("You cannot vote or change your vote on resolved issues.");
      if (vote.equals("vote"))
        issue.voters.add(req.user);
      else
        issue.voters.remove(req.user);
    }
    return toIssue(req, issue);
  }

  private Resp userList(Req req, Issue issue, Iterable<String> users, String prefix, String title, String extra) {
    StringBuilder sb = new StringBuilder("<h2>" + title + " of " + esc(issue.key) + "</h2>\n<ul>\n");
    for (Iterator<String> it = users.iterator(); it.hasNext();) {
      String u = it.next();
      sb.append("<li><a id=\"").append(prefix).append(esc(u)).append("\" href=\"/secure/ViewProfile.jspa?name=").append(esc(StandinServer.encode(u)))
        .append("\">").append(esc(data.userName(u))).append("</a></li>\n");
    }
    sb.append("</ul>\n");
    if (extra != null)
      sb.append(extra);
    return html(title + ": " + issue.key, sb.toString());
  }

  private Resp manageWatchers(Req req, Issue issue, String name) {
    String error = null;
    if (name.equals("ManageWatchers!startWatchers.jspa")) {
      String[] names = String.valueOf(req.p("userNames")).split("[,\\s]+");
      for (int i = 0; i < names.length && error == null; i++)
        if (names[i].length() > 0 && !data.users.containsKey(names[i]))
          error = "The user \"" + names[i] + "\" does not exist.";
      for (int i = 0; i < names.length && error == null; i++)
        if (names[i].length() > 0)
          issue.watchers.add(names[i]);
    } else if (name.equals("ManageWatchers!stopWatchers.jspa")) {
      for (Iterator<String> it = req.params.keySet().iterator(); it.hasNext();) {
        String p = it.next();
        if (p.startsWith("stopwatch_") && "true".equals(req.p(p)))
          issue.watchers.remove(p.substring("stopwatch_".length()));
      }
    }
    String form = "<form method=\"post\" action=\"ManageWatchers!startWatchers.jspa?id=" + issue.id + "\">\n"
      + (error == null ? "" : "<div class=\"error\">" + esc(error) + "</div>\n")
      + "<input type=\"hidden\" name=\"id\" value=\"" + issue.id + "\"/><input type=\"text\" name=\"userNames\"/><input type=\"submit\" value=\"Add\"/>\n</form>\n";
    return userList(req, issue, new ArrayList<String>(issue.watchers), "watcher_link_", "Watchers", data.isAdmin(req.user) || error != null ? form : null);
  }

  private Resp assign(Req req, Issue issue, boolean post) {
    String error = null;
    if (post) {
      String a = req.p("assignee");
      if (a == null || a.length() == 0)
        issue.assignee = null;
      else if (a.equals("-1"))
        issue.assignee = issue.project.lead;
      else if (data.users.containsKey(a))
        issue.assignee = a;
      else
        error = "User '" + a + "' cannot be assigned issues.";
      if (error == null) {
        issue.updated = data.now();
        return toIssue(req, issue);
      }
    }
    // A GET, or any AssignIssue page other than a POST to AssignIssue.jspa, gets this error page
    // here. JIRA's AssignIssue!default.jspa answers with an assignment form.
    return errorPage(error == null ? "Use a POST with assignee and id." : error);
  }

  private Resp addComment(Req req, Issue issue, boolean post) {
    if (post && req.p("comment") != null && req.p("comment").trim().length() > 0) {
      String level = req.p("commentLevel");
      String group = null;
      Long role = null;
      if (level != null && level.startsWith("group:"))
        group = level.substring(6);
      else if (level != null && level.startsWith("role:"))
        role = Long.valueOf(level.substring(5));
      data.addComment(issue, req.user, req.p("comment"), group, role);
      return toIssue(req, issue);
    }
    StringBuilder sb = new StringBuilder("<form id=\"comment-add\" method=\"post\" action=\"AddComment.jspa\">\n");
    if (post)
      sb.append("<div class=\"error\">You must specify a comment to submit.</div>\n");
    sb.append("<input type=\"hidden\" name=\"id\" value=\"").append(issue.id).append("\"/>\n<textarea name=\"comment\" rows=\"5\" cols=\"60\"></textarea>\n");
    sb.append("<select name=\"commentLevel\" id=\"commentLevel\">\n").append(option("", "All Users", true)).append("<optgroup label=\"Project Roles\">\n");
    for (int i = 0; i < data.roles.size(); i++) {
      Named r = data.roles.get(i);
      if (data.canSee(issue, req.user, null, Long.valueOf(r.id)))
        sb.append(option("role:" + r.id, r.name, false));
    }
    sb.append("</optgroup>\n<optgroup label=\"Groups\">\n");
    StandinData.User u = data.users.get(req.user);
    for (int i = 0; i < data.groups.size(); i++)
      if (u != null && u.groups.contains(data.groups.get(i)))
        sb.append(option("group:" + data.groups.get(i), data.groups.get(i), false));
    sb.append("</optgroup>\n</select>\n<input type=\"submit\" name=\"Add\" value=\"Add\"/>\n</form>");
    return html("Add Comment: " + issue.key, sb.toString());
  }

  // ---- create

  private String typeSelect(boolean subtasks, int selected) {
    StringBuilder sb = new StringBuilder("<select name=\"issuetype\" id=\"issuetype\">\n");
    for (int i = 0; i < data.issueTypes.size(); i++) {
      Named t = data.issueTypes.get(i);
      if (data.subtaskTypes.contains(t.id) == subtasks)
        sb.append(option(String.valueOf(t.id), t.name, t.id == selected));
    }
    return sb.append("</select>\n").toString();
  }

  private String projectSelect(int selected) {
    StringBuilder sb = new StringBuilder("<select name=\"pid\" id=\"project\">\n");
    for (int i = 0; i < data.projects.size(); i++)
      sb.append(option(String.valueOf(data.projects.get(i).id), data.projects.get(i).name, data.projects.get(i).id == selected));
    return sb.append("</select>\n").toString();
  }

  private static String hidden(String name, String value) {
    return "<input type=\"hidden\" name=\"" + esc(name) + "\" value=\"" + esc(value) + "\"/>\n";
  }

  private Resp createIssueStart(Req req, String error) {
    StringBuilder sb = new StringBuilder("<form name=\"jiraform\" method=\"post\" action=\"CreateIssue.jspa\">\n");
    if (error != null)
      sb.append("<div class=\"error\">").append(esc(error)).append("</div>\n");
    sb.append(projectSelect(req.intP("pid", data.projects.get(0).id))).append(typeSelect(false, req.intP("issuetype", 1)));
    sb.append("<input type=\"submit\" name=\"Next\" value=\"Next\"/>\n</form>");
    return html("Create Issue", sb.toString());
  }

  private Resp createIssueChosen(Req req) {
    Project p = data.project(req.intP("pid", -1));
    int type = req.intP("issuetype", -1);
    if (p == null)
      return createIssueStart(req, "You must select a valid project.");
    if (StandinData.byId(data.issueTypes, type) == null || data.subtaskTypes.contains(type))
      return createIssueStart(req, "You must select a valid issue type.");
    Map<String, String> h = new LinkedHashMap<String, String>();
    h.put("pid", String.valueOf(p.id));
    h.put("issuetype", String.valueOf(type));
    return detailsForm("CreateIssueDetails.jspa", "Create Issue", p, h, null);
  }

  private Resp createSubTaskStart(Req req) {
    Issue parent = data.issueByIdOrKey(req.p("parentIssueId"));
    if (parent == null)
      return notExist(req, String.valueOf(req.p("parentIssueId")));
    if (parent.parent != null)
      return errorPage("Sub-tasks cannot have sub-tasks.");
    StringBuilder sb = new StringBuilder("<form name=\"jiraform\" method=\"post\" action=\"CreateSubTaskIssue.jspa\">\n");
    sb.append(hidden("parentIssueId", String.valueOf(parent.id))).append(hidden("pid", String.valueOf(parent.project.id)));
    sb.append(typeSelect(true, -1)).append("<input type=\"submit\" name=\"Next\" value=\"Next\"/>\n</form>");
    return html("Create Sub-Task: " + parent.key, sb.toString());
  }

  private Resp createSubTaskChosen(Req req) {
    Issue parent = data.issueByIdOrKey(req.p("parentIssueId"));
    int type = req.intP("issuetype", -1);
    if (parent == null)
      return notExist(req, String.valueOf(req.p("parentIssueId")));
    if (!data.subtaskTypes.contains(type))
      return errorPage("You must select a valid sub-task issue type.");
    Map<String, String> h = new LinkedHashMap<String, String>();
    h.put("parentIssueId", String.valueOf(parent.id));
    h.put("pid", String.valueOf(parent.project.id));
    h.put("issuetype", String.valueOf(type));
    return detailsForm("CreateSubTaskIssueDetails.jspa", "Create Sub-Task", parent.project, h, null);
  }

  private Resp detailsForm(String action, String title, Project p, Map<String, String> hiddenFields, String error) {
    StringBuilder sb = new StringBuilder("<form name=\"jiraform\" method=\"post\" action=\"" + action + "\">\n");
    if (error != null)
      sb.append("<div class=\"error\">").append(esc(error)).append("</div>\n");
    for (Iterator<Map.Entry<String, String>> it = hiddenFields.entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, String> e = it.next();
      sb.append(hidden(e.getKey(), e.getValue()));
    }
    sb.append("<div class=\"field-group\"><label for=\"summary\">Summary<span class=\"icon-required\">Required</span></label><input type=\"text\" name=\"summary\"/></div>\n");
    sb.append("<div class=\"field-group\"><label for=\"priority\">Priority</label><select name=\"priority\">\n");
    for (int i = 0; i < data.priorities.size(); i++)
      sb.append(option(String.valueOf(data.priorities.get(i).id), data.priorities.get(i).name, data.priorities.get(i).id == 3));
    sb.append("</select></div>\n<div class=\"field-group\"><label for=\"security\">Security Level</label><select name=\"security\">\n").append(option("-1", "None", true));
    for (int i = 0; i < data.securityLevels.size(); i++)
      sb.append(option(String.valueOf(data.securityLevels.get(i).id), data.securityLevels.get(i).name, false));
    sb.append("</select></div>\n<div class=\"field-group\"><label for=\"duedate\">Due Date</label><input type=\"text\" name=\"duedate\"/></div>\n");
    multi(sb, "components", "Component/s", p.components);
    multi(sb, "versions", "Affects Version/s", p.versions);
    multi(sb, "fixVersions", "Fix Version/s", p.versions);
    // Every known user is offered as an assignee. JIRA lists only users who hold the
    // assignable-user permission in the project.
    sb.append("<div class=\"field-group\"><label for=\"assignee\">Assignee</label><select name=\"assignee\">\n").append(option("-1", "Automatic", true));
    for (Iterator<String> it = data.users.keySet().iterator(); it.hasNext();) {
      String u = it.next();
      sb.append(option(u, data.userName(u), false));
    }
    sb.append("</select></div>\n<div class=\"field-group\"><label for=\"reporter\">Reporter</label><input type=\"text\" name=\"reporter\"/></div>\n");
    sb.append("<div class=\"field-group\"><label for=\"environment\">Environment</label><textarea name=\"environment\" rows=\"3\" cols=\"40\"></textarea></div>\n");
    sb.append("<div class=\"field-group\"><label for=\"description\">Description</label><textarea name=\"description\" rows=\"5\" cols=\"40\"></textarea></div>\n");
    sb.append("<div class=\"field-group\"><label for=\"timetracking\">Original Estimate</label><input type=\"text\" name=\"timetracking\"/></div>\n");
    for (int i = 0; i < data.customFields.size(); i++) {
      CustomField cf = data.customFields.get(i);
      sb.append("<div class=\"field-group\"><label for=\"").append(cf.id).append("\">").append(esc(cf.name)).append("</label><input type=\"text\" name=\"")
        .append(cf.id).append("\"/></div>\n");
    }
    sb.append("<div class=\"field-group\"><label for=\"labels\">Labels</label><input type=\"text\" name=\"labels\"/></div>\n");
    sb.append("<input type=\"submit\" name=\"Create\" value=\"Create\"/>\n</form>");
    return html(title, sb.toString());
  }

  private static void multi(StringBuilder sb, String name, String label, List<? extends Named> items) {
    sb.append("<div class=\"field-group\"><label for=\"").append(name).append("\">").append(label).append("</label><select name=\"").append(name)
      .append("\" multiple=\"multiple\">\n").append(option("-1", "Unknown", false));
    for (int i = 0; i < items.size(); i++)
      sb.append(option(String.valueOf(items.get(i).id), items.get(i).name, false));
    sb.append("</select></div>\n");
  }

  private Resp createIssueDetails(Req req, boolean subtask) {
    Project p = data.project(req.intP("pid", -1));
    int type = req.intP("issuetype", -1);
    Issue parent = subtask ? data.issueByIdOrKey(req.p("parentIssueId")) : null;
    Map<String, String> h = new LinkedHashMap<String, String>();
    if (subtask)
      h.put("parentIssueId", String.valueOf(req.p("parentIssueId")));
    h.put("pid", String.valueOf(req.p("pid")));
    h.put("issuetype", String.valueOf(req.p("issuetype")));
    String action = subtask ? "CreateSubTaskIssueDetails.jspa" : "CreateIssueDetails.jspa";
    if (p == null || StandinData.byId(data.issueTypes, type) == null || subtask && (parent == null || parent.project != p))
      return errorPage("The project, issue type or parent issue is not valid.");
    String summary = req.p("summary");
    if (summary == null || summary.trim().length() == 0)
      return detailsForm(action, "Create Issue", p, h, "You must specify a summary of the issue.");
    Issue probe = new Issue();
    probe.project = p;
    String error = applyFields(req, probe);
    if (error != null)
      return detailsForm(action, "Create Issue", p, h, error);
    String reporter = req.p("reporter");
    if (reporter == null || reporter.trim().length() == 0)
      reporter = req.user;
    else if (!data.users.containsKey(reporter.trim()))
      return detailsForm(action, "Create Issue", p, h, "The reporter specified is not a user.");
    Issue issue = data.createIssue(p, type, summary.trim(), reporter.trim());
    applyFields(req, issue);
    issue.parent = parent;
    if (parent != null)
      parent.updated = issue.created;
    return toIssue(req, issue);
  }

  private String applyFields(Req req, Issue issue) {
    if (req.p("priority") != null) {
      int prio = req.intP("priority", -1);
      if (StandinData.byId(data.priorities, prio) == null)
        return "The priority selected is invalid.";
      issue.priorityId = prio;
    }
    int sec = req.intP("security", -1);
    issue.securityId = sec >= 0 && StandinData.byId(data.securityLevels, sec) != null ? Integer.valueOf(sec) : null;
    String due = req.p("duedate");
    if (due != null && due.trim().length() > 0) {
      issue.due = StandinData.parseDate(due);
      if (issue.due == null)
        return "You did not enter a valid date. Please enter the date in the format \"" + StandinData.DATE_FORMAT + "\".";
    }
    if (!ids(req.all("components"), issue.project.components, issue.components) || !ids(req.all("versions"), issue.project.versions, issue.versions)
      || !ids(req.all("fixVersions"), issue.project.versions, issue.fixVersions))
      return "A component or version does not belong to " + issue.project.name + ".";
    String a = req.p("assignee");
    if (a != null) {
      if (a.equals("-1"))
        issue.assignee = issue.project.lead;
      else if (a.length() == 0)
        issue.assignee = null;
      else if (data.users.containsKey(a))
        issue.assignee = a;
      else
        return "User '" + a + "' cannot be assigned issues.";
    }
    if (req.p("environment") != null)
      issue.environment = req.p("environment");
    if (req.p("description") != null)
      issue.description = req.p("description");
    String tt = req.p("timetracking");
    if (tt != null && tt.trim().length() > 0) {
      long s = StandinData.parseDuration(tt);
      if (s < 0)
        return "The original estimate specified is not valid.";
      issue.originalEstimate = Long.valueOf(s);
      issue.estimate = Long.valueOf(s);
    }
    for (int i = 0; i < data.customFields.size(); i++) {
      CustomField cf = data.customFields.get(i);
      String v = req.p(cf.id);
      if (v == null || v.trim().length() == 0)
        continue;
      // Only float custom fields are checked. Values for every other custom field type, date
      // pickers included, are stored as typed. JIRA validates them by type.
      if (cf.key.endsWith(":float")) {
        try {
          Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
          return "Invalid number for " + cf.name + ": '" + v + "'";
        }
      }
      if (cf.key.endsWith(":labels"))
        issue.custom.put(cf.id, new ArrayList<String>(java.util.Arrays.asList(v.trim().split("\\s+"))));
      else
        issue.custom.put(cf.id, StandinData.list(v.trim()));
    }
    String labels = req.p("labels");
    if (labels != null && labels.trim().length() > 0)
      issue.labels = new ArrayList<String>(java.util.Arrays.asList(labels.trim().split("\\s+")));
    return null;
  }

  private static boolean ids(List<String> values, List<? extends Named> allowed, List<Integer> target) {
    List<Integer> r = new ArrayList<Integer>();
    for (int i = 0; i < values.size(); i++) {
      String v = values.get(i).trim();
      if (v.length() == 0 || v.equals("-1"))
        continue;
      int id;
      try {
        id = Integer.parseInt(v);
      } catch (NumberFormatException e) {
        return false;
      }
      if (StandinData.byId(allowed, id) == null)
        return false;
      r.add(id);
    }
    target.clear();
    target.addAll(r);
    return true;
  }

  // ---- attachments

  private Resp attachForm(Issue issue, String error) {
    StringBuilder sb = new StringBuilder("<form name=\"jiraform\" method=\"post\" enctype=\"multipart/form-data\" action=\"AttachFile.jspa\">\n");
    if (error != null)
      sb.append("<div class=\"error\">").append(esc(error)).append("</div>\n");
    sb.append(hidden("id", String.valueOf(issue.id))).append(hidden("atl_token", TOKEN));
    sb.append("<input type=\"file\" name=\"filename.1\"/>\n<input type=\"submit\" name=\"Attach\" value=\"Attach\"/>\n</form>");
    return html("Attach Files: " + issue.key, sb.toString());
  }

  private Resp attachTemporary(Req req, Issue issue) {
    Part part = req.files.get("tempFilename");
    String json;
    if (part == null || part.fileName == null || part.fileName.length() == 0)
      json = "{\"errorMsg\":\"Please indicate the file you wish to upload\"}";
    else {
      Attachment a = new Attachment();
      a.id = data.newId();
      a.name = part.fileName.replaceAll(".*[/\\\\]", "");
      a.data = part.data;
      a.mimeType = part.contentType;
      a.author = req.user;
      data.temporaryFiles.put(String.valueOf(a.id), a);
      json = "{\"name\":\"" + a.name.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"id\":\"" + a.id + "\"}";
    }
    return Resp.html("<html><body><textarea>" + esc(json) + "</textarea></body></html>");
  }

  private Resp attach(Req req, Issue issue) {
    int added = 0;
    // 4.2 attaches the temporary files it was sent before; older servers take the files in this post
    boolean temporary = StandinData.atLeast("4.2");
    List<String> temp = temporary ? req.all("filetoconvert") : new ArrayList<String>();
    for (int i = 0; i < temp.size(); i++) {
      Attachment t = data.temporaryFiles.remove(temp.get(i));
      if (t != null) {
        data.addAttachment(issue, t.name, t.data, t.mimeType, req.user);
        added++;
      }
    }
    for (Iterator<Map.Entry<String, Part>> it = req.files.entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, Part> e = it.next();
      Part part = e.getValue();
      if (!temporary && e.getKey().startsWith("filename.") && part.fileName != null && part.fileName.length() > 0) {
        data.addAttachment(issue, part.fileName.replaceAll(".*[/\\\\]", ""), part.data, part.contentType, req.user);
        added++;
      }
    }
    if (added == 0)
      return attachForm(issue, "Please indicate the file you wish to upload");
    return Resp.redirect(req, "/secure/ManageAttachments.jspa?id=" + issue.id);
  }

  private Resp manageAttachments(Req req, Issue issue) {
    StringBuilder sb = new StringBuilder("<h2>Manage Attachments: " + esc(issue.key) + "</h2>\n<table id=\"issue-attachments-table\" class=\"grid\">\n");
    sb.append("<tr><th></th><th>Type</th><th>File</th><th>Size</th><th>Mime Type</th><th>Date</th><th>Author</th><th></th></tr>\n");
    for (int i = 0; i < issue.attachments.size(); i++) {
      Attachment a = issue.attachments.get(i);
      String url = "/secure/attachment/" + a.id + "/" + StandinServer.encode(a.name).replace("+", "%20");
      sb.append("<tr><td>").append(i + 1).append("</td><td><img src=\"/images/icons/attach/file.gif\" alt=\"File\"/></td><td><a href=\"").append(esc(url))
        .append("\">").append(esc(a.name)).append("</a></td><td>").append(String.format(java.util.Locale.US, "%.2f", a.data.length / 1024.0))
        .append(" kb</td><td>").append(esc(a.mimeType)).append("</td><td>").append(esc(StandinData.formatDate(a.created))).append("</td><td><a href=\"/secure/ViewProfile.jspa?name=")
        .append(esc(StandinServer.encode(a.author))).append("\">").append(esc(data.userName(a.author))).append("</a></td><td><a href=\"/secure/DeleteAttachment!default.jspa?id=")
        .append(issue.id).append("&amp;deleteAttachmentId=").append(a.id).append("\">Delete</a></td></tr>\n");
    }
    sb.append("</table>");
    return html("Manage Attachments: " + issue.key, sb.toString());
  }

  private Resp download(Req req) {
    String[] parts = req.path.split("/");
    Attachment a = null;
    try {
      a = data.findAttachment(Integer.parseInt(parts[3]));
    } catch (RuntimeException e) {
      // not an attachment id
    }
    if (a == null)
      return notFound(req);
    // the files of an issue under a security level go to developers only; JIRA shows others its security breach page
    Issue issue = null;
    for (int i = 0; i < data.issues.size(); i++)
      if (data.issues.get(i).attachments.contains(a))
        issue = data.issues.get(i);
    StandinData.User u = req.user == null ? null : data.users.get(req.user);
    if (issue.securityId != null && (u == null || !u.groups.contains("jira-developers")))
      return Resp.html("<html><head><title>Permission Violation</title></head><body><h1>Permission Violation</h1>"
        + "<p>It seems that you have tried to perform an operation which you are not permitted to perform.</p></body></html>");
    Resp r = new Resp();
    r.contentType = a.mimeType == null ? "application/octet-stream" : a.mimeType;
    r.body = a.data;
    r.headers.add(new String[] {"Content-Disposition", "attachment; filename=\"" + a.name.replace("\"", "") + "\""});
    return r;
  }

  // ---- links

  private Resp link(Req req, Issue issue, String name) {
    boolean newStyle = name.startsWith("LinkJiraIssue");
    String action = newStyle ? "LinkJiraIssue.jspa" : "LinkExistingIssue.jspa";
    String error = null;
    if ("POST".equals(req.method) && name.equals(action)) {
      String keys = req.p("linkKey") != null ? req.p("linkKey") : req.p("issueKeys");
      String desc = req.p("linkDesc");
      LinkType type = null;
      boolean outward = true;
      for (int i = 0; i < data.linkTypes.size() && type == null; i++) {
        LinkType t = data.linkTypes.get(i);
        if (t.outward.equals(desc) || t.inward.equals(desc)) {
          type = t;
          outward = t.outward.equals(desc);
        }
      }
      String[] targets = keys == null ? new String[0] : keys.trim().split("[,\\s]+");
      if (type == null)
        error = "You must select a valid link type.";
      else if (targets.length == 0 || targets[0].length() == 0)
        error = "You must specify an issue to link to.";
      for (int i = 0; error == null && i < targets.length; i++)
        if (data.issueByKey(targets[i]) == null)
          error = "The issue key \"" + targets[i] + "\" does not exist.";
        else if (data.issueByKey(targets[i]) == issue)
          error = "You cannot link an issue to itself.";
      if (error == null) {
        for (int i = 0; i < targets.length; i++) {
          Link l = new Link();
          l.type = type;
          l.from = outward ? issue : data.issueByKey(targets[i]);
          l.to = outward ? data.issueByKey(targets[i]) : issue;
          data.links.add(l);
          l.from.updated = data.now();
          l.to.updated = l.from.updated;
        }
        return toIssue(req, issue);
      }
    }
    StringBuilder sb = new StringBuilder("<form name=\"jiraform\" method=\"post\" action=\"" + action + "\">\n");
    if (error != null)
      sb.append("<div class=\"error\">").append(esc(error)).append("</div>\n");
    sb.append(hidden("id", String.valueOf(issue.id))).append("<select name=\"linkDesc\">\n");
    for (int i = 0; i < data.linkTypes.size(); i++) {
      LinkType t = data.linkTypes.get(i);
      sb.append(option(t.outward, t.outward, false));
      if (!t.inward.equals(t.outward))
        sb.append(option(t.inward, t.inward, false));
    }
    sb.append("</select>\n<input type=\"text\" name=\"").append(newStyle ? "issueKeys" : "linkKey").append("\"/>\n<input type=\"submit\" value=\"Link\"/>\n</form>");
    return html("Link Issue: " + issue.key, sb.toString());
  }

  private Resp deleteLink(Req req, Issue issue) {
    Issue dest = data.issueByIdOrKey(req.p("destId"));
    int type = req.intP("linkType", -1);
    for (Iterator<Link> it = data.links.iterator(); it.hasNext();) {
      Link l = it.next();
      if (l.type.id == type && (l.from == issue && l.to == dest || l.from == dest && l.to == issue)) {
        it.remove();
        issue.updated = data.now();
        dest.updated = issue.updated;
        return toIssue(req, issue);
      }
    }
    return errorPage("No such link between " + issue.key + " and " + req.p("destId") + ".");
  }

  // ---- move, convert and sub-task pages: each step carries the choices made so far as hidden fields

  private String carried(Req req, String[] names) {
    StringBuilder sb = new StringBuilder(hidden("id", req.p("id")));
    for (int i = 0; i < names.length; i++)
      if (req.p(names[i]) != null)
        sb.append(hidden(names[i], req.p(names[i])));
    return sb.toString();
  }

  private Resp step(Req req, Issue issue, String action, String title, String[] carry, String fields) {
    return html(title + ": " + issue.key, "<form name=\"jiraform\" method=\"post\" action=\"" + action + "\">\n" + carried(req, carry) + fields
      + "<input type=\"submit\" name=\"Next\" value=\"Next\"/>\n</form>");
  }

  private Resp moveWizard(Req req, Issue issue, String name) {
    String[] carry = {"operation", "parentIssueKey", "parentIssue", "issuetype", "pid", "targetStatusId", "beanTargetStatusId"};
    int id = issue.id;
    if (name.equals("MoveSubTaskChooseOperation!default.jspa")) {
      if (issue.parent == null)
        return errorPage(issue.key + " is not a sub-task.");
      return step(req, issue, "MoveSubTaskChooseOperation.jspa?id=" + id, "Move Sub-Task", carry,
        "<input type=\"radio\" name=\"operation\" value=\"move.subtask.type.operation.name\"/>Change Sub-Task Type\n"
          + "<input type=\"radio\" name=\"operation\" value=\"move.subtask.parent.operation.name\"/>Change Sub-Task Parent\n");
    }
    if (name.equals("MoveSubTaskChooseOperation.jspa")) {
      if ("move.subtask.parent.operation.name".equals(req.p("operation")))
        return step(req, issue, "MoveSubTaskParent.jspa?id=" + id, "Change Parent", new String[0], "<input type=\"text\" name=\"parentIssue\"/>\n");
      if ("move.subtask.type.operation.name".equals(req.p("operation")))
        return step(req, issue, "MoveSubTaskType.jspa", "Change Sub-Task Type", new String[0], typeSelect(true, issue.typeId));
      return errorPage("Choose an operation.");
    }
    if (name.equals("MoveSubTaskParent.jspa")) {
      Issue parent = data.issueByKey(String.valueOf(req.p("parentIssue")).trim());
      if (parent == null || parent.parent != null || parent == issue || parent.project != issue.project)
        return html("Error: invalid parent", "<div class=\"error\">The parent issue " + esc(req.p("parentIssue")) + " is not valid.</div>");
      issue.parent = parent;
      issue.updated = data.now();
      return toIssue(req, issue);
    }
    if (name.equals("ConvertIssue.jspa") || name.equals("ConvertIssue!default.jspa")) {
      if (issue.parent != null)
        return errorPage(issue.key + " is already a sub-task.");
      return step(req, issue, "ConvertIssueSetIssueType.jspa", "Convert Issue to Sub-task", carry, "<input type=\"text\" name=\"parentIssueKey\"/>\n" + typeSelect(true, -1));
    }
    if (name.equals("ConvertSubTask!default.jspa") || name.equals("ConvertSubTask.jspa")) {
      if (issue.parent == null)
        return errorPage(issue.key + " is not a sub-task.");
      return step(req, issue, "ConvertSubTaskSetIssueType.jspa", "Convert Sub-task to Issue", carry, typeSelect(false, 1));
    }
    if (name.equals("MoveIssue!default.jspa") || name.equals("MoveIssue.jspa") && "GET".equals(req.method))
      return step(req, issue, "MoveIssue.jspa", "Move Issue", carry, projectSelect(issue.project.id) + typeSelect(issue.parent != null, issue.typeId));
    String[][] chains = {
      {"ConvertIssueSetIssueType.jspa", "ConvertIssueSetStatus.jspa", "ConvertIssueUpdateFields.jspa", "ConvertIssueConvert.jspa"},
      {"ConvertSubTaskSetIssueType.jspa", "ConvertSubTaskSetStatus.jspa", "ConvertSubTaskUpdateFields.jspa", "ConvertSubTaskConvert.jspa"},
      {"MoveIssue.jspa", "MoveIssueUpdateWorkflow.jspa", "MoveIssueUpdateFields.jspa", "MoveIssueConfirm.jspa"},
      {"MoveSubTaskType.jspa", "MoveIssueUpdateWorkflow.jspa", "MoveIssueUpdateFields.jspa", "MoveIssueConfirm.jspa"}};
    for (int c = 0; c < chains.length; c++) {
      String[] chain = chains[c];
      if (name.equals(chain[0]) || name.equals(chain[1]))
        return step(req, issue, chain[2], "Update Fields", carry, "<p>No fields need to be updated.</p>\n");
      if (name.equals(chain[2]))
        return step(req, issue, chain[3], "Confirm", carry, "<p>Confirm the change.</p>\n");
      if (name.equals(chain[3]))
        return applyMove(req, issue, c);
    }
    return null;
  }

  private Resp applyMove(Req req, Issue issue, int chain) {
    int type = req.intP("issuetype", issue.typeId);
    if (StandinData.byId(data.issueTypes, type) == null)
      return html("Error: invalid type", "<div class=\"error\">The issue type is not valid.</div>");
    if (chain == 0) {
      Issue parent = data.issueByKey(String.valueOf(req.p("parentIssueKey")).trim());
      if (parent == null || parent.parent != null || parent == issue || parent.project != issue.project || !data.subtaskTypes.contains(type))
        return html("Error: invalid parent", "<div class=\"error\">The parent issue " + esc(req.p("parentIssueKey")) + " is not valid.</div>");
      if (!data.subtasks(issue).isEmpty())
        return html("Error: has sub-tasks", "<div class=\"error\">An issue with sub-tasks cannot become a sub-task.</div>");
      issue.parent = parent;
    } else if (chain == 1) {
      if (data.subtaskTypes.contains(type))
        return html("Error: invalid type", "<div class=\"error\">Choose a standard issue type.</div>");
      issue.parent = null;
    } else {
      if (data.subtaskTypes.contains(type) != (issue.parent != null))
        return html("Error: invalid type", "<div class=\"error\">The issue type does not fit the issue.</div>");
      Project target = data.project(req.intP("pid", issue.project.id));
      if (target == null)
        return html("Error: invalid project", "<div class=\"error\">The project is not valid.</div>");
      if (issue.parent != null && target != issue.project)
        return html("Error: sub-task", "<div class=\"error\">Sub-tasks move with their parent.</div>");
      data.moveIssue(issue, target);
    }
    // Only the type, parent, project and update time change. targetStatusId and beanTargetStatusId
    // are carried through the steps but never read, so the issue keeps its status, where JIRA
    // applies the chosen target status.
    issue.typeId = type;
    issue.updated = data.now();
    return toIssue(req, issue);
  }
}
