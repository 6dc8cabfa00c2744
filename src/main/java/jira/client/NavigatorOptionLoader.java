package jira.client;

import java.util.Iterator;

import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Reads simple option lists (priorities, resolutions, statuses, issue types) from the selects of
 * the issue navigator.
 */
class NavigatorOptionLoader {
  /**
   * Loads the options of the navigator's select with the given name as one section; sets no
   * result when the page or the select is missing, or the select has no usable option.
   */
  static void loadFieldOptions(LoadContext ctx, ServerInfoType type, String field) {
    Document doc = ctx.fetchNavigator(null, null);
    if (doc == null) {
      Log.warn("cannot load " + type);
      return;
    }
    Element select = HtmlUtils.findElement(doc.getRootElement(), "select", "name", field);
    if (select == null) {
      Log.warn("cannot load " + type + " from issue navigator");
      return;
    }
    ServerInfo result = new ServerInfo(type);
    // Counts kept options only, from 0, so skipped entries leave no gaps.
    int order = 0;
    for (Iterator it = HtmlUtils.iterateElements(select, "option"); it.hasNext();) {
      ConfigBase option = parseOption(ctx, (Element) it.next());
      if (option == null)
        continue;
      option.set(CommonFieldKeys.implicitOrderKey, order++);
      result.add(option);
    }
    // An empty list sets no result at all.
    if (!result.isEmpty())
      ctx.setResult(result);
  }

  /**
   * An option with a non-negative numeric value and a display text gives a record with that id and
   * name; headers and "any" options (negative values) give null.
   */
  static ConfigBase parseOption(LoadContext ctx, Element option) {
    String id = HtmlUtils.getAttribute(option, "value", "", true);
    // The default of -1 makes a value that is not a number fail this check too.
    if (Util.toInt(id, -1) < 0)
      return null;
    String name = Util.NN(HtmlUtils.getTextTrim(option));
    if (name.length() == 0) {
      Log.debug("option without text: " + id);
      return null;
    }
    ConfigBase result = new IssueKeyGroup();
    result.set(IssueKeyGroup.idKey, id);
    result.set(IssueKeyGroup.nameKey, name);
    return result;
  }
}
