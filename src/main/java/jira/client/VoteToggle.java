/*
 * Upload action that sets or clears a vote or a watch on an issue. Six shared instances cover on,
 * off and no change for each, and each holds the three attributes of its attribute set. The first
 * of those attributes tells a watch instance from a vote instance. validate confirms once the
 * server field shows the requested value and then marks all three attributes; a no-change instance
 * always confirms.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class VoteToggle implements UploadAction {
  public static ChangeDetector updater = new VoteChangeDetector();

  public static void storeWatch(Boolean watch, ActionStateSink out) {
    // Null means no change and leaves the action disabled.
    out.setActionEnabled(watch != null ? watch ? WATCHING : NOT_WATCHING : NO_WATCH_CHANGE, watch != null);
  }

  /**
   * Every instance targets this one uploader.
   */
  public static UploadMethod type = new VoteToggleUploader(VoteToggle.class, true);
  private static final List TYPES = Collections.singletonList(type);

  final DBAttribute attribute1;
  private final DBAttribute attribute2;
  private final DBAttribute attribute3;

  @Override
  public List getTargets() {
    return TYPES;
  }

  /**
   * The order matters, since the first attribute decides isWatch and the field that validate
   * reads.
   */
  private static final AttributeSet VOTE_ATTRIBUTES = AttributeSet.of(IssueAttributes.VOTED, IssueAttributes.VOTE_MARK, IssueAttributes.VOTE_COUNT);

  public static final VoteToggle VOTED = new VoteToggle(true, VOTE_ATTRIBUTES);
  public static final VoteToggle UNVOTED = new VoteToggle(false, VOTE_ATTRIBUTES);
  public static final VoteToggle UNCHANGED = new VoteToggle(null, VOTE_ATTRIBUTES);

  private static final AttributeSet WATCH_ATTRIBUTES = AttributeSet.of(IssueAttributes.WATCHING, IssueAttributes.WATCHERS, IssueAttributes.WATCH_MARK);

  public static final VoteToggle WATCHING = new VoteToggle(true, WATCH_ATTRIBUTES);
  public static final VoteToggle NOT_WATCHING = new VoteToggle(false, WATCH_ATTRIBUTES);
  public static final VoteToggle NO_WATCH_CHANGE = new VoteToggle(null, WATCH_ATTRIBUTES);

  private final Boolean value;

  private VoteToggle(Boolean value, AttributeSet set) {
    this.value = value;
    this.attribute1 = set.first();
    this.attribute2 = set.second();
    this.attribute3 = set.third();
  }

  @Override
  public boolean validate(IssueData data, MutableIssueEnvironment env, UploadClock out) {
    // Example: WATCHING confirms only when the server's watching field equals true.
    if (value != null && !value.equals(data.getValue(getValueField()))) {
      return false;
    }
    out.add(attribute1);
    out.add(attribute2);
    out.add(attribute3);
    return true;
  }

  @Override
  public Collection getFieldIds() {
    return Collections.singleton(getValueField());
  }

  @Override
  public boolean isAvailable(IssueData data, MutableIssueEnvironment env) {
    return true;
  }

  @Override
  public void applyTo(IssueContext2 context, ItemRef flagTo) {
    // do nothing
  }

  @Override
  public String getName() {
    // A no-change instance has no name; the check logs the call and an empty string is returned.
    DebugLog.check(value != null, this);
    if (value == null) {
      return "";
    }
    return isWatch()
      ? (value ? "watch" : "stop watching")
      : (value ? "vote" : "remove vote");
  }

  @Override
  public String toString() {
    return "Toggle " + attribute1 + " " + (value != null ? value ? "on" : "off" : "(no change)");
  }

  final Boolean getValue() {
    return value;
  }

  final boolean isWatch() {
    return attribute1 == IssueAttributes.WATCHING;
  }

  private IssueField getValueField() {
    return isWatch() ? IssueField.watching : IssueField.voted;
  }
}
