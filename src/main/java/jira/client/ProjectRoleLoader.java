/*
 * Gathers groups and project roles into one ordered map keyed by id. It starts from the role
 * entries the context returns for this info type, then merges in the options of the comment
 * visibility select. Options prefixed role: or group: create or update entries and set their
 * display name. The merged entries become one server-info result, but only if there are any.
 */
package jira.client;

import java.util.Iterator;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

class ProjectRoleLoader {
  static void loadGroupsAndRoles(LoadContext ctx) {
    Map<String, ConfigBase> groupsAndRoles = Collections15.linkedHashMap();
    addSoapRoles(groupsAndRoles, ctx);
    addSelectRoles(groupsAndRoles, ctx);
    if (!groupsAndRoles.isEmpty()) {
      ServerInfo result = new ServerInfo(ServerInfoType.GROUPS_AND_PROJECT_ROLES);
      for (ConfigBase t : groupsAndRoles.values()) {
        result.add(t);
      }
      ctx.setResult(result);
    }
  }

  private static void addSoapRoles(Map<String, ConfigBase> roles, LoadContext ctx) {
    // These entries carry a numeric roleId, which is moved to the string idKey, e.g. 10000 →
    // "10000", so that a select option "role:10000" lands on the same entry.
    ConfigBase[] soapRoles = ctx.findItems(ServerInfoType.GROUPS_AND_PROJECT_ROLES);
    if (soapRoles != null) {
      for (ConfigBase soapRole : soapRoles) {
        Long roleId = soapRole.get(RoleKeys.roleId);
        if (roleId == null) {
          Log.warn("bad project role from soap: " + soapRole);
          continue;
        }
        String rid = roleId.toString();
        soapRole.remove(RoleKeys.roleId);
        soapRole.set(RoleKeys.idKey, rid);
        soapRole.set(RoleKeys.isProjectRole, true);
        roles.put(rid, soapRole);
      }
    }
  }

  private static void addSelectRoles(Map<String, ConfigBase> groupsAndRoles, LoadContext ctx) {
    Document doc = ctx.fetchCommentPage();
    if (doc == null)
      return;
    Element root = doc.getRootElement();
    Element select = HtmlUtils.findElement(root, "select", "name", "commentLevel");
    if (select == null)
      return;
    for (Iterator<Element> it = HtmlUtils.elementIterator(select, "option"); it.hasNext();) {
      Element option = it.next();
      String key = HtmlUtils.getAttribute(option, "value", "", true);
      if (key.length() == 0)
        continue;
      String display = HtmlUtils.getDisplayText(option);
      ConfigBase groupOrRole = null;
      if (key.startsWith("role:")) {
        // substring(5) strips "role:", e.g. "role:10002" gives "10002"; ids that are not integers
        // are skipped.
        String roleId = key.substring(5);
        if (Util.toInt(roleId, -1) == -1) {
          Log.warn("bad project role id [" + roleId + "] in " + option);
          continue;
        }
        groupOrRole = getOrCreateRole(groupsAndRoles, roleId);
        groupOrRole.set(RoleKeys.isProjectRole, true);
      } else if (key.startsWith("group:")) {
        // substring(6) strips "group:"; groups are keyed by name in the same map as roles.
        String groupName = key.substring(6);
        if (!groupName.equalsIgnoreCase(display)) {
          Log.warn("suspicious group id [" + groupName + "][" + display + "]");
        }
        groupOrRole = getOrCreateRole(groupsAndRoles, groupName);
        groupOrRole.set(RoleKeys.isProjectRole, false);
      }
      if (groupOrRole != null) {
        // An empty display text leaves any earlier name on the entry unchanged.
        if (display.length() <= 0) {
          Log.warn("skipping " + option + " as group / project role");
        } else {
          groupOrRole.set(RoleKeys.nameKey, display);
        }
      }
    }
  }

  private static ConfigBase getOrCreateRole(Map<String, ConfigBase> selectRoles, String roleId) {
    ConfigBase rs = selectRoles.get(roleId);
    if (rs == null) {
      // A RoleKeys instance serves as the ConfigBase, so RoleKeys must be assignable to it.
      rs = new RoleKeys();
      rs.set(RoleKeys.idKey, roleId);
      selectRoles.put(roleId, rs);
    }
    return rs;
  }
}
