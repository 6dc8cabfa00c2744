package jira.client;

import java.util.List;

import com.almworks.items.api.DBAttribute;

/**
 * How one kind of JIRA custom field is stored, loaded, queried and compared locally.
 */
public interface FieldBinding {
  /**
   * Stores the field's values (FieldValue) received from the server on the value item.
   */
  void loadValues(List values, IssueItem configurationItem, IssueItem valueItem);

  /**
   * Binds the field entity to the database attribute that holds its values.
   */
  void saveValue(ItemEntity entity);

  /**
   * The search constraint handler for the field (first) or null.
   */
  DateRange readValue(Item entity);

  /**
   * Each method receives the field's items from the caller and keeps no state between calls.
   */
  boolean isShadowable();

  DataLoader createLoader(Item valueEntity);

  QueryDescriptor buildQuery(Item configurationItem, String name, String owner, DBAttribute<?> attribute, ItemGroup group,
    String prefix, ViewGroup viewGroup);

  /**
   * Differences between the old and new value items are reported to the sink under the given
   * change id and attribute.
   */
  void compareChanges(Item oldValue, Item newValue, long changeId, DBAttribute<?> attribute, ActionStateSink actionStateSink);
}
