/*
 * Holds one issue's field values keyed by IssueField, plus an origin telling which request
 * produced them and so which fields are present. The origin is kept both as a cached enum and as
 * its integer code under IssueField.origin, and initOrigin keeps the two in step. The add methods
 * append value objects to list fields, and copyFrom overlays another instance while merging the
 * two origins.
 */
package jira.client;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class IssueData extends ConfigBase {
  /**
   * Transient, so after deserialization it is rebuilt from the stored code by getOrigin.
   */
  private transient IssueOrigin origin;

  /**
   * Creates new issue with given origin.
   * @param origin type of this issue data origin; see {@link IssueOrigin}.
   */
  public IssueData(IssueOrigin origin) {
    initOrigin(origin);
  }

  /**
   * Creates new instance with the values of the given one and the given origin.
   * @param copyFrom values to copy
   * @param origin origin of the new instance.
   */
  public IssueData(ConfigBase copyFrom, IssueOrigin origin) {
    // Values are copied before initOrigin so the new origin's code replaces any copied one.
    copyValues(copyFrom);
    initOrigin(origin);
  }

  private void initOrigin(IssueOrigin newOrigin) {
    setValue(IssueField.origin, newOrigin.getCode());
    origin = newOrigin;
  }

  public Object getValue(IssueField key) {
    return super.get(key);
  }

  public void setValue(IssueField key, Object value) {
    super.set(key, value);
  }

  public void addComment(Integer commentId, String author, Date created, String securityLevel, String roleLevel, String groupLevel, String body, String updateAuthor, Date updateTime, int index) {
    getList(IssueField.comments).add(new Comment(Util.NN(commentId, -1), author, created, securityLevel, roleLevel, groupLevel, body, updateAuthor, updateTime, index));
  }

  public void addCustomFieldValue(String id, String name, String value, List values) {
    getList(IssueField.customFieldValues).add(new CustomFieldValue(id, name, value, values));
  }

  public void addLink(int id, String typeOfLink, LinkDirection direction, String linkedIssueKey, Integer linkedIssueId, String linkedIssueUrl) {
    // linkedIssueId is unboxed, so it must not be null.
    getList(IssueField.links).add(new ServerLink(id, typeOfLink, direction, linkedIssueKey, linkedIssueId.intValue(), linkedIssueUrl));
  }

  public void addSubtask(String key, int subtaskIssueId) {
    getList(IssueField.subtasks).add(new Subtask(key, subtaskIssueId));
  }

  public void copyFrom(IssueData donor) {
    Set keys = donor.getKeys();
    for(Iterator ii = keys.iterator(); ii.hasNext();) {
      TypedKey key = (TypedKey) ii.next();
      // The origin entry is merged rather than overwritten; every other key takes the donor's
      // value.
      if(key == IssueField.origin) {
        IssueOrigin thisOrigin = getOrigin();
        IssueOrigin donorOrigin = donor.getOrigin();
        initOrigin(thisOrigin.merge(donorOrigin));
      } else {
        Object value = donor.getValue(key);
        setValue(key, value);
      }
    }
  }

  public void addAttachment(int id, String baseUrl, String attachmentUrl, String fileName, String size, String authorName, String dateString, Locale locale) {
    getList(IssueField.attachments).add(new Attachment(id, baseUrl, attachmentUrl, fileName, size, authorName, dateString, locale));
  }

  /**
   * True when the origin's field set names the field, whether or not a value is stored for it.
   */
  public boolean hasValue(IssueField field) {
    return getOrigin().getFields().contains(field);
  }

  public IssueOrigin getOrigin() {
    if(origin != null)
      return origin;
    // Without a stored code the check reports it, and code 0 then gives EMPTY.
    Integer code = (Integer) getValue(IssueField.origin);
    DebugLog.check(code != null, "No origin", this);
    origin = IssueOrigin.fromCode(Util.NN(code, 0));
    return origin;
  }

  /**
   * The list the field holds; empty when it holds none.
   */
  public List getValues(IssueField key) {
    List values = (List) getValue(key);
    return values == null ? java.util.Collections.emptyList() : values;
  }
}
