/*
 * Collects custom field definitions from the issue navigator HTML and publishes them as one
 * CUSTOM_FIELDS result. The global navigator page is read first; then the page for each project
 * with a usable id is read, and every field found there gains that project in its context. Fields
 * keep the order in which they were first seen, and fields never seen on a project page get no
 * context. Progress moves from fromProgress to toProgress over the projects and is reported at
 * toProgress once the result is set.
 */
package jira.client;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Reads custom fields from the searchers of the issue navigator: each select or input named
 * customfield_N (with an optional ":suffix") is a field; the label for it gives its name and a
 * select gives its options. Loading the navigator once per project tells in which projects a field
 * is offered.
 */
class NavigatorFieldLoader {
  /**
   * Group 1 is the id and group 2 the optional suffix with its colon: "customfield_10010:after"
   * gives "customfield_10010" and ":after", while "customfield_x" does not match.
   */
  private static final Pattern FIELD_NAME = Pattern.compile("^(customfield_\\d+)(:.*)?$");

  static void load(LoadContext ctx, List projects, List issueTypes, float fromProgress, float toProgress) {
    // Without the global page nothing is reported and no result is set.
    Document doc = ctx.fetchNavigator(null, null);
    if (doc == null) {
      Log.warn("cannot load custom fields");
      return;
    }
    // A linked map keeps first-seen order: global fields first, then fields found only on project
    // pages.
    Map<String, ConfigBase> fields = Collections15.linkedHashMap();
    readFields(doc.getRootElement(), fields);
    Map<String, IdSelection> contexts = Collections15.hashMap();
    // A null project list means no project pages are read, so every field ends up without a
    // context.
    int count = projects == null ? 0 : projects.size();
    for (int i = 0; i < count; i++) {
      ConfigBase project = (ConfigBase) projects.get(i);
      int pid = Util.toInt(project.get(ProjectKeys.idKey), -1);
      if (pid < 0)
        continue;
      // Example: with 4 projects from 0.2 to 0.6, index 2 reports 0.2 + 0.4 * 2 / 4 = 0.4.
      ctx.reportProgress(fromProgress + (toProgress - fromProgress) * i / count, "Loading custom fields");
      Document projectDoc = ctx.fetchNavigator(pid, null);
      if (projectDoc == null)
        continue;
      Map<String, ConfigBase> projectFields = Collections15.linkedHashMap();
      readFields(projectDoc.getRootElement(), projectFields);
      for (String id : projectFields.keySet()) {
        // A field already known keeps its earlier record; only new ids take the project page's
        // record.
        if (!fields.containsKey(id))
          fields.put(id, projectFields.get(id));
        // Every field on this page gets the project added to its context, whether or not it was
        // already known.
        contexts.put(id, IdSelection.union(contexts.get(id), IdSelection.of(pid, null)));
      }
    }
    ServerInfo result = new ServerInfo(ServerInfoType.CUSTOM_FIELDS);
    for (ConfigBase field : fields.values()) {
      // a field seen on no project page is taken as global
      IdSelection context = contexts.get(field.get(CustomFieldTypes.idKey));
      // Only fields with a context get JIRA_CONTEXT_KEY.
      if (context != null)
        field.setValue(CustomFieldTypes.JIRA_CONTEXT_KEY, context);
      result.add(field);
    }
    ctx.reportProgress(toProgress, null);
    // The result is set even when no field was found.
    ctx.setResult(result);
  }

  private static void readFields(Element root, Map<String, ConfigBase> fields) {
    // Every element in the whole tree is visited, so fields nested anywhere on the page are found.
    for (Iterator it = root.getDescendants(); it.hasNext();) {
      Object o = it.next();
      if (!(o instanceof Element))
        continue;
      Element e = (Element) o;
      // Lower-casing makes "SELECT" and "select" match alike.
      String tag = e.getName().toLowerCase();
      if (!"select".equals(tag) && !"input".equals(tag))
        continue;
      Matcher m = FIELD_NAME.matcher(HtmlUtils.getAttribute(e, "name", "", true));
      if (!m.matches())
        continue;
      String id = m.group(1);
      // Several elements can share one id, such as the ":after" and ":before" parts of a date
      // range, and they all update one record.
      ConfigBase field = fields.get(id);
      if (field == null) {
        field = new CustomFieldTypes();
        field.set(CustomFieldTypes.idKey, id);
        fields.put(id, field);
      }
      // a date range searcher belongs to a date field, whose format is probed under its id (DateFormatLoader)
      if (":after".equals(m.group(2)) || ":before".equals(m.group(2))) {
        field.setValue(CustomFieldTypes.FIELD_TYPE_KEY, FieldType.DATE);
        field.set(CustomFieldTypes.BASE_KEY, id);
      }
      // The name is looked up only while none is set: first through a label for the element's id,
      // then through a label for the full name attribute.
      if (field.get(CustomFieldTypes.nameKey) == null) {
        String name = findLabel(root, HtmlUtils.getAttribute(e, "id", null, true));
        if (name == null)
          name = findLabel(root, m.group(0));
        if (name != null)
          field.set(CustomFieldTypes.nameKey, name);
      }
      // Options are read from the first select that reaches this point; once set, even as an empty
      // list, later selects for the same field are skipped.
      if ("select".equals(tag) && field.getValue(CustomFieldTypes.FIELD_OPTIONS_KEY) == null) {
        List options = Collections15.arrayList();
        for (Iterator oi = HtmlUtils.iterateElements(e, "option"); oi.hasNext();) {
          Element option = (Element) oi.next();
          String value = HtmlUtils.getAttribute(option, "value", "", true);
          String text = Util.NN(HtmlUtils.getTextTrim(option));
          // "any" and "none" entries have negative values
          if (Util.toInt(value, 0) < 0 || value.length() == 0 || text.length() == 0)
            continue;
          ConfigBase item = new IssueKeyGroup();
          item.set(IssueKeyGroup.idKey, value);
          item.set(IssueKeyGroup.nameKey, text);
          options.add(item);
        }
        field.setValue(CustomFieldTypes.FIELD_OPTIONS_KEY, options);
      }
    }
  }

  private static String findLabel(Element root, String forId) {
    // A null or empty id finds no label.
    if (forId == null || forId.length() == 0)
      return null;
    Element label = HtmlUtils.findElement(root, "label", "for", forId);
    if (label == null)
      return null;
    String text = Util.NN(HtmlUtils.getTextTrim(label));
    // One trailing colon is removed: "Severity:" gives "Severity", and a label of just ":" gives
    // null.
    if (text.endsWith(":"))
      text = text.substring(0, text.length() - 1).trim();
    return text.length() == 0 ? null : text;
  }
}
