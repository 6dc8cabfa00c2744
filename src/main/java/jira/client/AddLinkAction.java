/*
 * Describes uploading one new issue link. The link goes to the ADD target, and validate checks the
 * issue's server data to see whether the link now exists, marking it done once it is found.
 * AddLinkProcessor makes the server call and reads the opposite key and type name from here.
 */
package jira.client;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.almworks.util.TypedKey;

class AddLinkAction implements UploadAction {
  private final TypedKey<Boolean> uploadedKey;
  private final LinkInfo link;

  AddLinkAction(LinkInfo link) {
    // The key is built from the link id, so each link keeps its own uploaded flag in the shared
    // cache.
    uploadedKey = TypedKey.create("linkUploaded" + link.getLinkId());
    this.link = link;
  }

  @Override
  public boolean isAvailable(IssueData data, MutableIssueEnvironment cache) {
    return true;
  }

  @Override
  public List getTargets() {
    return Collections.singletonList(SubItemUploads.ADD);
  }

  @Override
  public boolean validate(IssueData issueData, MutableIssueEnvironment cache, UploadClock dataCollector) {
    // Once the flag is set, later validations succeed without scanning the server links again.
    if (Boolean.TRUE.equals(cache.getValue(uploadedKey))) return true;
    if (link.hasLinks(issueData)) {
      dataCollector.addAttributeAt(link.getLinkId(), UploadMarks.done);
      cache.putValue(uploadedKey, Boolean.TRUE);
      return true;
    }
    return false;
  }

  @Override
  public Collection getFieldIds() {
    return Collections.singleton(IssueField.links);
  }

  @Override
  public void applyTo(IssueContext2 upload, ItemRef modification) {
  }

  @Override
  public String getName() {
    return "add link";
  }

  public String getOppositeKey() {
    return link.getOppositeKey();
  }

  public String getLinkTypeName() {
    return link.getLinkTypeName();
  }
}
