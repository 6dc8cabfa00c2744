/*
 * Describes removing a local link from the server. validate treats the link as removed once the
 * issue's server data holds no matching links. deleteLinks, called by DeleteLinkProcessor, reloads
 * the issue and deletes every matching server link.
 */
package jira.client;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

class DeleteLinkAction implements UploadAction {
  private final LinkInfo linkInfo;

  DeleteLinkAction(LinkInfo linkInfo) {
    this.linkInfo = linkInfo;
  }

  @Override
  public boolean isAvailable(IssueData data, MutableIssueEnvironment cache) {
    return true;
  }

  @Override
  public List getTargets() {
    return Collections.singletonList(SubItemUploads.REMOVE);
  }

  @Override
  public boolean validate(IssueData issueData, MutableIssueEnvironment cache, UploadClock dataCollector) {
    // Unlike AddLinkAction, no cache flag is kept, so each validation checks the server data
    // again.
    if (linkInfo.getLinks(issueData).isEmpty()) {
      dataCollector.addAttributeAt(linkInfo.getLinkId(), UploadMarks.done);
      return true;
    }
    return false;
  }

  @Override
  public Collection getFieldIds() {
    return Collections.singleton(IssueField.links);
  }

  @Override
  public void applyTo(IssueContext2 uploadTool, ItemRef modification) {
  }

  @Override
  public String getName() {
    return "delete link";
  }

  public boolean deleteLinks(IssueContext2 upload, SyncHelper jira, AuthException outcome) {
    // The issue is reloaded here so deletion works from the links currently on the server, not
    // from the data seen at validation.
    IssueData issueData = upload.loadIssue(jira.subRequest(0.1));
    Integer thisEnd = upload.getIssueId();
    if (thisEnd == null || issueData == null) {
      DebugLog.error(new Object[]{"Missing issue server data", upload, thisEnd, issueData});
      return false;
    }
    for (ServerLink link : (List<ServerLink>) linkInfo.getLinks(issueData)) {
      int oppositeEnd = link.getOppositeIssueId();
      int outEnd;
      int inEnd;
      // The server call takes the outward end first. For an OUTWARD link this issue is the source;
      // otherwise the opposite issue is.
      if (link.getDirection() == LinkDirection.OUTWARD) {
        outEnd = thisEnd;
        inEnd = oppositeEnd; 
      } else {
        outEnd = oppositeEnd;
        inEnd = thisEnd;
      }
      jira.deleteLink(outEnd, inEnd, link.getLinkTypeId(), outcome);
      // the outcome goes with the first delete only
      outcome = null;
    }
    return true;
  }
}
