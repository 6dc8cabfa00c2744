/*
 * Holds one issue comment as fixed values, including its visibility restriction, which is a role
 * level, a group level or neither. getLevel and getRestrictionType read that restriction, and
 * matches tests it against a visibility level.
 */
package jira.client;

import java.util.Date;

import org.almworks.util.Util;

public class Comment {
    private final int id;
    private final String author;
    private final Date created;
    private final String security;
    private final String roleLevel;
    private final String groupLevel;

    private final String body;

    private final String updateAuthor;
    private final Date updated;

    private final int index;

    /**
     * securityLevel is stored as the security field, and index is kept exactly as given.
     */
    public Comment(int id, String author, Date created, String securityLevel, String roleLevel, String groupLevel,
        String body, String updateAuthor, Date updated, int index)
    {
        this.id = id;
        this.author = author;
        this.created = created;
        this.security = securityLevel;
        this.roleLevel = roleLevel;
        this.groupLevel = groupLevel;
        this.body = body;
        // an update stamped with the creation time is not kept as an update
        boolean updatedIsCreated = updated != null && updated.equals(created);
        this.updateAuthor = updatedIsCreated ? null : updateAuthor;
        this.updated = updatedIsCreated ? null : updated;
        this.index = index;
    }

    public String getBody() {
        return body;
    }

    public String getAuthor() {
        return author;
    }

    public Date getCreated() {
        return created;
    }

    public String getSecurity() {
        return security;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Prefers the role level, so with both set the group level is never returned.
     */
    public String getLevel() {
        return roleLevel != null ? roleLevel : groupLevel;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getGroupLevel() {
        return groupLevel;
    }

    /**
     * Returns null when both levels are set, true when only a role level is set, and false when
     * only a group level or neither is set.
     */
    public Boolean getRestrictionType() {
      if(groupLevel != null && roleLevel != null)
        return null;
      return roleLevel != null;
    }

    public int getId() {
      return id;
    }

    public String getUpdateAuthor() {
      return updateAuthor;
    }

    public Date getUpdated() {
      return updated;
    }

    public boolean matches(VisibilityLevel level) {
      // With no level given, only a comment without role and group level matches.
      if(level == null)
        return roleLevel == null && groupLevel == null;
      boolean role = level.roleLevel;
      // The level's kind must equal the restriction type, so a comment with both levels (null
      // type) never matches a non-null level. Example: a comment with role level Developers and no
      // group level has type true and matches a role level named Developers.
      if(!Boolean.valueOf(role).equals(getRestrictionType()))
        return false;
      // A role level is compared with the comment's role level, a group level with its group level.
      return role ? Util.equals(roleLevel, level.settings.getValue(IssueKeyGroup.nameKey)) : Util.equals(this.groupLevel, level.settings.get(IssueKeyGroup.nameKey));
    }

    @Override
    public String toString() {
        return "JIC#" + id + '[' + body + " \nby: " + author + " @" + created + " \nsec:" + security + " gr:" + groupLevel
            + " role:" + roleLevel + " \nup:" + updated + " by " + updateAuthor + " \nind " + index + ']';
    }
}
