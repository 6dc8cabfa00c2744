package jira.client;

public enum LicenseStatus {
  /** License request returned HTTP 404. */
  HTTP_404,

  /** License request returned HTTP 500. */
  HTTP_500,

  /** License request returned something that does not contain valid license information. */
  BROKEN_MESSAGE,

  JC_ERROR_CANNOT_CHECK,

  NO_LICENSE_STORAGE,

  NO_LICENSE,

  VALID,

  EXPIRED,

  TYPE_MISMATCH,

  USER_MISMATCH,

  VERSION_MISMATCH,

  UNKNOWN_ERROR;

  /**
   * Returns a new array on each call; changing it does not affect values().
   */
  public static LicenseStatus[] copyValues() {
    return values().clone();
  }

  /**
   * Throws IllegalArgumentException for an unknown name and NullPointerException for null.
   */
  public static LicenseStatus parse(String str) {
    return Enum.valueOf(LicenseStatus.class, str);
  }

}
