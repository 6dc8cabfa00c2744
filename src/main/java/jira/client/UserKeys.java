package jira.client;

import org.almworks.util.Util;

/**
 * Column keys of user items, bound to the same database attributes as UserSchema: users are keyed
 * by the trimmed, lower-cased login.
 */
public class UserKeys {
  public static final MasterAttribute TYPE = UserSchema.userType;
  public static final ColumnKey<String> LOGIN = ColumnKey.of(UserSchema.userIdAttribute);
  public static final ColumnKey<String> DISPLAY_NAME = ColumnKey.of(UserSchema.userNameAttribute);

  /**
   * The stored user with the login, or null (also for a null or blank login).
   */
  public static ItemRef findUser(Transaction trans, String login) {
    String id = Util.NN(login).trim();
    if (id.length() == 0)
      return null;
    // Lower-cased to match the stored key, so " Bob " and "bob" find the same user.
    return trans.find(TYPE, LOGIN, Util.lower(id));
  }
}
