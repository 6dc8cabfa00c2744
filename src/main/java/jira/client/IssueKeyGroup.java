/*
 * Base key group with shared name and id keys; register passes the name key to
 * FieldKeyUtil.trimValue.
 */
package jira.client;

public class IssueKeyGroup extends ConfigBase {
  public static final ConfigKey<String> nameKey = CommonFieldKeys.nameKey;
  public static final ConfigKey<String> idKey = CommonFieldKeys.idKey;

  public void register() {
    FieldKeyUtil.trimValue(this, nameKey);
  }
}
