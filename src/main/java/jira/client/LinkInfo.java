/*
 * Captures one local link item as seen from a given issue: the opposite issue's id and key, the
 * link type, whether this issue is the outward end, and the link's sync state. create builds it
 * only for NEW or DELETED links. getLinks matches it against the server links in an issue's data,
 * which the add and delete actions use to judge whether the upload took effect.
 */
package jira.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

class LinkInfo {
  private final MasterAttribute oppositeIssue;
  /**
   * True when this issue is the link's source end. It selects the outward type name and the
   * direction to match.
   */
  private final boolean outward;
  private final MasterAttribute linkType;
  private final long linkId;
  private final SyncState syncState;

  private LinkInfo(MasterAttribute oppositeIssue, boolean outward, MasterAttribute linkType, long linkId,
    SyncState itemSyncState)
  {
    this.oppositeIssue = oppositeIssue;
    this.outward = outward;
    this.linkType = linkType;
    this.linkId = linkId;
    this.syncState = itemSyncState;
  }

  public MasterAttribute getLinkType() {
    return linkType;
  }

  public int getLinkTypeId() {
    // Unboxes the id stored in the link type, which create builds only from a non-null id.
    return (Integer) linkType.get(LinkTypeKeys.id);
  }

  public long getLinkId() {
    return linkId;
  }

  public String getOppositeKey() {
    return (String) oppositeIssue.get(IssueAttributes.key);
  }

  public int getOppositeId() {
    return (Integer) oppositeIssue.get(IssueAttributes.id);
  }

  public String getLinkTypeName() {
    // Gives the name as seen from this issue: the outward name when this issue is the source, the
    // inward name otherwise.
    return (String) linkType.get(outward ? LinkTypeKeys.outwardName : LinkTypeKeys.inwardName);
  }

  public SyncState getSyncState() {
    return syncState;
  }

  public boolean isSymmetric() {
    String inward = (String) linkType.get(LinkTypeKeys.inwardName);
    String outward = (String) linkType.get(LinkTypeKeys.outwardName);
    // A type whose inward and outward names are equal reads the same both ways. A null inward name
    // counts as not symmetric.
    return inward != null && inward.equals(outward);
  }

  public boolean hasLinks(IssueData issueData) {
    return !getLinks(issueData).isEmpty();
  }

  public List getLinks(IssueData issueData) {
    // Symmetric types give a null direction, so links in either direction match. For example,
    // inward and outward names both "relates to" match INWARD and OUTWARD server links alike.
    LinkDirection direction = this.isSymmetric() ? null : outward ? LinkDirection.OUTWARD : LinkDirection.INWARD;
    List<ServerLink> allLinks = (List<ServerLink>) issueData.getValue(IssueField.links);
    if (allLinks == null || allLinks.isEmpty()) {
      return Collections.emptyList();
    }
    ArrayList<ServerLink> links = Collections15.arrayList();
    for (ServerLink link : allLinks) {
      // A server link matches on link type id, on direction unless the type is symmetric, and on
      // the opposite issue key.
      if (link.getLinkTypeId() == getLinkTypeId() && (direction == null || direction == link.getDirection())
        && Util.equals(getOppositeKey(), link.getOppositeIssueKey())) links.add(link);
    }
    return links;
  }

  public static LinkInfo create(Item itemLink, long thisId) {
    SyncState itemSyncState = itemLink.getSyncState();
    // Only NEW and DELETED links go on. A SYNC link returns null quietly, and any other state also
    // returns null after tripping the assert.
    if(itemSyncState != SyncState.NEW && itemSyncState != SyncState.DELETED) {
      DebugLog.assertTrue(itemSyncState == SyncState.SYNC, new Object[]{"Unknown sync state", itemSyncState, itemLink});
      return null;
    }
    Item linkTypeItem = itemLink.getReferenced(JiraDbAccess.attributeOf(LinkSchema.linkTypeAttribute));
    Item end1 = itemLink.getReferenced(JiraDbAccess.attributeOf(LinkSchema.sourceAttribute));
    Item end2 = itemLink.getReferenced(JiraDbAccess.attributeOf(LinkSchema.targetAttribute));
    if (linkTypeItem == null || end1 == null || end2 == null) {
      DebugLog.error(new Object[]{"Illegal link", linkTypeItem, end1, end2});
      return null;
    }
    Integer linkTypeId = (Integer) linkTypeItem.getValue(LinkTypeAttributes.id);
    String forward = (String) linkTypeItem.getValue(LinkTypeAttributes.name);
    String inward = (String) linkTypeItem.getValue(LinkTypeAttributes.inwardName);
    String outward = (String) linkTypeItem.getValue(LinkTypeAttributes.outwardName);
    if (linkTypeId == null) {
      DebugLog.error(new Object[]{"Missing link type id", linkTypeItem, forward, inward, outward});
      return null;
    }
    MasterAttribute linkMaster = LinkTypeKeys.create(linkTypeId, forward, inward, outward);
    Item oppositeIssueItem;
    boolean outwardDir;
    // If this issue is the source end the link is outward, and if it is the target end the link is
    // inward; if it is neither, the link is logged and dropped.
    if (thisId == end1.getId()) {
      oppositeIssueItem = end2;
      outwardDir = true;
    } else if (thisId == end2.getId()) {
      oppositeIssueItem = end1;
      outwardDir = false;
    } else {
      DebugLog.error(new Object[]{"Wrong link.", end1, end2});
      return null;
    }
    // An opposite issue that is still NEW has no server identity, so no LinkInfo is made.
    if (oppositeIssueItem.getSyncState() == SyncState.NEW) return null;
    MasterAttribute oppositeIssue;
    try {
      oppositeIssue = createOppositeIssue(oppositeIssueItem);
    } catch (ItemDataException e) {
      DebugLog.error(new Object[]{e, oppositeIssueItem});
      return null;
    }
    return new LinkInfo(oppositeIssue, outwardDir, linkMaster, itemLink.getId(), itemSyncState);
  }

  private static MasterAttribute createOppositeIssue(Item targetIssue) throws ItemDataException {
    Integer aid = (Integer) targetIssue.getValue(ItemAttributes.id);
    String key = (String) targetIssue.getValue(ItemAttributes.key);
    if (key == null || aid == null) throw ItemDataException.create("Missing opposite issue identity", targetIssue, aid, key);
    return new MasterAttribute(IssueAttributes.descriptor).with(IssueAttributes.id, aid).with(IssueAttributes.key, key)
      .with(CommonKeys.itemId, targetIssue.getId()).build();
  }
}
