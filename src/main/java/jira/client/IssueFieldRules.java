/*
 * Maps a fetched issue's fields onto its local item through one ordered composite of per-field
 * rules. It then resets vote data when the vote count is zero. Preparing an event first binds
 * pending local issues to synced ones, and only then prepares every member rule. A second pass,
 * given a sync context, loads the issue's pages for vote, watcher and permission details and
 * writes those columns.
 */
package jira.client;

import java.util.ArrayList;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;

class IssueFieldRules implements IssueDataTransform {
  public static final IssueDataTransform INSTANCE = new IssueFieldRules();

  /**
   * Each lookup constant resolves the value of one field to an item of one type, matched by one
   * attribute. The pairing follows the arguments: this one resolves issue types from typeId, and
   * the next three resolve statuses, priorities and security levels.
   */
  public static final ValueLookup assigneeRule = ValueLookupRule.of(IssueField.typeId, IssueTypeKeys.TYPE, IssueTypeKeys.ID);
  public static final ValueLookup reporterRule = ValueLookupRule.of(IssueField.statusId, StatusKeys.TYPE, StatusKeys.ID);
  public static final ValueLookup resolutionRule = ValueLookupRule.of(IssueField.priorityId, PriorityKeys.TYPE, PriorityKeys.ID);
  public static final ValueLookup statusRule = ValueLookupRule.of(IssueField.securityId, SecurityKeys.TYPE, SecurityKeys.ID);
  /**
   * These two resolve user items by login from the assignee and reporter user fields.
   */
  public static final ValueLookup ownerRule = LowerCaseFieldWriter.create(IssueField.assigneeUser, UserKeys.TYPE, UserKeys.LOGIN);
  public static final ValueLookup authorRule = LowerCaseFieldWriter.create(IssueField.reporterUser, UserKeys.TYPE, UserKeys.LOGIN);
  public static final PriorityRule defaultRule = new PriorityRule();

  /**
   * ProjectRule must come first, because MultiValueRule reads the project reference from the
   * target and leaves versions and components unwritten if it is not set yet. Each OptionalRule
   * sets its reference before the NameFieldWriter that uses the same lookup.
   */
  private static final IssueDataTransform allRules = CompositeIssueRule.of(
    new ProjectRule(),

    new OptionalRule(IssueKeys.TYPE, assigneeRule),
    new NameFieldWriter(IssueField.type, assigneeRule, IssueTypeKeys.NAME, false),

    new OptionalRule(IssueKeys.STATUS, reporterRule),
    new NameFieldWriter(IssueField.status, reporterRule, StatusKeys.NAME, false),

    new OptionalRule(IssueKeys.PRIORITY, resolutionRule),
    new NameFieldWriter(IssueField.priority, resolutionRule, PriorityKeys.NAME, false),
    defaultRule,

    new OptionalRule(IssueKeys.SECURITY, statusRule),
    new NameFieldWriter(IssueField.security, statusRule, SecurityKeys.NAME, false),

    new OptionalRule(IssueKeys.ASSIGNEE, ownerRule),
    new NameFieldWriter(IssueField.assignee, ownerRule, UserKeys.DISPLAY_NAME, true),

    new OptionalRule(IssueKeys.REPORTER, authorRule),
    new NameFieldWriter(IssueField.reporter, authorRule, UserKeys.DISPLAY_NAME, true),

    new MultiValueRule(IssueField.versions, IssueKeys.VERSIONS, VersionKeys.TYPE, VersionKeys.NAME, VersionKeys.PROJECT),
    new MultiValueRule(IssueField.fixedVersions, IssueKeys.FIX_VERSIONS, VersionKeys.TYPE, VersionKeys.NAME, VersionKeys.PROJECT),
    new MultiValueRule(IssueField.components, IssueKeys.COMPONENTS, ComponentKeys.TYPE, ComponentKeys.NAME, ComponentKeys.PROJECT),

    new TrimmedAttributeCopyRule(IssueKeys.KEY, IssueField.key),
    new TrimmedAttributeCopyRule(IssueKeys.SUMMARY, IssueField.summary),
    new TrimmedAttributeCopyRule(IssueKeys.DESCRIPTION, IssueField.description),
    new TrimmedAttributeCopyRule(IssueKeys.ENVIRONMENT, IssueField.environment),
    new TrimmedAttributeCopyRule(IssueKeys.UPDATED_STRING, IssueField.updatedString),
    AttributeCopyRule.of(IssueKeys.CREATED, IssueField.created),
    AttributeCopyRule.of(IssueKeys.UPDATED, IssueField.updated),
    AttributeCopyRule.of(IssueKeys.RESOLVED, IssueField.resolved),
    new DateAttributeRule(IssueKeys.DUE, IssueField.due),
    AttributeCopyRule.of(IssueKeys.VOTES, IssueField.votes));

