package jira.client;

/**
 * Database schema of a user: its item type and attributes.
 */
public class User {
  public static final ItemProxy DB_TYPE = new ItemProxy("jira:types.user");
  public static final Attribute KEY = new Attribute("jira:user.id");
  public static final Attribute NAME = new Attribute("jira:user.name");

  /**
   * The stored user with the key, or null; users are not created here.
   */
  public static Item findByKey(Transaction tr, String key) {
    if (key == null)
      return null;
    // Looks up only: a user that is not stored gives null, and no new item is made.
    return tr.find(DB_TYPE, KEY, key);
  }
}
