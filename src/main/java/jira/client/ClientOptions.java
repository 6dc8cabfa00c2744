package jira.client;

/**
 * What the client tells the server about itself and how it reads answers: client name (user
 * agent), default character encoding and gzip compression.
 */
public class ClientOptions {
  /**
   * Shared by every user. Change a copy() rather than this object, because the setters change
   * options in place.
   */
  public static final ClientOptions DEFAULT = new ClientOptions("Issue Tracker", "UTF-8", false);

  private String clientName;
  private String encoding;
  private boolean compression;

  public ClientOptions(String clientName, String encoding, boolean compression) {
    this.clientName = clientName;
    this.encoding = encoding;
    this.compression = compression;
  }

  public ClientOptions copy() {
    return new ClientOptions(clientName, encoding, compression);
  }

  public String getClientName() {
    return clientName;
  }

  public String getEncoding() {
    return encoding;
  }

  public boolean isCompression() {
    return compression;
  }

  /**
   * The setters are package-private, so only connector code can change options.
   */
  void setClientName(String clientName) {
    this.clientName = clientName;
  }

  void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  void setCompression(boolean compression) {
    this.compression = compression;
  }
}
