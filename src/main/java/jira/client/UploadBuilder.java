/*
 * Gathers, from one run of the upload actions, the edits to send and the values they stored, then
 * applies them to request fields. create runs the composite action against the local and server
 * versions with the builder as its ActionStateSink. During that run, setActionEnabled collects the
 * enabled edits and putValue fills the shared values map. newContext wraps that map, the snapshot
 * time and a change log in an environment, and applyEdits has each collected edit validate the
 * fields against it. build fixes the order in which the uploads and conflict checkers run.
 */
package jira.client;

import com.almworks.items.util.AttributeMap;

import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class UploadBuilder implements ActionStateSink {
  /**
   * Shared instances, also used directly by IssueSubmitter.onEvent: textPairUpload carries the
   * project id and key, and userPairUpload the issue type id and name.
   */
  public static final PairUpload textPairUpload = PairUpload
    .create(IssueAttributes.PROJECT, ProjectAttributes.ID, ProjectAttributes.KEY,
      IssueField.projectId, IssueField.projectKey);
  public static final PairUpload userPairUpload = PairUpload
    .create(IssueAttributes.ISSUE_TYPE, IssueTypeAttributes.ID, IssueTypeAttributes.NAME,
      IssueField.typeId, IssueField.type);
  public static final SingleValueUpload singleValueUpload = SingleValueUpload.createPlain(IssueAttributes.SUMMARY, IssueField.summary);
  public static final Action fieldUpload = SimpleFieldUpload.createUpdater(IssueAttributes.DESCRIPTION, IssueField.description);
  public static final StringIdUpload stringIdUpload = StringIdUpload.create(IssueAttributes.ASSIGNEE, UserAttributes.USER_ID, IssueField.assigneeUser);

  public static Action build(Action effectiveUploader) {
    // The actions run in the listed order, with the caller's effectiveUploader and the visibility
    // rule last.
    return new CompositeAction(
      textPairUpload,
      userPairUpload,
      SingleValueUpload.create(IssueAttributes.ORIGINAL_ESTIMATE, IssueField.originalEstimate),
      new UpdateTimeConflictChecker(),
      new DefaultConflictChecker(),
      PairUpload.createStrict(IssueAttributes.SECURITY_LEVEL, SecurityLevelAttributes.ID, SecurityLevelAttributes.NAME,
        IssueField.securityId, IssueField.security),
      PairUpload.create(IssueAttributes.PRIORITY, PriorityAttributes.ID, PriorityAttributes.NAME,
        IssueField.priorityId, IssueField.priority),
      PairUpload.create(IssueAttributes.RESOLUTION, ResolutionAttributes.ID, ResolutionAttributes.NAME,
        IssueField.resolutionId, IssueField.resolution),
      CommonUploads.defaultUpload,
      stringIdUpload,
      DateFieldUpload.create(IssueAttributes.DUE_DATE, IssueField.due),
      singleValueUpload,
      SimpleFieldUpload.createUpdater(IssueAttributes.ENVIRONMENT, IssueField.environment),
      fieldUpload,
      MultiListUpload.create(IssueAttributes.COMPONENTS, IssueField.components, IssueField.componentIds,
          FieldConstants.COMPONENT_ID, FieldConstants.COMPONENT_NAME),
      MultiListUpload.create(IssueAttributes.AFFECTS_VERSIONS, IssueField.versions, IssueField.versionIds,
          FieldConstants.VERSION_ID, FieldConstants.VERSION_NAME),
      MultiListUpload.create(IssueAttributes.FIX_VERSIONS, IssueField.fixedVersions, IssueField.fixedVersionIds,
          FieldConstants.VERSION_ID, FieldConstants.VERSION_NAME),
      effectiveUploader, VisibilityRules.visibilityRule);
  }

  private final List<FieldedUploadAction> edits = Collections15.arrayList();
  /**
   * Holds every value the actions put through putValue, keyed by TypedKey; each environment built
   * by newContext is given this map.
   */
  private final Map values = Collections15.hashMap();
  /**
   * Taken from the time of the atGCTime version in create.
   */
  private final long snapshotTime;

  private UploadBuilder(long snapshotTime) {
    this.snapshotTime = snapshotTime;
  }

  @Override
  public void setActionEnabled(UploadAction action, boolean enabled) {
    // Only FieldedUploadAction instances are kept; any other action is logged as an error and
    // dropped.
    FieldedUploadAction edit = Util.castNullable(FieldedUploadAction.class, action);
    if (edit != null) {
      edits.add(edit);
    } else {
      DebugLog.error(new Object[] {"Expected edit", action, enabled});
    }
  }

  @Override
  public void putValue(TypedKey key, Object value) {
    key.putTo(values, value);
  }

  public static UploadBuilder create(Action uploader, ItemVersion before, ItemVersion atGCTime) {
    UploadBuilder builder = new UploadBuilder(atGCTime.getTime());
    // atGCTime is passed as the first version and before as the second, and the run fills edits
    // and values through this builder.
    uploader.apply(atGCTime, before, builder);
    return builder;
  }

  public static UploadBuilder createFromMap(Action gcAlg, AttributeMap map, Item before) {
    return createFromMap(gcAlg, map, ItemVersion.of(before));
  }

  public static UploadBuilder createFromMap(Action gcAlg, AttributeMap map, ItemVersion before) {
    // The map's values are laid over the before version, which gives the version that before is
    // compared against.
    return create(gcAlg, before, new MapItemVersion(map, before));
  }

  public void apply(IssueChangeLog changeLog, IssueData snapshot, IssueFields fields, boolean withSnapshot) {
    IssueEnvironment env = newContext(changeLog, snapshot);
    applyEdits(fields, env, withSnapshot);
  }

  /**
   * strict is passed on to each edit; apply passes its withSnapshot flag here.
   */
  public void applyEdits(IssueFields fields, IssueEnvironment env, boolean strict) {
    for (FieldedUploadAction edit : edits) {
      edit.validateFields(env, fields, strict);
    }
  }

  /**
   * snapshot may be null, as IssueSubmitter passes it.
   */
  public SimpleIssueEnvironment newContext(IssueChangeLog changeLog, IssueData snapshot) {
    return new SimpleIssueEnvironment(snapshot, values, snapshotTime, changeLog);
  }

  /**
   * As create, from a stored item as the version before.
   */
  public static UploadBuilder create(Action uploader, Item before, ItemVersion atGCTime) {
    return create(uploader, ItemVersion.of(before), atGCTime);
  }
}
