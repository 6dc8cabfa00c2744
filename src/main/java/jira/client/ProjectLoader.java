/*
 * Builds the project list by joining two pages. The navigator's project select gives numeric ids
 * by display name, and the browse page rows give key, URL, lead and site URL by name. Entries
 * share one map keyed by project name. A server with no select but a hidden pid input contributes
 * an entry under the empty name, which the first browse row then takes over. Only projects with
 * both an id and a key are passed to the context, and updateItem later copies a stored row into an
 * item and links its lead user.
 */
package jira.client;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

class ProjectLoader extends SimpleEntityLoader {
  /**
   * Matches profile links and captures the URL-encoded user name up to the next ampersand.
   */
  private static final Pattern profileNamePattern =
    Pattern.compile(".*\\/ViewProfile\\.jspa\\?.*name\\=([^\\&]+)(\\&.*)?");

  /**
   * Group 1 is the whole link up to the key and group 2 the project key; the link must end right
   * after the key.
   */
  private static final Pattern projectBrowsePattern = Pattern.compile("(.*/browse/(" + IssueKeyPatterns.PROJECT_KEY_REGEX + "))$");

  static void loadProjects(LoadContext ctx) {
    Map<String, ConfigBase> projects = Collections15.hashMap();
    // key is project name that has a lookup name as well as projectKey and projectId,
    // except for single-project instance that may not show project name at all
    addPidOptions(ctx, projects);
    addBrowseRows(ctx, projects);
    removeIncompleteProjects(projects);
    ctx.setProjects(projects.values());
  }

  private static void addPidOptions(LoadContext ctx, Map<String, ConfigBase> projects) {
    Document doc = ctx.fetchNavigator(null, null);
    if (doc == null) {
      Log.warn("cannot load projects");
      return;
    }
    Element root = doc.getRootElement();
    Element select = HtmlUtils.findElement(root, "select", "name", "pid");
    if (select != null) {
      for (Iterator iterator = HtmlUtils.elementIterator(select, "option"); iterator.hasNext();) {
        Element option = (Element) iterator.next();
        String projectId = HtmlUtils.getAttribute(option, "value", "", true);
        String projectName = HtmlUtils.getDisplayText(option);
        // Options need a non-empty name and an integer value other than -1, so entries with
        // non-numeric values are skipped.
        if (projectId.length() > 0 && projectName.length() > 0 && Util.toInt(projectId, -1) != -1) {
          ConfigBase cb = getOrCreateProject(projects, projectName, false);
          String pid2 = cb.get(ProjectKeys.idKey);
          // When two options share a name, the first id is kept and later ones are only logged.
          if (pid2 != null) {
            if (!pid2.equals(projectId)) {
              Log.warn("ignoring project with the same name: " + projectName);
            }
          } else {
            cb.set(ProjectKeys.idKey, projectId);
          }
        }
      }
    } else {
      ErrorPageDetector.throwIfLoginRequired(root);
      String projectId = null;
      // With no select, a hidden pid input is taken as the only project's id and stored under the
      // empty name.
      Element input = HtmlUtils.findElement(root, "input", "name", "pid");
      if (input != null && "hidden".equalsIgnoreCase(HtmlUtils.getAttribute(input, "type", "", false))) {
        projectId = HtmlUtils.getAttribute(input, "value", "", true).trim();
        // Negative or non-numeric values are dropped with a warning.
        if (Util.toInt(projectId, -1) >= 0) {
          // ok
        } else {
          Log.warn("strange pid [" + projectId + "]");
          projectId = null;
        }
      }
      if (projectId != null) {
        getOrCreateProject(projects, "", false).set(ProjectKeys.idKey, projectId);
      }
    }
  }

