// The stand-in JIRA server for the connector's tests and example runs: the SOAP service (RPC, SOAP encoding).
package jira.standin;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import jira.standin.StandinData.Action;
import jira.standin.StandinData.Comment;
import jira.standin.StandinData.CustomField;
import jira.standin.StandinData.Issue;
import jira.standin.StandinData.Named;
import jira.standin.StandinData.Project;
import jira.standin.StandinData.Version;
import jira.standin.StandinData.Worklog;
import jira.standin.StandinServer.Req;
import jira.standin.StandinServer.Resp;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The methods of JIRA's SOAP service (jirasoapservice-v2) that the connector calls. Arguments are read from
 * the SOAP-encoded request in order (in0, in1, ...; a leading token when the call has one more argument than
 * the method takes); answers are SOAP-encoded beans of namespace {@link #BEANS} with xsi:type on every element.
 * Faults carry JIRA's fault code and "com.atlassian.jira.rpc.exception.X: text" fault strings.
 */
class StandinSoap {
  static final String BEANS = "http://beans.soap.rpc.jira.atlassian.com";
  private static final String EXC = "com.atlassian.jira.rpc.exception.";
  private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
  private final StandinServer server;
  private final StandinData data;

  StandinSoap(StandinServer server) {
    this.server = server;
    this.data = server.data;
  }

  static class Bean {
    final String type;
    final Map<String, Object> f = new LinkedHashMap<String, Object>();

    Bean(String type) {
      this.type = type;
    }

    Bean put(String name, Object value) {
      f.put(name, value);
      return this;
    }
  }

  static class Arr {
    final String itemType;
    final List<Object> items = new ArrayList<Object>();

    Arr(String itemType) {
      this.itemType = itemType;
    }
  }

  static class Fault extends RuntimeException {
    final String code;

    Fault(String code, String text) {
      super(text);
      this.code = code;
    }
  }

  private static Fault userFault(String exception, String text) {
    return new Fault("soapenv:Server.userException", EXC + exception + ": " + text);
  }

  // ---- wire format

  Resp handle(Req req) {
    String ns = "http://soap.rpc.jira.atlassian.com";
    String method = "unknown";
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      f.setExpandEntityReferences(false);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(req.body));
      Element body = firstChild(doc.getDocumentElement(), "Body");
      Element call = body == null ? null : firstChild(body, null);
      if (call == null)
        throw new Fault("soapenv:Client", "No SOAP body");
      method = call.getLocalName();
      if (call.getNamespaceURI() != null)
        ns = call.getNamespaceURI();
      List<Object> args = new ArrayList<Object>();
      for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
        if (n instanceof Element)
          args.add(value((Element) n, null));
      Object result;
      synchronized (data) {
        result = call(method, args);
      }
      StringBuilder sb = envelopeStart();
      sb.append("<ns1:").append(method).append("Response soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"")
        .append(StandinXml.esc(ns)).append("\">");
      if (result != VOID)
        write(sb, method + "Return", result, null);
      sb.append("</ns1:").append(method).append("Response>");
      return Resp.of(200, "text/xml;charset=utf-8", sb.append("</soapenv:Body></soapenv:Envelope>").toString());
    } catch (Fault e) {
      StringBuilder sb = envelopeStart();
      sb.append("<soapenv:Fault><faultcode>").append(e.code).append("</faultcode><faultstring>").append(StandinXml.esc(e.getMessage()))
        .append("</faultstring><detail><ns1:hostname xmlns:ns1=\"http://xml.apache.org/axis/\">standin</ns1:hostname></detail></soapenv:Fault>");
      return Resp.of(server.soapFaultStatus, "text/xml;charset=utf-8", sb.append("</soapenv:Body></soapenv:Envelope>").toString());
    } catch (Exception e) {
      return Resp.of(server.soapFaultStatus, "text/xml;charset=utf-8", envelopeStart().append("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>")
        .append(StandinXml.esc("Cannot read the request of " + method + ": " + e)).append("</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>").toString());
    }
  }

  private static StringBuilder envelopeStart() {
    return new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
      + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
      + " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"" + BEANS + "\"><soapenv:Body>");
  }

  private static Element firstChild(Element e, String localName) {
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
        return (Element) n;
    return null;
  }

  private static Object value(Element e, String defaultType) {
    String nil = e.getAttributeNS(XSI, "nil");
    if ("true".equals(nil) || "1".equals(nil))
      return null;
    String type = e.getAttributeNS(XSI, "type");
    if (type.length() == 0 && defaultType != null)
      type = defaultType;
    String arrayType = e.getAttributeNS("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");
    boolean hasChildren = firstChild(e, null) != null;
    if (arrayType.length() > 0 || type.endsWith(":Array") || type.equals("Array")) {
      String itemType = arrayType.indexOf('[') > 0 ? arrayType.substring(0, arrayType.indexOf('[')) : null;
      List<Object> list = new ArrayList<Object>();
      for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
        if (n instanceof Element)
          list.add(value((Element) n, itemType));
      return list;
    }
    if (hasChildren) {
      Map<String, Object> map = new LinkedHashMap<String, Object>();
      for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
        if (n instanceof Element)
          map.put(n.getLocalName(), value((Element) n, null));
      return map;
    }
    String text = e.getTextContent();
    if (type.toLowerCase(Locale.US).contains("base64"))
      return Base64.getMimeDecoder().decode(text.trim());
    return text;
  }

  private static String iso(Date d) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(d);
  }

  private static String xsdType(Object v) {
    if (v instanceof Bean)
      return "ns2:" + ((Bean) v).type;
    if (v instanceof Arr)
      return "soapenc:Array";
    if (v instanceof Long)
      return "xsd:long";
    if (v instanceof Integer)
      return "xsd:int";
    if (v instanceof Boolean)
      return "xsd:boolean";
    if (v instanceof Double)
      return "xsd:double";
    if (v instanceof Date)
      return "xsd:dateTime";
    if (v instanceof byte[])
      return "xsd:base64Binary";
    return "xsd:string";
  }

  private static void write(StringBuilder sb, String name, Object v, String nullType) {
    if (v == null) {
      sb.append('<').append(name).append(" xsi:type=\"").append(nullType == null ? "xsd:string" : nullType).append("\" xsi:nil=\"true\"/>");
      return;
    }
    sb.append('<').append(name).append(" xsi:type=\"").append(xsdType(v)).append('"');
    if (v instanceof Arr) {
      Arr a = (Arr) v;
      sb.append(" soapenc:arrayType=\"").append(a.itemType).append('[').append(a.items.size()).append("]\">");
      for (int i = 0; i < a.items.size(); i++)
        write(sb, "item", a.items.get(i), a.itemType);
    } else if (v instanceof Bean) {
      sb.append('>');
      for (Iterator<Map.Entry<String, Object>> it = ((Bean) v).f.entrySet().iterator(); it.hasNext();) {
        Map.Entry<String, Object> e = it.next();
        write(sb, e.getKey(), e.getValue(), null);
      }
    } else if (v instanceof Date)
      sb.append('>').append(iso((Date) v));
    else if (v instanceof byte[])
      sb.append('>').append(Base64.getEncoder().encodeToString((byte[]) v));
    else
      sb.append('>').append(StandinXml.esc(String.valueOf(v)));
    sb.append("</").append(name).append('>');
  }

  // ---- the methods

  private static final Object VOID = new Object();
  private static final Object[][] ARITY = {
    {"login", 2}, {"getServerInfo", 0}, {"getConfiguration", 0}, {"getProjectsNoSchemes", 0}, {"getProjects", 0},
    {"getPriorities", 0}, {"getResolutions", 0}, {"getStatuses", 0}, {"getCustomFields", 0}, {"getSavedFilters", 0}, {"getProjectRoles", 0},
    {"getVersions", 1}, {"getIssue", 1}, {"createIssue", 1}, {"createIssueWithSecurityLevel", 2}, {"updateIssue", 2}, {"getAvailableActions", 1}, {"getFieldsForAction", 2}, {"getFieldsForEdit", 1}, {"progressWorkflowAction", 3},
    {"addComment", 2}, {"editComment", 1},
    {"addWorklogAndAutoAdjustRemainingEstimate", 2}, {"addWorklogAndRetainRemainingEstimate", 2}, {"addWorklogWithNewRemainingEstimate", 3},
    {"updateWorklogAndAutoAdjustRemainingEstimate", 1}, {"updateWorklogAndRetainRemainingEstimate", 1}, {"updateWorklogWithNewRemainingEstimate", 2},
    {"deleteWorklogAndAutoAdjustRemainingEstimate", 1}, {"deleteWorklogAndRetainRemainingEstimate", 1}, {"deleteWorklogWithNewRemainingEstimate", 2},
    {"getWorklogs", 1}, {"hasPermissionToCreateWorklog", 1}, {"hasPermissionToUpdateWorklog", 1}, {"hasPermissionToDeleteWorklog", 1},
    {"addAttachmentsToIssue", 3}, {"addBase64EncodedAttachmentsToIssue", 3}};

  private Object call(String method, List<Object> args) {
    int arity = -1;
    for (int i = 0; i < ARITY.length; i++)
      if (ARITY[i][0].equals(method))
        arity = ((Integer) ARITY[i][1]).intValue();
    if (arity < 0)
      throw new Fault("soapenv:Client", "No such operation '" + method + "'");
    if (method.equals("login")) {
      String user = str(args, 0);
      if (!server.checkPassword(user, str(args, 1)))
        throw userFault("RemoteAuthenticationException", "Invalid username or password.");
      return server.newSession(user);
    }
    String user = null;
    if (args.size() == arity + 1) {
      Object token = args.remove(0);
      if (token != null) {
        user = server.sessions.get(token.toString());
        if (user == null)
          throw userFault("RemoteAuthenticationException", "User not authenticated yet, or session timed out.");
      }
    } else if (args.size() != arity)
      throw new Fault("soapenv:Client", "No such operation '" + method + "' with " + args.size() + " arguments");
    if (user == null && !method.equals("getServerInfo") && !method.startsWith("get"))
      throw userFault("RemoteAuthenticationException", "Anonymous users may not " + method + ".");
    return dispatch(method, args, user);
  }

  private static String str(List<Object> args, int i) {
    Object o = i < args.size() ? args.get(i) : null;
    return o == null ? null : o.toString();
  }

  private Object dispatch(String m, List<Object> a, String user) {
    if (m.equals("getServerInfo"))
      return serverInfo();
    // Every flag and the 5-day, 8-hour working time are fixed here. JIRA answers with its own
    // administration settings, and 5 days and 8 hours are only its defaults.
    if (m.equals("getConfiguration"))
      return new Bean("RemoteConfiguration").put("allowAttachments", Boolean.TRUE).put("allowExternalUserManagment", Boolean.FALSE)
        .put("allowIssueLinking", Boolean.TRUE).put("allowSubTasks", Boolean.TRUE).put("allowTimeTracking", Boolean.TRUE)
        .put("allowUnassignedIssues", Boolean.TRUE).put("allowVoting", Boolean.TRUE).put("allowWatching", Boolean.TRUE)
        .put("timeTrackingDaysPerWeek", Integer.valueOf(5)).put("timeTrackingHoursPerDay", Integer.valueOf(8));
    if (m.equals("getProjectsNoSchemes") || m.equals("getProjects")) {
      Arr r = new Arr("ns2:RemoteProject");
      for (int i = 0; i < data.projects.size(); i++)
        r.items.add(project(data.projects.get(i)));
      return r;
    }
    if (m.equals("getPriorities"))
      return constants("RemotePriority", data.priorities, "priorities");
    if (m.equals("getResolutions"))
      return constants("RemoteResolution", data.resolutions, "status");
    if (m.equals("getStatuses"))
      return constants("RemoteStatus", data.statuses, "status");
    if (m.equals("getCustomFields")) {
      Arr r = new Arr("ns2:RemoteField");
      for (int i = 0; i < data.customFields.size(); i++)
        r.items.add(field(data.customFields.get(i).id, data.customFields.get(i).name));
      return r;
    }
    if (m.equals("getSavedFilters")) {
      Arr r = new Arr("ns2:RemoteFilter");
      for (int i = 0; i < data.filters.size(); i++) {
        Named f = data.filters.get(i);
        // Every filter is reported with author admin and with no project or XML. JIRA gives the
        // filter's owner as the author.
        r.items.add(new Bean("RemoteFilter").put("description", f.description).put("id", String.valueOf(f.id)).put("name", f.name)
          .put("author", "admin").put("project", null).put("xml", null));
      }
      return r;
    }
    if (m.equals("getProjectRoles")) {
      Arr r = new Arr("ns2:RemoteProjectRole");
      for (int i = 0; i < data.roles.size(); i++) {
        Named role = data.roles.get(i);
        r.items.add(new Bean("RemoteProjectRole").put("description", role.description).put("id", Long.valueOf(role.id)).put("name", role.name));
      }
      return r;
    }
    if (m.equals("getVersions")) {
      Project p = project(str(a, 0));
      Arr r = new Arr("ns2:RemoteVersion");
      for (int i = 0; i < p.versions.size(); i++)
        r.items.add(version(p.versions.get(i)));
      return r;
    }
    if (m.equals("createIssue") || m.equals("createIssueWithSecurityLevel"))
      return create(map(a.get(0)), m.equals("createIssue") ? null : str(a, 1), user);
    if (m.startsWith("addWorklog") || m.startsWith("updateWorklog") || m.startsWith("deleteWorklog"))
      return worklog(m, a, user);
    if (m.startsWith("hasPermissionTo") && m.endsWith("Worklog")) {
      if (m.equals("hasPermissionToCreateWorklog"))
        return Boolean.valueOf(user != null && issue(str(a, 0)) != null);
      Worklog w = worklog(str(a, 0));
      return Boolean.valueOf(user != null && (user.equals(w.author) || data.isAdmin(user)));
    }
    if (m.equals("editComment"))
      return editComment(map(a.get(0)), user);
    Issue issue = issue(str(a, 0));
    if (m.equals("getIssue"))
      return issue(issue);
    if (m.equals("updateIssue")) {
      checked(issue, list(a.get(1)), false);
      issue.updated = data.now();
      return issue(issue);
    }
    if (m.equals("getAvailableActions")) {
      Arr r = new Arr("ns2:RemoteNamedObject");
      List<Action> actions = data.availableActions(issue);
      for (int i = 0; user != null && i < actions.size(); i++)
        r.items.add(new Bean("RemoteNamedObject").put("id", String.valueOf(actions.get(i).id)).put("name", actions.get(i).name));
      return r;
    }
    if (m.equals("getFieldsForAction")) {
      Action action = action(issue, str(a, 1));
      Arr r = new Arr("ns2:RemoteField");
      for (int i = 0; i < action.fields.length; i++)
        r.items.add(field(action.fields[i], fieldName(action.fields[i])));
      return r;
    }
    if (m.equals("getFieldsForEdit")) {
      Arr r = new Arr("ns2:RemoteField");
      String[] ids = {"summary", "issuetype", "priority", "duedate", "components", "versions", "fixVersions", "assignee", "reporter",
        "environment", "description", "timetracking", "security", "labels"};
      for (int i = 0; user != null && i < ids.length; i++)
        r.items.add(field(ids[i], fieldName(ids[i])));
      for (int i = 0; user != null && i < data.customFields.size(); i++)
        r.items.add(field(data.customFields.get(i).id, data.customFields.get(i).name));
      return r;
    }
    if (m.equals("progressWorkflowAction")) {
      Action action = action(issue, str(a, 1));
      Integer resolution = checked(issue, list(a.get(2)), true);
      String error = data.transition(issue, action, resolution);
      if (error != null)
        throw userFault("RemoteException", error);
      return issue(issue);
    }
    if (m.equals("addComment")) {
      Map<String, Object> c = map(a.get(1));
      Object[] level = level(c.get("groupLevel"), c.get("roleLevel"));
      data.addComment(issue, user, String.valueOf(c.get("body")), (String) level[0], (Long) level[1]);
      return VOID;
    }
    if (m.equals("getWorklogs")) {
      Arr r = new Arr("ns2:RemoteWorklog");
      for (int i = 0; i < issue.worklogs.size(); i++) {
        Worklog w = issue.worklogs.get(i);
        if (data.canSee(issue, user, w.groupLevel, w.roleLevelId))
          r.items.add(worklog(w));
      }
      return r;
    }
    if (m.equals("addAttachmentsToIssue") || m.equals("addBase64EncodedAttachmentsToIssue")) {
      List<Object> names = list(a.get(1)), contents = list(a.get(2));
      if (names.size() != contents.size())
        throw userFault("RemoteException", "The number of file names and contents differs.");
      for (int i = 0; i < names.size(); i++) {
        Object c = contents.get(i);
        byte[] bytes = c instanceof byte[] ? (byte[]) c : Base64.getMimeDecoder().decode(String.valueOf(c).trim());
        data.addAttachment(issue, String.valueOf(names.get(i)), bytes, null, user);
      }
      return Boolean.TRUE;
    }
    throw new Fault("soapenv:Client", "No such operation '" + m + "'");
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> map(Object o) {
    if (o instanceof Map)
      return (Map<String, Object>) o;
    throw userFault("RemoteException", "A structure was expected.");
  }

  @SuppressWarnings("unchecked")
  private static List<Object> list(Object o) {
    if (o == null)
      return new ArrayList<Object>();
    if (o instanceof List)
      return (List<Object>) o;
    if (o instanceof Map)
      return new ArrayList<Object>(((Map<String, Object>) o).values());
    List<Object> r = new ArrayList<Object>();
    r.add(o);
    return r;
  }

  private Project project(String key) {
    Project p = data.projectByKey(key);
    if (p == null)
      throw userFault("RemoteException", "No project could be found with key '" + key + "'.");
    return p;
  }

  private Issue issue(String key) {
    Issue issue = data.issueByKey(String.valueOf(key));
    if (issue == null && data.movedKeys.containsKey(String.valueOf(key).toUpperCase()))
      issue = data.movedKeys.get(String.valueOf(key).toUpperCase());
    if (issue == null || !data.issues.contains(issue))
      throw userFault("RemotePermissionException", "This issue does not exist or you don't have permission to view it.");
    return issue;
  }

  private Worklog worklog(String id) {
    Worklog w = null;
    try {
      w = data.findWorklog(Integer.parseInt(String.valueOf(id).trim()));
    } catch (NumberFormatException e) {
      // not an id
    }
    if (w == null)
      throw userFault("RemoteException", "Cannot find worklog with id: '" + id + "'.");
    return w;
  }

  private Action action(Issue issue, String id) {
    List<Action> actions = data.availableActions(issue);
    for (int i = 0; i < actions.size(); i++)
      if (String.valueOf(actions.get(i).id).equals(String.valueOf(id).trim()))
        return actions.get(i);
    throw userFault("RemoteException", "Workflow action with id '" + id + "' is not valid for issue " + issue.key + ".");
  }

  private Bean serverInfo() {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    Bean time = new Bean("RemoteTimeInfo").put("serverTime", f.format(new Date())).put("timeZoneId", TimeZone.getDefault().getID());
    return new Bean("RemoteServerInfo").put("baseUrl", server.getBaseUrl()).put("buildDate", new Date(1290000000000L))
      .put("buildNumber", StandinData.BUILD).put("edition", StandinData.EDITION).put("serverTime", time).put("version", StandinData.version);
  }

  private Bean project(Project p) {
    return new Bean("RemoteProject").put("description", p.description).put("id", String.valueOf(p.id)).put("key", p.key).put("lead", p.lead)
      .put("name", p.name).put("projectUrl", p.url).put("url", server.getBaseUrl() + "/browse/" + p.key);
  }

  private static Arr constants(String type, List<Named> list, String icons) {
    Arr r = new Arr("ns2:" + type);
    for (int i = 0; i < list.size(); i++) {
      Named n = list.get(i);
      Bean b = new Bean(type).put("description", n.description);
      if (icons != null)
        b.put("icon", "/images/icons/" + icons + "/" + n.id + ".gif");
      b.put("id", String.valueOf(n.id)).put("name", n.name);
      r.items.add(b);
    }
    return r;
  }

  private static Bean field(String id, String name) {
    return new Bean("RemoteField").put("id", id).put("name", name);
  }

  private String fieldName(String id) {
    CustomField cf = data.customField(id);
    if (cf != null)
      return cf.name;
    return id;
  }

  private static Bean version(Version v) {
    return new Bean("RemoteVersion").put("archived", Boolean.valueOf(v.archived)).put("id", String.valueOf(v.id)).put("name", v.name)
      .put("releaseDate", v.releaseDate).put("released", Boolean.valueOf(v.released)).put("sequence", Long.valueOf(v.sequence));
  }

  private static Arr components(List<Named> list) {
    Arr r = new Arr("ns2:RemoteComponent");
    for (int i = 0; i < list.size(); i++)
      r.items.add(new Bean("RemoteComponent").put("id", String.valueOf(list.get(i).id)).put("name", list.get(i).name));
    return r;
  }

  private Bean issue(Issue i) {
    if (i == null)
      throw userFault("RemotePermissionException", "This issue does not exist or you don't have permission to view it.");
    Arr affects = new Arr("ns2:RemoteVersion"), fixes = new Arr("ns2:RemoteVersion");
    for (int j = 0; j < i.versions.size(); j++)
      affects.items.add(version(data.version(i.versions.get(j))));
    for (int j = 0; j < i.fixVersions.size(); j++)
      fixes.items.add(version(data.version(i.fixVersions.get(j))));
    List<Named> comps = new ArrayList<Named>();
    for (int j = 0; j < i.components.size(); j++)
      comps.add(data.component(i.components.get(j)));
    Arr names = new Arr("xsd:string");
    for (int j = 0; j < i.attachments.size(); j++)
      names.items.add(i.attachments.get(j).name);
    Arr custom = new Arr("ns2:RemoteCustomFieldValue");
    for (Iterator<Map.Entry<String, List<String>>> it = i.custom.entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, List<String>> e = it.next();
      Arr values = new Arr("xsd:string");
      values.items.addAll(e.getValue());
      custom.items.add(new Bean("RemoteCustomFieldValue").put("customfieldId", e.getKey()).put("key", null).put("values", values));
    }
    return new Bean("RemoteIssue").put("affectsVersions", affects).put("assignee", i.assignee).put("attachmentNames", names)
      .put("components", components(comps)).put("created", i.created).put("customFieldValues", custom).put("description", i.description)
      .put("duedate", i.due).put("environment", i.environment).put("fixVersions", fixes).put("id", String.valueOf(i.id)).put("key", i.key)
      .put("parent", i.parent == null ? null : i.parent.key)
      .put("priority", String.valueOf(i.priorityId)).put("project", i.project.key).put("reporter", i.reporter)
      .put("resolution", i.resolutionId == null ? null : String.valueOf(i.resolutionId)).put("status", String.valueOf(i.statusId))
      .put("summary", i.summary).put("type", String.valueOf(i.typeId)).put("updated", i.updated).put("votes", Long.valueOf(i.voters.size()));
  }

  private Bean comment(Comment c) {
    return new Bean("RemoteComment").put("author", c.author).put("body", c.body).put("created", c.created).put("groupLevel", c.groupLevel)
      .put("id", String.valueOf(c.id)).put("roleLevel", data.roleName(c.roleLevel)).put("updateAuthor", c.updateAuthor).put("updated", c.updated);
  }

  private Bean worklog(Worklog w) {
    return new Bean("RemoteWorklog").put("author", w.author).put("comment", w.comment).put("created", w.created).put("groupLevel", w.groupLevel)
      .put("id", String.valueOf(w.id)).put("roleLevelId", w.roleLevelId == null ? null : String.valueOf(w.roleLevelId)).put("startDate", w.start)
      .put("timeSpent", StandinData.formatDuration(w.seconds)).put("timeSpentInSeconds", Long.valueOf(w.seconds))
      .put("updateAuthor", w.updateAuthor).put("updated", w.updated);
  }

  private Object[] level(Object group, Object role) {
    String g = group == null || String.valueOf(group).length() == 0 ? null : String.valueOf(group);
    Long r = null;
    if (role != null && String.valueOf(role).length() > 0) {
      Named n = StandinData.byName(data.roles, String.valueOf(role));
      try {
        n = n != null ? n : StandinData.byId(data.roles, Integer.parseInt(String.valueOf(role).trim()));
      } catch (NumberFormatException e) {
        // neither
      }
      if (n == null)
        throw userFault("RemoteValidationException", "Invalid visibility: {commentLevel=No project role " + role + "}");
      r = Long.valueOf(n.id);
    }
    if (g != null && !data.groups.contains(g))
      throw userFault("RemoteValidationException", "Invalid visibility: {commentLevel=No group " + g + "}");
    return new Object[] {g, r};
  }

  private Object editComment(Map<String, Object> c, String user) {
    Comment comment = data.findComment(Integer.parseInt(String.valueOf(c.get("id")).trim()));
    if (comment == null)
      throw userFault("RemoteException", "No comment with id " + c.get("id"));
    if (!user.equals(comment.author) && !data.isAdmin(user))
      throw userFault("RemotePermissionException", "You do not have the permission to edit this comment.");
    Object[] level = level(c.get("groupLevel"), c.get("roleLevel"));
    comment.body = String.valueOf(c.get("body"));
    comment.groupLevel = (String) level[0];
    comment.roleLevel = (Long) level[1];
    comment.updateAuthor = user;
    comment.updated = data.now();
    data.issueOfComment(comment).updated = comment.updated;
    return comment(comment);
  }

  private static Date date(Object o) {
    if (o == null || String.valueOf(o).trim().length() == 0)
      return null;
    String s = String.valueOf(o).trim();
    String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
    for (int i = 0; i < patterns.length; i++) {
      SimpleDateFormat f = new SimpleDateFormat(patterns[i], Locale.US);
      if (!patterns[i].endsWith("X"))
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
      try {
        return f.parse(s);
      } catch (ParseException e) {
        // next
      }
    }
    Date d = StandinData.parseDate(s);
    if (d == null)
      throw userFault("RemoteValidationException", "Invalid date: {date=" + s + "}");
    return d;
  }

  private Object worklog(String m, List<Object> a, String user) {
    Issue issue;
    Worklog w;
    String newEstimate = null;
    if (m.startsWith("delete")) {
      w = worklog(str(a, 0));
      newEstimate = str(a, 1);
      issue = data.issueOfWorklog(w);
    } else {
      boolean add = m.startsWith("add");
      issue = add ? issue(str(a, 0)) : null;
      Map<String, Object> in = map(a.get(add ? 1 : 0));
      newEstimate = str(a, add ? 2 : 1);
      w = add ? new Worklog() : worklog(String.valueOf(in.get("id")));
      if (!add)
        issue = data.issueOfWorklog(w);
      long seconds = StandinData.parseDuration(in.get("timeSpent") == null ? null : String.valueOf(in.get("timeSpent")));
      if (seconds < 0 && in.get("timeSpentInSeconds") != null)
        seconds = Long.parseLong(String.valueOf(in.get("timeSpentInSeconds")).trim());
      if (seconds < 60)
        throw userFault("RemoteValidationException", "Invalid time spent: {timeLogged=Invalid time duration entered.}");
      Object[] level = level(in.get("groupLevel"), in.get("roleLevelId"));
      if (!add && !user.equals(w.author) && !data.isAdmin(user))
        throw userFault("RemotePermissionException", "You do not have the permission to update this worklog.");
      long old = add ? 0 : w.seconds;
      w.seconds = seconds;
      w.comment = in.get("comment") == null ? null : String.valueOf(in.get("comment"));
      w.groupLevel = (String) level[0];
      w.roleLevelId = (Long) level[1];
      Date start = date(in.get("startDate"));
      w.start = start != null ? start : data.now();
      w.updateAuthor = user;
      w.updated = data.now();
      if (add) {
        w.id = data.newId();
        w.author = user;
        w.created = w.updated;
        issue.worklogs.add(w);
      }
      adjust(issue, m, newEstimate, seconds - old);
      issue.updated = w.updated;
      return add ? worklog(w) : VOID;
    }
    if (!user.equals(w.author) && !data.isAdmin(user))
      throw userFault("RemotePermissionException", "You do not have the permission to delete this worklog.");
    issue.worklogs.remove(w);
    adjust(issue, m, newEstimate, -w.seconds);
    issue.updated = data.now();
    return VOID;
  }

  private void adjust(Issue issue, String method, String newEstimate, long delta) {
    if (method.endsWith("WithNewRemainingEstimate")) {
      long s = StandinData.parseDuration(newEstimate);
      if (s < 0)
        throw userFault("RemoteValidationException", "Invalid estimate: {newEstimate=" + newEstimate + "}");
      issue.estimate = Long.valueOf(s);
    } else if (method.endsWith("AutoAdjustRemainingEstimate") && issue.estimate != null)
      issue.estimate = Long.valueOf(Math.max(0, issue.estimate.longValue() - delta));
  }

  private Object create(Map<String, Object> in, String security, String user) {
    Project p = project(String.valueOf(in.get("project")));
    int type = toInt(in.get("type"), 1);
    if (StandinData.byId(data.issueTypes, type) == null || data.subtaskTypes.contains(type))
      throw userFault("RemoteValidationException", "Invalid issue type: {issuetype=The issue type selected is invalid.}");
    String summary = in.get("summary") == null ? "" : String.valueOf(in.get("summary")).trim();
    if (summary.length() == 0)
      throw userFault("RemoteValidationException", "Invalid summary: {summary=You must specify a summary of the issue.}");
    String reporter = in.get("reporter") == null ? user : String.valueOf(in.get("reporter"));
    if (!data.users.containsKey(reporter))
      throw userFault("RemoteValidationException", "Invalid reporter: {reporter=The reporter specified is not a user.}");
    Issue probe = new Issue();
    probe.project = p;
    List<Object> values = new ArrayList<Object>();
    values.add(fv("priority", in.get("priority")));
    values.add(fv("assignee", in.get("assignee") == null ? "-1" : in.get("assignee")));
    values.add(fv("description", in.get("description")));
    values.add(fv("environment", in.get("environment")));
    values.add(fv("components", ids(in.get("components"))));
    values.add(fv("versions", ids(in.get("affectsVersions"))));
    values.add(fv("fixVersions", ids(in.get("fixVersions"))));
    if (security != null)
      values.add(fv("security", security));
    List<Object> custom = list(in.get("customFieldValues"));
    for (int i = 0; i < custom.size(); i++) {
      Map<String, Object> cv = map(custom.get(i));
      values.add(fv(String.valueOf(cv.get("customfieldId")), list(cv.get("values"))));
    }
    update(probe, values, false);
    Issue issue = data.createIssue(p, type, summary, reporter);
    update(issue, values, false);
    Date due = date(in.get("duedate"));
    if (due != null)
      issue.due = due;
    return issue(issue);
  }

  private static List<Object> ids(Object list) {
    List<Object> r = new ArrayList<Object>();
    List<Object> items = list(list);
    for (int i = 0; i < items.size(); i++)
      r.add(items.get(i) instanceof Map ? map(items.get(i)).get("id") : items.get(i));
    return r;
  }

  private static Map<String, Object> fv(String id, Object values) {
    Map<String, Object> m = new LinkedHashMap<String, Object>();
    m.put("id", id);
    m.put("values", values);
    return m;
  }

  private static int toInt(Object o, int dflt) {
    try {
      return Integer.parseInt(String.valueOf(o).trim());
    } catch (NumberFormatException e) {
      return dflt;
    }
  }

  private Integer update(Issue issue, List<Object> fieldValues, boolean transition) {
    Integer resolution = null;
    for (int i = 0; i < fieldValues.size(); i++) {
      Map<String, Object> fvm = map(fieldValues.get(i));
      String id = String.valueOf(fvm.get("id"));
      List<Object> vs = list(fvm.get("values"));
      String v = vs.isEmpty() || vs.get(0) == null ? null : String.valueOf(vs.get(0));
      boolean empty = v == null || v.length() == 0;
      if (id.equals("summary")) {
        if (empty)
          throw invalid(id, "You must specify a summary of the issue.");
        issue.summary = v;
      } else if (id.equals("description"))
        issue.description = v;
      else if (id.equals("environment"))
        issue.environment = v;
      else if (id.equals("assignee") || id.equals("reporter")) {
        String u = empty ? null : v.equals("-1") && id.equals("assignee") ? issue.project.lead : v;
        if (u != null && !data.users.containsKey(u))
          throw invalid(id, "User '" + v + "' does not exist.");
        if (id.equals("assignee"))
          issue.assignee = u;
        else if (u != null)
          issue.reporter = u;
      } else if (id.equals("priority") || id.equals("issuetype") || id.equals("resolution") || id.equals("security")) {
        int n = empty ? -1 : toInt(v, -2);
        List<Named> list = id.equals("priority") ? data.priorities : id.equals("issuetype") ? data.issueTypes
          : id.equals("resolution") ? data.resolutions : data.securityLevels;
        if (n != -1 && StandinData.byId(list, n) == null)
          throw invalid(id, "The value " + v + " is not valid.");
        if (id.equals("priority") && n > 0)
          issue.priorityId = n;
        else if (id.equals("issuetype") && n > 0) {
          if (data.subtaskTypes.contains(n) != (issue.parent != null))
            throw invalid(id, "The issue type does not fit the issue.");
          issue.typeId = n;
        } else if (id.equals("resolution")) {
          if (transition)
            resolution = n < 0 ? null : Integer.valueOf(n);
          else if (issue.resolutionId != null && n > 0)
            issue.resolutionId = Integer.valueOf(n);
        } else if (id.equals("security"))
          issue.securityId = n < 0 ? null : Integer.valueOf(n);
      } else if (id.equals("duedate")) {
        issue.due = empty ? null : StandinData.parseDate(v);
        if (!empty && issue.due == null)
          issue.due = date(v);
      } else if (id.equals("components") || id.equals("versions") || id.equals("fixVersions")) {
        List<Integer> target = id.equals("components") ? issue.components : id.equals("versions") ? issue.versions : issue.fixVersions;
        List<Integer> r = new ArrayList<Integer>();
        for (int j = 0; j < vs.size(); j++) {
          int n = toInt(vs.get(j), -2);
          if (n == -1 || vs.get(j) == null || String.valueOf(vs.get(j)).length() == 0)
            continue;
          if (StandinData.byId(id.equals("components") ? issue.project.components : issue.project.versions, n) == null)
            throw invalid(id, "The value " + vs.get(j) + " is not valid.");
          r.add(n);
        }
        target.clear();
        target.addAll(r);
      } else if (id.equals("timetracking")) {
        long s = empty ? -2 : StandinData.parseDuration(v);
        if (s == -1)
          throw invalid(id, "The estimate specified is not valid.");
        issue.estimate = s < 0 ? null : Long.valueOf(s);
        if (issue.originalEstimate == null || issue.worklogs.isEmpty())
          issue.originalEstimate = issue.estimate;
      } else if (id.equals("labels")) {
        issue.labels.clear();
        for (int j = 0; j < vs.size(); j++)
          if (vs.get(j) != null)
            issue.labels.addAll(java.util.Arrays.asList(String.valueOf(vs.get(j)).trim().split("\\s+")));
        issue.labels.remove("");
      } else if (id.startsWith("customfield_") && data.customField(id) != null) {
        List<String> values = new ArrayList<String>();
        for (int j = 0; j < vs.size(); j++)
          if (vs.get(j) != null && String.valueOf(vs.get(j)).length() > 0)
            values.add(String.valueOf(vs.get(j)));
        if (data.customField(id).key.endsWith(":float") && !values.isEmpty()) {
          try {
            Double.parseDouble(values.get(0));
          } catch (NumberFormatException e) {
            throw invalid(id, "'" + values.get(0) + "' is an invalid number");
          }
        }
        if (data.customField(id).key.endsWith(":datepicker") && !values.isEmpty() && StandinData.pickerDate(values.get(0)) == null)
          throw invalid(id, "Invalid date format. Please enter the date in the format \"d/MMM/yy\".");
        if (values.isEmpty())
          issue.custom.remove(id);
        else
          issue.custom.put(id, values);
      } else if (!id.equals("attachment") && !id.equals("worklog") && !id.equals("comment"))
        throw invalid(id, "Field '" + id + "' can not be set on the issue.");
    }
    return resolution;
  }

  /** Applies the values only when all are valid (tried first on a blank issue of the same project and parent). */
  private Integer checked(Issue issue, List<Object> values, boolean transition) {
    Issue probe = new Issue();
    probe.project = issue.project;
    probe.parent = issue.parent;
    update(probe, values, transition);
    return update(issue, values, transition);
  }

  private static Fault invalid(String field, String message) {
    return userFault("RemoteValidationException", "Issue fields are invalid: {" + field + "=" + message + "}");
  }
}
