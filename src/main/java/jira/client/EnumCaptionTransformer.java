package jira.client;

import org.almworks.util.TypedKey;

/**
 * Supports storing enum captions.
 */
class EnumCaptionTransformer implements IssueTransformer {
  private final IssueField key;
  private final EnumType enumType;
  private final Attribute field;
  private final boolean required;

  /**
   * @param key source key in the issue data
   * @param enumType enumerated type
   * @param field attribute of the enum item to store the caption in
   * @param required whether missing values are okay
   */
  EnumCaptionTransformer(IssueField key, EnumType enumType, Attribute field, boolean required) {
    this.key = key;
    this.enumType = enumType;
    this.field = field;
    this.required = required;
  }

  @Override
  public void prepare(ItemEvent event) {
  }

  @Override
  public void transformWithContext(SyncContext context, Item issueItem) {
  }

  @Override
  public void transform(IssueData issue, Item issueItem) {
    // The key must have been sent with this issue at all; an absent key leaves the enum item's
    // caption untouched, while a present key with a null value clears it.
    if (!issue.getOrigin().getFields().contains(key))
      return;
    String caption = (String) issue.getValue((TypedKey) key);

    if (!enumType.isPresent(issue)) {
      DebugLog.error(new Object[]{
        "Missing enum but has name", enumType, caption, key
      });
    } else {
      // The caption goes onto the shared enum item rather than the issue, so every issue
      // referencing that item sees the latest caption.
      Item enumItem = enumType.lookup(issue, issueItem.getTransaction());
      if (enumItem == null) {
        // A null item is expected only when there is no caption, or when the field is required.
        DebugLog.assertTrue(caption == null || required, new Object[]{
          "Has name for null", enumType, caption, key
        });
      } else
        enumItem.updateValue(field, caption);
    }
  }
}
