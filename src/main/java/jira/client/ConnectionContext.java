package jira.client;

/**
 * The connection that a sync session works for.
 */
public class ConnectionContext {
  private final JiraConnection connection;

  public ConnectionContext(JiraConnection connection) {
    this.connection = connection;
  }

  public JiraConnection getConnection() {
    return connection;
  }

  /** On the connection item: the connection's id text. */
  public static final Attribute CONNECTION_ID = new Attribute("connection.id");
  /** On the connection item: the server's time zone id. */
  public static final Attribute TIME_ZONE = new Attribute("connection.timeZone");
  /** On the connection item: the server's date format. */
  public static final Attribute DATE_FORMAT = new Attribute("connection.dateFormat");

  /**
   * The connection item that the transaction writes for.
   */
  public static Item getConnectionItem(Transaction tr) {
    return tr.item(tr.getConnectionItem());
  }

  public static String getConnectionId(Transaction tr) {
    Object id = getConnectionItem(tr).getValue(CONNECTION_ID);
    return id == null ? String.valueOf(tr.getConnectionItem()) : String.valueOf(id);
  }

  public static void setServerInfo(Transaction tr, String timeZone, Object dateFormat) {
    Item connection = getConnectionItem(tr);
    connection.setValue(TIME_ZONE, timeZone);
    connection.setValue(DATE_FORMAT, dateFormat);
  }

  /**
   * The server's date format held in the server info record, or null.
   */
  public static Object readFormat(ConfigBase serverInfo) {
    return serverInfo == null ? null : serverInfo.get(AttributeKeys.DATE_FORMAT);
  }

  private JiraConnection connector;
  private Transaction transaction;

  /**
   * The connection the running sync downloads through.
   */
  public void setConnector(JiraConnection connector) {
    this.connector = connector;
  }

  public JiraConnection getConnector() {
    return connector != null ? connector : connection;
  }

  public com.almworks.items.api.Database getDatabase() {
    return getConnector().getDatabase();
  }

  /**
   * Starts the transaction the next batch of issues is written in.
   */
  public synchronized void prepareIssues(java.util.Collection<IssueData> issues) {
    transaction = new Transaction(getDatabase(), getConnector().getConnectionItem());
  }

  public synchronized Transaction getTransaction() {
    return transaction;
  }

  private final EnumTypes enumTypes = new EnumTypes();

  /**
   * The enumerations (statuses, resolutions...) of this connection.
   */
  public EnumTypes getEnumTypes() {
    return enumTypes;
  }
}
