package jira.client;

import java.util.List;

/**
 * The navigator URLs that show a local query on the server, with a warning about how they differ.
 */
public class QueryUrlInfo {
  /**
   * Both stay null until their setters are called.
   */
  private List urls;
  private String warning;

  public List getUrls() {
    return urls;
  }

  public void setUrls(List urls) {
    this.urls = urls;
  }

  public String getWarning() {
    return warning;
  }

  public void setWarning(String warning) {
    this.warning = warning;
  }
}
