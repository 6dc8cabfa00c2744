/*
 * Reads issue types from the type select of the issue navigator and stores them as one server-info
 * result. Each type gets a subtask flag, an implicit order and, when the page scripts hold
 * addEntry data, the ids listed under onlyInProjects. findTypeMappings builds a map from the
 * second addEntry id to the set of first ids. resolveTypeIds looks up an option's selected values
 * in that map. updateItem later copies a parsed row into a stored item.
 */
package jira.client;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Comment;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;

class IssueTypeLoader extends SimpleEntityLoader {
  /**
   * Captures two quoted decimal ids from calls like addEntry('10', '3'); group 1 is the collected
   * value and group 2 the key it is grouped under.
   */
  private static final Pattern addEntryPattern = Pattern.compile("addEntry\\(\\s*'(\\d+)'\\s*\\,\\s*'(\\d+)'\\s*\\)");

  static void loadIssueTypes(LoadContext ctx) {
    // A missing navigator page leaves the result unset and only logs a warning.
    Document doc = ctx.fetchNavigator(null, null);
    if (doc == null) {
      Log.warn("cannot load types");
      return;
    }
    Element root = doc.getRootElement();
    Element select = HtmlUtils.findElement(root, "select", "name", "type");
    if (select == null) {
      Log.warn("cannot load " + ServerInfoType.ISSUE_TYPES.toString() + " from issue navigator");
      return;
    }

    // Null when no script holds a valid addEntry call; in that case no option gets onlyInProjects.
    Map<Integer, Set<Integer>> mapping = findTypeMappings(root);

    List<Element> options = HtmlUtils.findAllElements(select, "option");
    ServerInfo result = new ServerInfo(ServerInfoType.ISSUE_TYPES);
    int position = 0;
    boolean subtask = false;
    // Subtask types sort after all standard ones: the fifth kept option, if it is a subtask, gets
    // 4 + 1000000, so page order still holds within each section.
    int subtaskPosOffset = 1000000;
    for (Element option : options) {
      String sKey = HtmlUtils.getAttribute(option, "value", null, false);
      if (sKey == null || sKey.length() == 0)
        continue;

      // Non-numeric values become -1, while the header values -2 and -3 switch the subtask flag
      // for the options that follow.
      int key = Util.toInt(sKey, -1);

      if (key == -2) {
        // header of the standard issue types section
        String value = option.getText();
        if ("Standard Issue Types".equalsIgnoreCase(value)) {
          // ok
        } else {
          Log.warn("unknown text for type option: " + key + value);
        }
        subtask = false;
      }
      else if (key == -3) {
        String value = option.getText();
        if ("Sub-Task Issue Types".equalsIgnoreCase(option.getText())) {
          // ok
        } else {
          Log.warn("unknown text for type option: " + key + value);
        }
        subtask = true;
      }

      // Options, header ones included, are kept only when parseOption yields an entry.
      ConfigBase type = NavigatorOptionLoader.parseOption(ctx, option);
      if (type == null)
        continue;

      List<Integer> typeIds = resolveTypeIds(mapping, option);
      if (typeIds != null)
        type.set(SubtaskKeys.onlyInProjects, typeIds);
      type.set(SubtaskKeys.SUBTASK_KEY, subtask);
      type.set(SubtaskKeys.implicitOrder, subtask ? position + subtaskPosOffset : position);
      // Position counts only kept options, so skipped options leave no gaps in the order.
      position++;

      result.add(type);
    }
    // An empty list is not reported, so the issue-type result stays unset.
    if (!result.isEmpty())
      ctx.setResult(result);
  }

  private static Map<Integer, Set<Integer>> findTypeMappings(Element root) {
    // Returns the map from the first comment or text node inside a script that has at least one
    // valid call; later scripts are not read.
    for (Iterator<Element> it = HtmlUtils.elementIterator(root, "script"); it.hasNext();) {
      Element script = it.next();
      Iterator descendants = script.getDescendants();
      while(descendants.hasNext()) {
        Content content = (Content) descendants.next();
        String text = null;
        if (content instanceof Comment)
          text = ((Comment)content).getText();
        else if (content instanceof Text)
          text = ((Text)content).getText();
        if (text == null)
          continue;
        Matcher matcher = addEntryPattern.matcher(text);
        Map<Integer, Set<Integer>> mapping = null;
        while (matcher.find()) {
          int typeId = Util.toInt(matcher.group(1), -1);
          int groupId = Util.toInt(matcher.group(2), -1);
          // Entries with a non-numeric id are skipped rather than failing the whole script.
          if (typeId < 0 || groupId < 0)
            continue;
          if (mapping == null)
            mapping = Collections15.hashMap();
          Set<Integer> set = mapping.get(groupId);
          if (set == null)
            mapping.put(groupId, set = Collections15.linkedHashSet());
          set.add(typeId);
        }
        if (mapping != null)
          return mapping;
      }
    }
    return null;
  }

  private static List<Integer> resolveTypeIds(Map<Integer, Set<Integer>> typeMappings, Element option) {
    List<Integer> result = null;
    if (typeMappings == null)
      return result;
    // Each selected value of the option is read as a key into the mapping; unknown or non-numeric
    // keys are skipped.
    String[] selectedGroups = FormParser.getSelectedValues(option);
    if (selectedGroups == null || selectedGroups.length <= 0)
      return result;
    Set<Integer> subtypes = null;
    for (String group : selectedGroups) {
      int groupId = Util.toInt(group, -1);
      if (groupId < 0)
        continue;
      Set<Integer> types = typeMappings.get(groupId);
      if (types == null)
        continue;
      if (subtypes == null)
        subtypes = Collections15.linkedHashSet();
      subtypes.addAll(types);
    }
    // Returns null rather than an empty list when nothing resolves, so the caller leaves
    // onlyInProjects unset.
    return subtypes == null ? null : Collections15.arrayList(subtypes);
  }

  IssueTypeLoader(ItemProxy itemType, Attribute fieldType, ConfigKey idField) {
    super(itemType, fieldType, idField);
  }

  @Override
  protected void updateItem(Item item, ConfigBase row) {
    item.updateValue(IssueType.NAME, row.getValue(IssueTypeColumns.NAME));
    item.updateValue(IssueType.DESCRIPTION, row.getValue(IssueTypeColumns.DESCRIPTION));
    item.updateValue(IssueType.ICON_URL, row.getValue(IssueTypeColumns.ICON_URL));
    item.updateValue(IssueType.ORDER, row.getValue(IssueTypeColumns.ORDER));
    item.updateValue(IssueType.SUBTASK, row.getValue(IssueTypeColumns.SUBTASK));
    // setProjects receives the column as a list of integer ids, which may be null.
    List<Integer> parents = (List<Integer>) row.getValue(IssueTypeColumns.PROJECTS);
    setProjects(item, IssueType.PROJECTS, parents);
  }
}
