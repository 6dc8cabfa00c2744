package jira.client;

import java.text.DateFormat;

import org.almworks.util.TypedKey;

/**
 * Keys of the values that a connection's AuthContext holds.
 */
public class AttributeKeys {
  /**
   * The format of dates on the server's pages and forms.
   */
  public static final TypedKey<DateFormat> DATE_FORMAT = TypedKey.create("DATE_FORMAT");

  /**
   * Optional parts of the connector that createConnector puts in; none means no-op ones.
   */
  public static final TypedKey<StateListener> STATE_LISTENER = TypedKey.create("STATE_LISTENER");
  public static final TypedKey<LoginHandler> LOGIN_HANDLER = TypedKey.create("LOGIN_HANDLER");
  public static final TypedKey<ConnectorOption> CONNECTOR_OPTION = TypedKey.create("CONNECTOR_OPTION");

  /**
   * Whether the connector asks for compressed answers; the name it gives the server.
   */
  public static final TypedKey<Boolean> COMPRESS = TypedKey.create("COMPRESS");
  public static final TypedKey<String> CLIENT_NAME = TypedKey.create("CLIENT_NAME");

  /**
   * What AuthContext holds: the server address, the credentials, the custom fields version and
   * the store of facts learned about the server.
   */
  public static final TypedKey<String> SITE = TypedKey.create("SITE");
  /**
   * Credentials of the connection.
   */
  public static final TypedKey<Credentials> CREDENTIALS = TypedKey.create("CREDENTIALS");
  public static final TypedKey<String> CUSTOM_FIELDS_VERSION = TypedKey.create("CUSTOM_FIELDS_VERSION");
  /**
   * Store of what has been learned about the server.
   */
  public static final TypedKey<AttributeStore> STATE_STORAGE = TypedKey.create("STATE_STORAGE");

  /**
   * The request's connection, in a request's store (BaseRequest): put there as a supplier, created
   * on first use. The session code reads the same entry as the response holder and the facade puts
   * its session provider there.
   */
  public static final TypedKey<Object> CONNECTION = TypedKey.create("CONNECTION");
  /**
   * RESPONSE_HOLDER and SESSION_PROVIDER are the same key as CONNECTION, so a store holds only one
   * of the three; putting one replaces the others.
   */
  public static final TypedKey<Object> RESPONSE_HOLDER = CONNECTION;
  public static final TypedKey<Object> SESSION_PROVIDER = CONNECTION;
  /**
   * Marks a request in progress in a request's store.
   */
  public static final TypedKey<Object> ACTIVE_REQUEST = TypedKey.create("ACTIVE_REQUEST");

  /**
   * Facade settings and cached answers about the server.
   */
  public static final TypedKey<Boolean> TRUSTED = TypedKey.create("TRUSTED");
  public static final TypedKey<Metadata> METADATA = TypedKey.create("METADATA");
  public static final TypedKey<MetadataOptions> METADATA_OPTIONS = TypedKey.create("METADATA_OPTIONS");
  public static final TypedKey<NumberFormatSettings> NUMBER_FORMAT = TypedKey.create("NUMBER_FORMAT");
  public static final TypedKey<ServerInfoKeys> SERVER_INFO = TypedKey.create("SERVER_INFO");
  /**
   * Set when server info could not be fetched.
   */
  public static final TypedKey<Boolean> SERVER_INFO_FAILED = TypedKey.create("SERVER_INFO_FAILED");
  public static final TypedKey<Boolean> ENTERPRISE = TypedKey.create("ENTERPRISE");
  public static final TypedKey<JiraVersion> VERSION = TypedKey.create("VERSION");
  /**
   * Name of the session token cookie remembered in the connection's configuration.
   */
  public static final TypedKey<String> TOKEN_COOKIE_NAME = TypedKey.create("TOKEN_COOKIE_NAME");

  /**
   * The server address is stored as SITE; the session code reads it as BASE_URL and SERVER_URL.
   */
  public static final TypedKey<String> BASE_URL = SITE;
  public static final TypedKey<String> SERVER_URL = SITE;
  /**
   * Set when the server's version could not be learned, so it is not asked again.
   */
  public static final TypedKey<Boolean> VERSION_UNAVAILABLE = TypedKey.create("VERSION_UNAVAILABLE");
  /**
   * Asks the user for new credentials when a login fails.
   */
  public static final TypedKey<CaptchaHandler> CAPTCHA_HANDLER = TypedKey.create("CAPTCHA_HANDLER");

  private AttributeKeys() {
  }
}
