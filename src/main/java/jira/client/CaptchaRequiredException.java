/*
 * Login-required exception carrying an extra detail string, given alongside a wrapped cause, or a
 * captcha URL in the second constructor.
 */
package jira.client;

public class CaptchaRequiredException extends LoginRequiredException {
  private final String details;

  public CaptchaRequiredException(Throwable cause, String details) {
    // The cause must be non-null, because its message is read here.
    super(cause, cause.getMessage());
    this.details = details;
  }

  public CaptchaRequiredException(String captchaUrl) {
    this.details = captchaUrl;
  }

  public String getDetails() {
    return details;
  }
}
