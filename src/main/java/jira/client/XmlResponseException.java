package jira.client;

/**
 * A response that should be an XML document of a known kind is not.
 */
public class XmlResponseException extends AuthException {
  /**
   * Same as the three-argument form, with no cause.
   */
  public XmlResponseException(String url, String problem) {
    this(url, problem, null);
  }

  public XmlResponseException(String url, String problem, Throwable cause) {
    // The message reads "bad response from <url>: <problem>", and the problem text also goes into
    // the description shown to the user.
    super("bad response from " + url + ": " + problem, cause, "Unexpected Server Response",
      "JIRA server returned a response that could not be understood (" + problem + ")");
  }
}
