package jira.client;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Server name and version pair, compared by parsing a leading "major.minor.patch" prefix.
 */
public class JiraVersion {
  /**
   * Only the leading digits count: "v4.2.1-beta" yields 4, 2, 1; anything after is ignored.
   */
  private static final Pattern VERSION_PATTERN
    = Pattern.compile("^v?([0-9]+)(?:\\.([0-9]+))?(?:\\.([0-9]+))?");

  private String serverName;

  private String version;

  private JiraVersion(String serverName, String version) {
    this.serverName = serverName;
    this.version = version;
  }

  public String getServerName() {
    return serverName;
  }

  public String getVersion() {
    return version;
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    if(serverName != null) {
      builder.append(serverName);
    }
    if(version != null) {
      if(serverName != null) {
        builder.append(' ');
      }
      builder.append(version);
    }
    return builder.toString();
  }

  public static JiraVersion fromServerInfo(ServerInfo si) {
    // Only SERVER_INFO replies carry version data; any other type gives null.
    if(si.getType() != ServerInfoType.SERVER_INFO) {
      return null;
    }
    List<ConfigBase> props = si.getProperties();
    if(props != null && !props.isEmpty()) {
      // Only the first property set is read; later ones are ignored.
      return fromProperties(props.get(0));
    } else {
      return null;
    }
  }

  public static JiraVersion fromProperties(ConfigBase props) {
    String version = props.get(ServerInfoKeys.serverVersion);
    String serverName = props.get(ServerInfoKeys.edition);
    // Returns null rather than an empty object when neither value is known.
    if(version == null && serverName == null) {
      return null;
    } else {
      return create(version, serverName);
    }
  }

  public static JiraVersion create(String version, String serverName) {
    return new JiraVersion(serverName, version);
  }

  /**
   *
   * @param productName "jira"
   * @param unknown the default return value if the version is unknown
   * @return true if productName matches, false if it doesn't
   */
  public boolean matchesProduct(String productName, boolean unknown) {
    if(serverName == null) {
      return unknown;
    }
    // Prefix match on a word boundary: "jira 4" and "jira" match, but "jiraextra" does not.
    if(!serverName.startsWith(productName)) {
      return false;
    }
    int length = productName.length();
    if(serverName.length() <= length) {
      return true;
    }
    return !Character.isLetterOrDigit(serverName.charAt(length));
  }

  /**
   *
   * @param testVersion "4.0"
   * @param unknown the default return value if the version is unknown
   * @return true if this version is at least testVersion; false if version is < testVersion
   */
  public boolean isAtLeast(String testVersion, boolean unknown) {
    if(version == null) {
      return unknown;
    }
    // Parses the version field; when it has no leading digits the result is unknown.
    int thisPoints = parseVersionCode(this.version);
    int testPoints = parseVersionCode(testVersion);
    if(thisPoints < 0 || testPoints < 0) {
      return unknown;
    }
    return thisPoints >= testPoints;
  }

  private int parseVersionCode(String testVersion) {
    int[] parts = parseVersionParts(testVersion);
    if(parts == null) {
      return -1;
    }
    // Packs parts into one comparable number, e.g. 4.2.1 gives 40201; parts of 100 or more spill
    // into the next place.
    return parts[0] * 10000 + parts[1] * 100 + parts[2];
  }

  public static int[] parseVersionParts(String testVersion) {
    Matcher m = VERSION_PATTERN.matcher(testVersion);
    if(!m.find()) {
      return null;
    }
    // Missing minor or patch parts count as zero, so "4" equals "4.0.0".
    int[] points = {0, 0, 0};
    for(int i = 0; i < 3; i++) {
      String s = m.group(i + 1);
      if(s != null && !s.isEmpty()) {
        points[i] = Integer.parseInt(s);
      }
    }
    return points;
  }
}
