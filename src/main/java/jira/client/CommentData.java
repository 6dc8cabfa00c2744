/*
 * Immutable value that holds one comment's id, type, body and two level strings, with equality and
 * hashing over all five fields. FILTER accepts only comments whose type is negative, which counts
 * as the default type.
 */
package jira.client;

public class CommentData {
  /**
   * One shared filter; its isAccepted casts every element to CommentData, so it must only be given
   * comments.
   */
  public static final ElementFilter FILTER = new CommentDataAcceptor();

  private final int type;
  private final String body;
  private final String roleLevel;
  private final String level;
  private final long id;

  public CommentData(long id, int type, String body, String roleLevel, String level) {
    this.id = id;
    this.type = type;
    this.body = body;
    this.roleLevel = roleLevel;
    this.level = level;
  }

  /**
   * Any negative type counts as the default, so type -1 returns true while 0 and positive types
   * return false.
   */
  public boolean isDefaultType() {
    return type < 0;
  }

  public int getType() {
    return type;
  }

  public String getBody() {
    return body;
  }

  public String getLevel() {
    return level;
  }

  public String getRoleLevel() {
    return roleLevel;
  }

  public long getId() {
    return id;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CommentData that = (CommentData) o;
    if (id != that.id) return false;
    if (type != that.type) return false;
    // A null level, roleLevel or body matches only null on the other side.
    if (level != null ? !level.equals(that.level) : that.level != null) return false;
    if (roleLevel != null ? !roleLevel.equals(that.roleLevel) : that.roleLevel != null) return false;
    if (body != null ? !body.equals(that.body) : that.body != null) return false;

    return true;
  }

  public int hashCode() {
    int result;
    // Combines the same five fields that equals compares, so equal comments get equal hashes; a
    // null string adds 0.
    result = Long.valueOf(id).hashCode();
    result = 31 * result + type;
    result = 31 * result + (body != null ? body.hashCode() : 0);
    result = 31 * result + (roleLevel != null ? roleLevel.hashCode() : 0);
    result = 31 * result + (level != null ? level.hashCode() : 0);
    return result;
  }

  public String toString() {
    return "CommentData[" + id + " " + type + " '" + body + "' RL:" + roleLevel + " L:" + level + "]";
  }
}
