// The stand-in JIRA server for the connector's tests and example runs: the RSS (XML) search and issue views.
package jira.standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jira.standin.StandinData.Attachment;
import jira.standin.StandinData.Comment;
import jira.standin.StandinData.CustomField;
import jira.standin.StandinData.Issue;
import jira.standin.StandinData.Link;
import jira.standin.StandinServer.Req;
import jira.standin.StandinServer.Resp;

/**
 * /sr/jira.issueviews:searchrequest-xml/temp/SearchRequest.xml and /si/jira.issueviews:issue-xml/KEY/KEY.xml.
 */
class StandinXml {
  private final StandinServer server;
  private final StandinData data;

  StandinXml(StandinServer server) {
    this.server = server;
    this.data = server.data;
  }

  static String esc(String s) {
    if (s == null)
      return "";
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '<')
        sb.append("&lt;");
      else if (c == '>')
        sb.append("&gt;");
      else if (c == '&')
        sb.append("&amp;");
      else if (c == '"')
        sb.append("&quot;");
      else if (c == '\'')
        sb.append("&#39;");
      else if (c < 0x20 && c != '\n' && c != '\r' && c != '\t')
        sb.append(' ');
      else
        sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Only escapes the text and turns each line break into a br tag, so wiki markup such as *bold*
   * or [links] reaches the feed as literal characters, unlike JIRA, whose XML view carries the
   * HTML produced by the field's renderer.
   */
  static String render(String text) {
    return esc(text).replace("\n", "<br/>\n");
  }

  static String date(Date d) {
    SimpleDateFormat f = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
    return f.format(d);
  }

  Resp search(Req req) {
    Map<String, String> errors = new HashMap<String, String>();
    List<Issue> found = data.search(req.params, req.user, errors);
    int max = req.intP("tempMax", 1000);
    if (max > StandinData.MAX_RESULTS)
      return Resp.of(403, "text/html;charset=UTF-8", "<html><head><title>Forbidden</title></head><body><p>You are not allowed to get "
        + StandinData.MAX_RESULTS + " issues at once, the current request asks for " + max + ".</p></body></html>");
    if (max < 0)
      max = 0;
    int start = Math.max(0, req.intP("pager/start", 0));
    int end = Math.min(found.size(), start + max);
    StringBuilder sb = head(req, "Stand-in JIRA search", req.base + "/secure/IssueNavigator.jspa?reset=true");
    sb.append("<issue start=\"").append(start).append("\" end=\"").append(Math.max(start, end)).append("\" total=\"").append(found.size()).append("\"/>\n");
    for (int i = start; i < end; i++)
      item(sb, req, found.get(i));
    return tail(sb);
  }

  Resp issue(Req req) {
    // /si/jira.issueviews:issue-xml/KEY/KEY.xml
    String rest = req.path.substring("/si/jira.issueviews:issue-xml/".length());
    int slash = rest.indexOf('/');
    String key = StandinServer.decode(slash < 0 ? rest : rest.substring(0, slash));
    Issue issue = data.issueByKey(key);
    if (issue == null)
      return server.pages.notExist(req, key);
    StringBuilder sb = head(req, "Stand-in JIRA issue", req.base + "/browse/" + issue.key);
    item(sb, req, issue);
    return tail(sb);
  }

