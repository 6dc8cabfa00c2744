package jira.client;

/**
 * An item written through an IssueWriter; schema attributes are bound to the database in the
 * "jira" namespace.
 */
public class IssueItem extends Item {
  /**
   * getWriter and getContext both return this field, so they always give the same IssueWriter.
   */
  private final IssueWriter writer;

  public IssueItem(IssueWriter writer, long id) {
    super(writer, id);
    this.writer = writer;
  }

  public IssueWriter getWriter() {
    return writer;
  }

  /**
   * The item the link attribute refers to, or null.
   */
  public IssueItem getLink(LinkAttribute attribute) {
    Object value = getValue(JiraDbAccess.attributeOf(attribute));
    // Only a positive Long counts as a link. A missing value, zero, a negative number or a value
    // of another type gives null.
    return value instanceof Long && (Long) value > 0 ? new IssueItem(writer, (Long) value) : null;
  }

  /**
   * The value of the schema attribute, read from its database attribute.
   */
  @SuppressWarnings("unchecked")
  public <T> T getValue(LinkAttribute<T> attribute) {
    // The cast is unchecked, so a stored value of the wrong type fails only where the caller uses
    // it as T.
    return (T) getValue(JiraDbAccess.attributeOf(attribute));
  }

  /**
   * The transaction the item is written in.
   */
  public IssueWriter getContext() {
    return writer;
  }

  public void set(LinkAttribute attribute, Object value) {
    setValue(attribute, value);
  }

  public void put(com.almworks.items.api.DBAttribute attribute, Object value) {
    setValue(attribute, value);
  }
}
