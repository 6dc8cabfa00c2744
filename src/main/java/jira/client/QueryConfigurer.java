package jira.client;

import com.almworks.items.api.DBItemType;

/**
 * The part of a linked custom field that knows its enum items: which master (enum type) a field
 * uses, how a server value becomes an enum item, and how the field's query is set up.
 */
interface QueryConfigurer {
  /**
   * The enum type the field uses, read from its configuration item.
   */
  MasterAttribute getMaster(IssueItem configurationItem);

  MasterAttribute createMaster(String name, String owner);

  /**
   * The stored value (the enum item) for the server value.
   */
  Object convertValue(IssueItem valueItem, MasterAttribute master, FieldValue value);

  void configure(EnumQueryDescriptor query, DBItemType itemType);
}