  private StringBuilder head(Req req, String title, String link) {
    StringBuilder sb = new StringBuilder();
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"0.92\">\n<channel>\n");
    sb.append("<title>").append(esc(title)).append("</title>\n<link>").append(esc(link)).append("</link>\n");
    sb.append("<description>An XML representation of a search request</description>\n<language>en-us</language>\n");
    sb.append("<build-info><version>").append(StandinData.version).append("</version><build-number>").append(StandinData.BUILD)
      .append("</build-number><edition>").append(StandinData.EDITION).append("</edition></build-info>\n");
    return sb;
  }

  private Resp tail(StringBuilder sb) {
    sb.append("</channel>\n</rss>\n");
    return Resp.of(200, "text/xml;charset=UTF-8", sb.toString());
  }

  private void named(StringBuilder sb, String tag, StandinData.Named n) {
    if (n != null)
      sb.append('<').append(tag).append(" id=\"").append(n.id).append("\">").append(esc(n.name)).append("</").append(tag).append(">\n");
  }

  private void user(StringBuilder sb, String tag, String user) {
    sb.append('<').append(tag).append(" username=\"").append(user == null ? "-1" : esc(user)).append("\">")
      .append(user == null ? (tag.equals("assignee") ? "Unassigned" : "Anonymous") : esc(data.userName(user)))
      .append("</").append(tag).append(">\n");
  }

  private void time(StringBuilder sb, String tag, Long seconds) {
    if (seconds != null)
      sb.append('<').append(tag).append(" seconds=\"").append(seconds).append("\">").append(StandinData.formatDuration(seconds.longValue()))
        .append("</").append(tag).append(">\n");
  }

  void item(StringBuilder sb, Req req, Issue issue) {
    sb.append("<item>\n<title>[").append(esc(issue.key)).append("] ").append(esc(issue.summary)).append("</title>\n");
    sb.append("<link>").append(esc(req.base)).append("/browse/").append(esc(issue.key)).append("</link>\n");
    sb.append("<project id=\"").append(issue.project.id).append("\" key=\"").append(esc(issue.project.key)).append("\">")
      .append(esc(issue.project.name)).append("</project>\n");
    sb.append("<description>").append(esc(render(issue.description))).append("</description>\n");
    sb.append("<environment>").append(esc(render(issue.environment))).append("</environment>\n");
    sb.append("<key id=\"").append(issue.id).append("\">").append(esc(issue.key)).append("</key>\n");
    sb.append("<summary>").append(esc(issue.summary)).append("</summary>\n");
    named(sb, "type", StandinData.byId(data.issueTypes, issue.typeId));
    if (issue.parent != null)
      sb.append("<parent id=\"").append(issue.parent.id).append("\">").append(esc(issue.parent.key)).append("</parent>\n");
    named(sb, "priority", StandinData.byId(data.priorities, issue.priorityId));
    named(sb, "status", StandinData.byId(data.statuses, issue.statusId));
    if (issue.resolutionId == null)
      sb.append("<resolution id=\"-1\">Unresolved</resolution>\n");
    else
      named(sb, "resolution", StandinData.byId(data.resolutions, issue.resolutionId.intValue()));
    if (issue.securityId != null)
      named(sb, "security", StandinData.byId(data.securityLevels, issue.securityId.intValue()));
    user(sb, "assignee", issue.assignee);
    user(sb, "reporter", issue.reporter);
    sb.append("<created>").append(date(issue.created)).append("</created>\n");
    sb.append("<updated>").append(date(issue.updated)).append("</updated>\n");
    if (issue.resolved != null)
      sb.append("<resolved>").append(date(issue.resolved)).append("</resolved>\n");
    for (int i = 0; i < issue.versions.size(); i++)
      sb.append("<version>").append(esc(data.version(issue.versions.get(i)).name)).append("</version>\n");
    for (int i = 0; i < issue.fixVersions.size(); i++)
      sb.append("<fixVersion>").append(esc(data.version(issue.fixVersions.get(i)).name)).append("</fixVersion>\n");
    for (int i = 0; i < issue.components.size(); i++)
      sb.append("<component>").append(esc(data.component(issue.components.get(i)).name)).append("</component>\n");
    sb.append("<due>").append(issue.due == null ? "" : date(issue.due)).append("</due>\n");
    sb.append("<votes>").append(issue.voters.size()).append("</votes>\n");
    sb.append("<watches>").append(issue.watchers.size()).append("</watches>\n");
    comments(sb, req, issue);
    time(sb, "timeoriginalestimate", issue.originalEstimate);
    time(sb, "timeestimate", issue.estimate);
    long spent = data.timeSpent(issue);
    if (spent > 0)
      time(sb, "timespent", Long.valueOf(spent));
    links(sb, issue);
    List<Issue> subs = data.subtasks(issue);
    if (!subs.isEmpty()) {
      sb.append("<subtasks>\n");
      for (int i = 0; i < subs.size(); i++)
        sb.append("<subtask id=\"").append(subs.get(i).id).append("\">").append(esc(subs.get(i).key)).append("</subtask>\n");
      sb.append("</subtasks>\n");
    }
    sb.append("<attachments>\n");
    for (int i = 0; i < issue.attachments.size(); i++) {
      Attachment a = issue.attachments.get(i);
      sb.append("<attachment id=\"").append(a.id).append("\" name=\"").append(esc(a.name)).append("\" size=\"").append(a.data.length)
        .append("\" author=\"").append(esc(a.author)).append("\" created=\"").append(date(a.created)).append("\"/>\n");
    }
    sb.append("</attachments>\n");
    sb.append("<customfields>\n");
    for (int i = 0; i < data.customFields.size(); i++) {
      CustomField cf = data.customFields.get(i);
      List<String> values = issue.custom.get(cf.id);
      if (values == null || values.isEmpty())
        continue;
      boolean labels = cf.key.endsWith(":labels");
      sb.append("<customfield id=\"").append(cf.id).append("\" key=\"").append(esc(cf.key)).append("\">\n<customfieldname>")
        .append(esc(cf.name)).append("</customfieldname>\n<customfieldvalues>\n");
      for (int j = 0; j < values.size(); j++) {
        String tag = labels ? "label" : "customfieldvalue";
        // a date picker's day is shown as the other dates are
        Date day = cf.key.endsWith(":datepicker") ? StandinData.pickerDate(values.get(j)) : null;
        sb.append('<').append(tag).append('>').append(esc(day != null ? date(day) : values.get(j))).append("</").append(tag).append(">\n");
      }
      sb.append("</customfieldvalues>\n</customfield>\n");
    }
    sb.append("</customfields>\n");
    sb.append("<labels>\n");
    for (int i = 0; i < issue.labels.size(); i++)
      sb.append("<label>").append(esc(issue.labels.get(i))).append("</label>\n");
    sb.append("</labels>\n");
    sb.append("</item>\n");
  }

  private void comments(StringBuilder sb, Req req, Issue issue) {
    sb.append("<comments>\n");
    for (int i = 0; i < issue.comments.size(); i++) {
      Comment c = issue.comments.get(i);
      if (!data.canSee(issue, req.user, c.groupLevel, c.roleLevel))
        continue;
      sb.append("<comment id=\"").append(c.id).append("\" author=\"").append(esc(c.author)).append("\" created=\"").append(date(c.created)).append('"');
      if (c.groupLevel != null)
        sb.append(" grouplevel=\"").append(esc(c.groupLevel)).append('"');
      if (c.roleLevel != null)
        sb.append(" rolelevel=\"").append(esc(data.roleName(c.roleLevel))).append('"');
      sb.append('>').append(esc(render(c.body))).append("</comment>\n");
    }
    sb.append("</comments>\n");
  }

  private void links(StringBuilder sb, Issue issue) {
    StringBuilder links = new StringBuilder();
    for (int t = 0; t < data.linkTypes.size(); t++) {
      StandinData.LinkType type = data.linkTypes.get(t);
      StringBuilder out = new StringBuilder(), in = new StringBuilder();
      for (int i = 0; i < data.links.size(); i++) {
        Link l = data.links.get(i);
        if (l.type != type)
          continue;
        if (l.from == issue)
          out.append("<issuelink><issuekey id=\"").append(l.to.id).append("\">").append(esc(l.to.key)).append("</issuekey></issuelink>\n");
        if (l.to == issue)
          in.append("<issuelink><issuekey id=\"").append(l.from.id).append("\">").append(esc(l.from.key)).append("</issuekey></issuelink>\n");
      }
      if (out.length() == 0 && in.length() == 0)
        continue;
      links.append("<issuelinktype id=\"").append(type.id).append("\">\n<name>").append(esc(type.name)).append("</name>\n");
      if (out.length() > 0)
        links.append("<outwardlinks description=\"").append(esc(type.outward)).append("\">\n").append(out).append("</outwardlinks>\n");
      if (in.length() > 0)
        links.append("<inwardlinks description=\"").append(esc(type.inward)).append("\">\n").append(in).append("</inwardlinks>\n");
      links.append("</issuelinktype>\n");
    }
    if (links.length() > 0)
      sb.append("<issuelinks>\n").append(links).append("</issuelinks>\n");
  }
}
