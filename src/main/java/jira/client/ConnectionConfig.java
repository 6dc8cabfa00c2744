package jira.client;

import org.almworks.util.TypedKey;

/**
 * Reads a connection's settings: server address, credentials and login options. The names are
 * those JiraProvider.createConnectionSettings writes.
 */
public class ConnectionConfig {
  public static final TypedKey<String> BASE_URL = TypedKey.create("baseURL", String.class);
  public static final TypedKey<Boolean> AUTHENTICATE = TypedKey.create("authenticate", Boolean.class);
  public static final TypedKey<String> PROVIDER_NAME = TypedKey.create("providerName", String.class);
  public static final TypedKey<String> USERNAME = TypedKey.create("username", String.class);
  public static final TypedKey<String> PASSWORD = TypedKey.create("password", String.class);
  public static final TypedKey<Boolean> AUTO_LOGIN = TypedKey.create("autoLogin", Boolean.class);

  private ConnectionConfig() {
  }

  public static String getUrl(ReadonlyConfiguration cfg) {
    return (String) cfg.getSetting(BASE_URL);
  }

  public static String getName(ReadonlyConfiguration cfg) {
    return (String) cfg.getSetting(PROVIDER_NAME);
  }

  /**
   * Whether the connection logs in with a name and password; anonymous when not set.
   */
  public static boolean isUseCredentials(ReadonlyConfiguration cfg) {
    return Boolean.TRUE.equals(cfg.getSetting(AUTHENTICATE));
  }

  public static String getUsername(ReadonlyConfiguration cfg) {
    return (String) cfg.getSetting(USERNAME);
  }

  public static String getPassword(ReadonlyConfiguration cfg) {
    return (String) cfg.getSetting(PASSWORD);
  }

  /**
   * Whether the client logs in without asking; on when not set.
   */
  public static boolean isAutoLogin(ReadonlyConfiguration cfg) {
    return !Boolean.FALSE.equals(cfg.getSetting(AUTO_LOGIN));
  }
}