  private static void addBrowseRows(LoadContext ctx, Map<String, ConfigBase> projects) {
    Document doc = ctx.fetchProjectsPage();
    Element root = doc.getRootElement();
    for (Iterator iterator = HtmlUtils.elementIterator(root, "tr"); iterator.hasNext();) {
      Element tr = (Element) iterator.next();
      // The first pass collects the row's plain-text cells that equal their uppercase form as
      // candidate keys; rows with none are skipped.
      Set<String> uppers = null;
      List<Element> tds = HtmlUtils.findAllElements(tr, "td");
      for (Element td : tds) {
        Element a = HtmlUtils.findChild(td, "a");
        if (a == null) {
          String text = HtmlUtils.getText(td);
          if (text == null || text.length() <= 0)
            continue;
          String upper = Util.upper(text);
          if (!text.equals(upper))
            continue;
          if (uppers == null)
            uppers = Collections15.hashSet();
          uppers.add(upper);
        }
      }
      if (uppers == null)
        continue;
      String projectKey = null;
      String projectName = null;
      String projectUrl = null;
      String projectSiteUrl = null;
      String leadName = null;
      String leadDisplayName = null;
      for (Element td : tds) {
        Element a = HtmlUtils.findChild(td, "a");
        if (a != null) {
          String href = HtmlUtils.getAttribute(a, "href", null, true);
          String text = HtmlUtils.getDisplayText(a);
          if (href != null) {
            // Only relative links are tried as browse links; absolute ones can still match as the
            // site URL or a profile link.
            boolean absolute = href.indexOf("://") >= 0;
            if (!absolute) {
              Matcher matcher1 = projectBrowsePattern.matcher(href);
              if (matcher1.matches()) {
                String projectKey2 = matcher1.group(2);
                // The key from the link must also appear as an uppercase cell of the same row,
                // e.g. /browse/ABC together with a cell ABC.
                if (uppers.contains(projectKey2)) {
                  projectKey = projectKey2;
                  projectName = text;
                  projectUrl = matcher1.group(1);
                  projectUrl = UrlBuilder.resolve(projectUrl, ctx.getBaseUrl());
                }
              }
            }
            // A link whose text equals its own href is taken as the project's site URL.
            if (href.equals(text))
              projectSiteUrl = href;
            Matcher matcher = profileNamePattern.matcher(href);
            if (matcher.matches()) {
              leadName = matcher.group(1);
              try {
                // If decoding fails, the raw encoded name is kept.
                leadName = URLDecoder.decode(leadName, "UTF-8");
              } catch (Exception e) {
                // ignore
              }
              leadDisplayName = text;
            }
          }
        }
      }
      // Rows without both a matching key and a name add nothing, so header and unrelated rows drop
      // out.
      if (projectKey == null || projectName == null || projectKey.length() <= 0 || projectName.length() <= 0)
        continue;
      // Passing true lets the first such row reuse the single empty-name entry that the hidden pid
      // created.
      ConfigBase proj = getOrCreateProject(projects, projectName, true);
      proj.set(ProjectKeys.projectKey, projectKey);
      if (leadName != null) proj.set(ProjectKeys.leadUser, leadName);
      if (leadDisplayName != null) proj.set(ProjectKeys.leadUserName, leadDisplayName);
      if (projectSiteUrl != null) proj.set(ProjectKeys.projectSiteUrl, projectSiteUrl);
      if (projectUrl != null) proj.set(ProjectKeys.projectUrl, projectUrl);
    }
  }

  private static void removeIncompleteProjects(Map<String, ConfigBase> projects) {
    // Entries are removed through the iterator so the map can be changed while it is traversed.
    for (Iterator it = projects.values().iterator(); it.hasNext();) {
      ConfigBase cb = (ConfigBase) it.next();
      String val1 = cb.get(ProjectKeys.idKey);
      String val2 = cb.get(ProjectKeys.projectKey);
      if (val1 == null || val2 == null || val1.isEmpty() || val2.isEmpty()) {
        it.remove();
      }
    }
  }

  /**
   * Returns the entry for a name, creating it when absent and setting the lookup name as the
   * project name. With generatedName set and exactly one entry in the map, that entry is taken
   * from the empty-name key and re-keyed; e.g. {""→pid 10} plus browse row "Alpha" gives
   * {"Alpha"→pid 10}. If the single entry has another name, a new entry is made instead.
   */
  private static ConfigBase getOrCreateProject(Map<String, ConfigBase> projects, String lookupName, boolean generatedName) {
    ConfigBase project = projects.get(lookupName);
    if (project == null) {
      if (generatedName && projects.size() == 1) {
        project = projects.remove("");
      }
      if (project == null)
        project = new ConfigBase();
      project.set(ProjectKeys.projectName, lookupName);
      projects.put(lookupName, project);
    }
    return project;
  }

  ProjectLoader(ItemProxy itemType, Attribute fieldType, ConfigKey idField) {
    super(itemType, fieldType, idField);
  }

  @Override
  protected void updateItem(Item item, ConfigBase row) {
    item.updateValue(Project.KEY, row.getValue(ProjectColumns.KEY));
    item.updateValue(Project.NAME, row.getValue(ProjectColumns.NAME));
    item.setValue(Project.DESCRIPTION, row.getValue(ProjectColumns.DESCRIPTION));
    item.setValue(Project.URL, row.getValue(ProjectColumns.URL));
    item.setValue(Project.CATEGORY, row.getValue(ProjectColumns.CATEGORY));
    String leadKey = (String) row.getValue(ProjectColumns.LEAD_KEY);
    // The lead is linked only when a user with that key is found, and that user's name is
    // refreshed from the row.
    Item lead = User.findByKey(item.getTransaction(), leadKey);
    if (lead != null) {
      lead.updateValue(User.NAME, row.getValue(ProjectColumns.LEAD_NAME));
      item.setValue(Project.LEAD, lead);
    }
  }
}