  public void transform(IssueData data, ItemRef target) {
    allRules.transform(data, target);

    // reset the vote flag and the voters when there are no votes
    if (data.getOrigin().getFields().contains(IssueField.votes)) {
      Integer votes = (Integer) data.getValue(IssueField.votes);
      if (votes != null && votes == 0) {
        target.setValue(IssueKeys.VOTED, (Object) null);
        target.setValue(IssueKeys.VOTERS, (Object) null);
      }
    }
  }

  public void prepare(ChangeEvent event) {
    // Pending local issues are bound to synced ones before any member rule prepares.
    ReleaseScheduleEntry.applyScheduleEntries(event);
    allRules.prepare(event);
  }

  public void transformWithContext(SyncHelper ctx, ItemRef target) {
    Integer issueId = target.getValue(IssueKeys.ID);
    // Items without a server id are skipped entirely.
    if (issueId == null)
      return;
    IssueData details;
    try {
      details = ctx.peekIssuePages(issueId);
    } catch (AuthException e) {
      Log.warn("cannot peek at issue pages and load watchers, votes, and edit/delete comments permissions "
        + "for the current user: [" + target.getValue(IssueKeys.KEY) + ']', e);
      return;
    }

    copyBooleanField(details, IssueField.voted, target, IssueKeys.VOTED);
    copyBooleanField(details, IssueField.watching, target, IssueKeys.WATCHING);
    copyField(details, IssueField.watchersCount, target, IssueKeys.WATCHERS_COUNT);
    copyField(details, IssueField.votes, target, IssueKeys.VOTES);
    copyListField(details, IssueField.watchers, target, IssueKeys.WATCHERS);
    copyListField(details, IssueField.voters, target, IssueKeys.VOTERS);

    // The six permission flags fold into one mask, and a zero mask is stored as null rather than
    // 0.
    int permissions = IssueKeys.permissionMask(details.getValue(IssueField.canVote),
      details.getValue(IssueField.canEditWatchers),
      details.getValue(IssueField.canEditOwnComments),
      details.getValue(IssueField.canEditAllComments),
      details.getValue(IssueField.canDeleteOwnComments),
      details.getValue(IssueField.canDeleteAllComments));
    target.setValue(IssueKeys.PERMISSIONS, permissions != 0 ? permissions : null);
  }

  private static void copyBooleanField(IssueData source, IssueField from, ItemRef target, ColumnKey to) {
    Boolean value = (Boolean) source.getValue(from);
    // just replace everything that is not "true" with empty value
    if (!Boolean.TRUE.equals(value))
      value = null;
    target.setValue(to, value);
  }

  private static void copyField(IssueData source, IssueField from, ItemRef target, ColumnKey to) {
    target.putValue(to, source.getValue(from));
  }

  private void copyListField(IssueData source, IssueField from, ItemRef target, ColumnKey to) {
    // A missing list counts as empty, so the column is then set to an empty list. Names for which
    // findUser returns null are left out.
    List<String> list = Util.NN((List<String>) source.getValue(from), Collections15.<String>emptyList());
    ArrayList<ItemRef> items = Collections15.arrayList();
    for (String name : list) {
      ItemRef user = UserKeys.findUser(target.getTransaction(), name);
      if (user != null)
        items.add(user);
    }
    target.setValue(to, items);
  }
}
