package jira.client;

import org.almworks.util.Util;

/**
 * The user name and password of a connection, or anonymous access. Equal when all three parts are
 * equal.
 */
public final class Credentials {
  private final boolean anonymous;
  private final String username;
  private final String password;

  public Credentials(boolean anonymous, String username, String password) {
    this.anonymous = anonymous;
    this.username = username;
    this.password = password;
  }

  public boolean isAnonymous() {
    return anonymous;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  /**
   * Not anonymous, yet without a user name.
   */
  public boolean isIncomplete() {
    return !anonymous && (username == null || username.length() == 0);
  }

  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (!(o instanceof Credentials))
      return false;
    Credentials that = (Credentials) o;
    return anonymous == that.anonymous && Util.equals(username, that.username) && Util.equals(password, that.password);
  }

  public int hashCode() {
    return (anonymous ? 1 : 0) + 31 * (username == null ? 0 : username.hashCode());
  }

  /**
   * The password is never shown.
   */
  public String toString() {
    return anonymous ? "anonymous" : "user " + username;
  }
}
