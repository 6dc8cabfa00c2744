package jira.client;

/**
 * A link of an issue as the server reports it: the link type, its direction seen from this issue
 * and the issue at the other end.
 */
public class ServerLink {
  private final int linkTypeId;
  private final String linkTypeName;
  private final LinkDirection direction;
  private final String oppositeIssueKey;
  private final int oppositeIssueId;
  /**
   * May be null; toString then leaves it out. getDescription returns this value.
   */
  private final String linkedIssueUrl;

  /**
   * Nothing is checked; every value is stored as given.
   */
  public ServerLink(int linkTypeId, String linkTypeName, LinkDirection direction, String oppositeIssueKey, int oppositeIssueId, String linkedIssueUrl) {
    this.linkTypeId = linkTypeId;
    this.linkTypeName = linkTypeName;
    this.direction = direction;
    this.oppositeIssueKey = oppositeIssueKey;
    this.oppositeIssueId = oppositeIssueId;
    this.linkedIssueUrl = linkedIssueUrl;
  }

  public int getLinkTypeId() {
    return linkTypeId;
  }

  public String getLinkTypeName() {
    return linkTypeName;
  }

  public LinkDirection getDirection() {
    return direction;
  }

  public String getOppositeIssueKey() {
    return oppositeIssueKey;
  }

  public int getOppositeIssueId() {
    return oppositeIssueId;
  }

  /**
   * The link type's name for this direction ("duplicates"), which the XML parser passes in the
   * place of the linked issue's address.
   */
  public String getDescription() {
    return linkedIssueUrl;
  }

  /**
   * Type "Duplicate" id 3, issue ABC-12 id 10500 and description "duplicates" give "Duplicate(3)
   * ", the direction, then " ABC-12 (10500) duplicates".
   */
  public String toString() {
    return linkTypeName + "(" + linkTypeId + ") " + direction + " " + oppositeIssueKey + " (" + oppositeIssueId + ")" + (linkedIssueUrl == null ? "" : " " + linkedIssueUrl);
  }
}
