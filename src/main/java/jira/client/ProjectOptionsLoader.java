/*
 * Reads each project's component and version options from the select lists of the issue navigator
 * page fetched for that project, and hands them to the LoadContext as ServerInfo results. Both
 * methods walk the project list, skip projects lacking a non-negative numeric id or a key, fetch
 * the navigator document by id, and either publish one ServerInfo for the project or mark the type
 * empty when the select is missing. Versions also get a released flag and a sort sequence worked
 * out from their position in the list.
 */
package jira.client;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

class ProjectOptionsLoader {
  static void loadComponents(LoadContext loader, List projects) {
    for (Iterator it = projects.iterator(); it.hasNext();) {
      ConfigBase project = (ConfigBase) it.next();
      // A missing or non-numeric id becomes -1, so such a project is skipped.
      int id = Util.toInt(project.get(ProjectKeys.idKey), -1);
      if (id < 0)
        continue;
      String projectKey = project.get(ProjectKeys.projectKey);
      if (projectKey == null)
        continue;
      Document doc = loader.fetchNavigator(id, null);
      // A failed fetch skips only this project; the remaining projects are still processed.
      if (doc == null) {
        Log.debug("cannot load components for project " + projectKey);
        continue;
      }
      // find select component id in document
      Element componentSelect = HtmlUtils.findElementByAttribute(doc.getRootElement(), "select", "name", "component");
      if (componentSelect != null) {
        ServerInfo info = new ServerInfo(ServerInfoType.COMPONENTS, projectKey);
        List options = HtmlUtils.findAllElements(componentSelect, "option");
        for (Iterator oit = options.iterator(); oit.hasNext();) {
          Element option = (Element) oit.next();
          String valueString = HtmlUtils.getAttributeValue(option, "value", null, false);
          if (valueString == null)
            continue;
          int value = Util.toInt(valueString, Integer.MIN_VALUE);
          // Non-numeric values map to Integer.MIN_VALUE; those and -1 are left out, so only other
          // integer option values become components.
          if (value == Integer.MIN_VALUE || value == -1)
            continue;
          String name = HtmlUtils.getText(option);
          ConfigBase config = new ConfigBase();
          config.put(VisibilityKeys.idKey, valueString);
          config.put(VisibilityKeys.nameKey, name);
          info.add(config);
        }
        loader.setResult(info);
      } else {
        Log.warn("cannot find components for project " + projectKey + ", assuming no components defined");
        // markEmpty gets only the type, not the project key.
        loader.markEmpty(ServerInfoType.COMPONENTS);
      }
    }
  }


  static void loadVersions(LoadContext loader, List projects) {
    for (Iterator it = projects.iterator(); it.hasNext();) {
      ConfigBase project = (ConfigBase) it.next();
      int id = Util.toInt(project.get(ProjectKeys.idKey), -1);
      if (id < 0)
        continue;
      String projectKey = project.get(ProjectKeys.projectKey);
      if (projectKey == null)
        continue;
      Document doc = loader.fetchNavigator(id, null);
      if (doc == null) {
        Log.warn("cannot load versions for project " + projectKey);
        continue;
      }
      // find select version id in document
      Element versionSelect = HtmlUtils.findElementByAttribute(doc.getRootElement(), "select", "name", "version");
      if (versionSelect != null) {
        ServerInfo info = new ServerInfo(ServerInfoType.VERSIONS, projectKey);
        List options = HtmlUtils.findAllElements(versionSelect, "option");
        // Gives each project its own range of sequence numbers, e.g. project id 10123 gives (10123
        // % 10000) * 10000 = 1230000; ids differing by a multiple of 10000 share the same base.
        int baseVersionId = (id % 10000) * 10000;
        boolean isRealized = true;
        // The middle is at least the option count, so counting down from middle - 1 for released
        // versions never goes below zero, and unreleased versions counting up from middle + 1
        // always sort above released ones.
        int middleVersionId = Math.max(options.size(), 5000);
        // Options before any group marker are treated as released and numbered down from the
        // middle itself.
        int versionId = middleVersionId;
        for (Iterator oit = options.iterator(); oit.hasNext();) {
          Element option = (Element) oit.next();
          String valueString = HtmlUtils.getAttributeValue(option, "value", null, false);
          if (valueString == null)
            continue;
          int value = Util.toInt(valueString, Integer.MIN_VALUE);
          // -2 and -3 start the groups of unreleased and released versions,
          // which are numbered upwards and downwards from the middle
          switch (value) {
          case -2147483648:
          case -1:
            continue;
          case -2:
            versionId = middleVersionId + 1;
            isRealized = false;
            continue;
          case -3:
            versionId = middleVersionId - 1;
            isRealized = true;
            continue;
          }
          String name = HtmlUtils.getText(option);
          ConfigBase config = new ConfigBase();
          config.put(VersionKeys.idKey, valueString);
          config.put(VersionKeys.nameKey, name);
          // Every version is stored as not archived.
          config.put(VersionKeys.archived, Boolean.FALSE);
          config.put(VersionKeys.released, isRealized);
          // Sequence is the project base plus the position offset, e.g. project id 42 with its
          // first unreleased version gives 420000 + 5001 = 425001.
          config.put(VersionKeys.sequence, versionId + (long) baseVersionId);
          versionId += isRealized ? -1 : 1;
          info.add(config);
        }
        loader.setResult(info);
      } else {
        Log.warn("cannot find versions for project " + projectKey + ", assuming no versions defined");
        loader.markEmpty(ServerInfoType.VERSIONS);
      }
    }
  }
}
