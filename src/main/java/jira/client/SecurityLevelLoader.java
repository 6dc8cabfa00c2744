/*
 * Gathers issue security levels from the security select of each project's submit form. Levels
 * shared between projects are merged by numeric id, and each level records every project id that
 * offers it. If at least one form with a select is read, the merged levels are set as the result;
 * otherwise the type is marked empty.
 */
package jira.client;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Element;

class SecurityLevelLoader {
  static void loadSecurityLevels(LoadContext ctx, List<ConfigBase> projects, List projectListPage) {
    boolean anythingFound = false;
    ServerInfo result = new ServerInfo(ServerInfoType.SECURITY_LEVELS);
    Map<Integer,ConfigBase> allLevels = Collections15.hashMap(); // level id -> level
    for (ConfigBase project : projects) {
      String pid = project.get(ProjectKeys.idKey);
      String pName = project.get(ProjectKeys.projectKey);
      if (pid == null || pName == null)
        continue;
      try {
        Form form = ctx.fetchSubmitPage(pid, projectListPage);
        if (form == null)
          continue;
        Element select = FieldLocator.SELECT.find(form.getFormElement(), "security");
        if (select == null)
          continue;
        int order = 0;
        for (Iterator<Element> it = HtmlUtils.elementIterator(select, "option"); it.hasNext();) {
          Element option = it.next();
          String sid = HtmlUtils.getAttribute(option, "value", null, true);
          // Integer.MIN_VALUE flags an unparsable value, while other negative ids such as -1 are
          // skipped without a warning.
          int id = Util.toInt(sid, Integer.MIN_VALUE);
          if (id == Integer.MIN_VALUE) {
            Log.warn("unknown format (1) for security level: " + option);
            continue;
          }
          if (id < 0)
            continue;
          String title = HtmlUtils.getDisplayText(option);
          if (title.trim().isEmpty()) {
            Log.warn("unknown format (2) for security level: " + option);
            continue;
          }
          ConfigBase level = allLevels.get(id);
          if (level == null) {
            level = new ConfigBase();
            level.set(ProjectContextKeys.idKey, String.valueOf(id));
            level.set(ProjectContextKeys.nameKey, title.trim());
            // order counts only levels new to this project's select; e.g. if levels 5 and 7 were
            // seen before, a new level 9 in third place gets order 1.
            level.set(ProjectContextKeys.implicitOrder, ++order);
            result.add(level);
            allLevels.put(id, level);
          }
          // Each project that lists the level is appended, the first one included.
          level.add(ProjectContextKeys.onlyInProjects, Integer.parseInt(pid));
        }
        // A select with no usable options still counts as found, so an empty result is set rather
        // than marked empty.
        anythingFound = true;
      } catch (XmlResponseException e) {
        Log.warn("cannot load submit page for project " + pName, e);
      } catch (AuthException e) {
        Log.warn("cannot load submit page for project " + pName, e);
      }
    }
    if (anythingFound)
      ctx.setResult(result);
    else
      ctx.markEmpty(ServerInfoType.SECURITY_LEVELS);
  }
}
