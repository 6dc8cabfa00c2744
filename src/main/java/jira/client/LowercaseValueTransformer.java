/*
 * Value transformer that lowercases the string read from the issue before the base class uses it,
 * with null passing through as null. Instances come only from create, because the constructor is
 * private.
 */
package jira.client;

import org.almworks.util.Util;

class LowercaseValueTransformer extends ValueTransformer {
  private LowercaseValueTransformer(IssueField issueField, ItemProxy itemType, Attribute columnKey) {
    super(issueField, itemType, columnKey);
  }

  public static LowercaseValueTransformer create(IssueField issueField, ItemProxy itemType, Attribute columnKey)
  {
    return new LowercaseValueTransformer(issueField, itemType, columnKey);
  }

  @Override
  protected String readValue(IssueData issue) {
    String name = (String) super.readValue(issue);
    return name == null ? null : Util.lower(name);
  }
}
