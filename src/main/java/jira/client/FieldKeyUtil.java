/*
 * Static helpers shared across the client: dispatching search criteria to a visitor, normalizing a
 * typed server URL, and trimming config values. It also writes and reads property maps in a
 * compact tagged binary form, rewrites durations into canonical w/d/h/m text, and builds a
 * configured JiraConnection from an auth context. readProperties depends on verifyKeyClasses
 * having loaded every key class before names are resolved.
 */
package jira.client;

import java.io.DataInput;
import java.io.DataOutput;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.almworks.util.Collections15;
import org.almworks.util.Failure;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

public class FieldKeyUtil {
  public static final long UPDATE_TOLERANCE_MS =
    Settings.getBoundedInt("jira.update.tolerance", 1500, Integer.MAX_VALUE, 2000);

  public static final boolean DEBUG_UPDATE_TIME =
    Settings.getBoolean("jira.debug.update.time", true);

  public static final String CUSTOM_FIELD_PREFIX = "customfield_";

  public static final String LABELS_FIELD = "labels";

  /**
   * Index positions into the units array of normalizeDuration; their order matches the alias rows
   * passed to buildUnitAliases for UNIT_ALIASES.
   */
  static final int UNIT_MINUTES = 0;
  static final int UNIT_HOURS = 1;
  static final int UNIT_DAYS = 2;
  static final int UNIT_WEEKS = 3;
  static final int UNIT_YEARS = 4;
  static final int UNIT_SPARE = 5;

  /**
   * Maps each lower-cased alias to its row index, e.g. "hrs" to 1 (UNIT_HOURS) and "weeks" to 3
   * (UNIT_WEEKS).
   */
  public static final Map UNIT_ALIASES = buildUnitAliases(new String[][] {
    { "min", "mins", "minute", "minutes" },
    { "hour", "hr", "hours", "hrs" },
    { "day", "days" },
    { "week", "weeks" },
    { "year", "years"}
  });

  /**
   * Read and written only inside the synchronized verifyKeyClasses, and set before the scan, so
   * the scan runs at most once.
   */
  private static boolean keyClassesLoaded;

  /**
   * Sends the criterion to the visitor overload for its concrete type, testing types in this fixed
   * order, so an object matching several branches goes to the first one. Null gives null, and an
   * unlisted type throws Failure with the class name.
   */
  public static Object evaluate(SearchCriterion criterion, Object o, SearchQueryVisitor visitor) {
    if(criterion == null) {
      return null;
    } else if(criterion instanceof DateFilter) {
      return visitor.visit((DateFilter)criterion, o);
    } else if(criterion instanceof ResolutionFilter) {
      return visitor.visit((ResolutionFilter)criterion, o);
    } else if(criterion instanceof IdListFilter) {
      return visitor.visit((IdListFilter)criterion, o);
    } else if(criterion instanceof PreciseQuery) {
      return visitor.visit((PreciseQuery)criterion, o);
    } else if(criterion instanceof TextSearch) {
      return visitor.visit((TextSearch)criterion, o);
    } else if(criterion instanceof UserFilter) {
      return visitor.visit((UserFilter)criterion, o);
    } else if(criterion instanceof VersionFilter) {
      return visitor.visit((VersionFilter)criterion, o);
    } else if(criterion instanceof ParamList) {
      return visitor.visit((ParamList)criterion, o);
    } else {
      throw new Failure(criterion.getClass().getName());
    }
  }


  /**
   * Takes a user-typed URL of the server and normalizes it.
   *
   * @param serverUrlString user-typed URL
   * @throws java.net.MalformedURLException if the URL is invalid
   * @return normalized URL string
   */
  @SneakyThrows
  public static String normalizeServerUrl(String serverUrlString) throws MalformedURLException {
    if(serverUrlString == null)
      throw new MalformedURLException("null");
    String trimmedString = serverUrlString.trim();
    if(trimmedString.length() == 0)
      throw new MalformedURLException("empty");

    URL url;
    try {
      url = new URL(trimmedString);
    } catch(MalformedURLException e) {
      int i = trimmedString.indexOf("://");
      if (i < 0) {
        trimmedString = "http://" + trimmedString;
        url = new URL(trimmedString);
      } else
        throw e;
    }

    String host = url.getHost();
    if(host == null || host.length() == 0)
      throw new MalformedURLException("no host");

    String protocol = url.getProtocol();
    if(!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol))
      throw new MalformedURLException("unsupported protocol " + protocol);

    // Only the path is kept, so any query or fragment is dropped. Everything from the last /browse
    // is cut, then everything from the last /secure, so a path such as /jira/browse/X-1 becomes
    // /jira.
    String file = url.getPath();

    int index = file.lastIndexOf("/browse");
    if (index != -1) {
      file = file.substring(0, index);
    }

    index = file.lastIndexOf("/secure");
    if (index != -1) {
      file = file.substring(0, index);
    }
    // Rebuilding from protocol, host, port and the cut path keeps an explicit port. Trailing
    // slashes are then stripped, so a path of "/" leaves no slash at the end.
    String s = new URL(url.getProtocol(), url.getHost(), url.getPort(), file).toExternalForm();
    while (s.endsWith("/")) {
      s = s.substring(0, s.length() - 1);
    }
    return s;
  }

  /**
   * String.trim returns the same instance when there is no leading or trailing whitespace, so the
   * reference check replaces the value only when trimming changed it.
   */
  public static void trimValue(ConfigBase o, ConfigKey<String> k) {
    String v = o.get(k);
    if(v != null) {
      String trimmed = v.trim();
      if(trimmed != v) {
        o.remove(k);
        o.put(k, trimmed);
      }
    }
  }

  /**
   * Writes a key count, then for each key its name, a type tag and the value: 0 null, 1 String, 2
   * Integer, 5 Long, 3 Date as epoch millis, and 4 a collection with its size and tagged elements
   * (tags 1, 2 or 5). Tags must stay in step with readProperties. A null map is written as count
   * 0, which reads back as null, the same as an empty map.
   */
  static void writeProperties(DataOutput out, ConfigBase props) {
    if(props == null) {
      CompactNumbers.writeInt(out, 0);
      return;
    }
    Set<TypedKey> s = props.keySet();
    CompactNumbers.writeInt(out, s.size());
    for(TypedKey k : s) {
      CompactStrings.writeString(out, k.getName());
      Object v = props.get(k);
      if(v == null) {
        CompactNumbers.writeInt(out, 0);
      } else if(v instanceof String) {
        CompactNumbers.writeInt(out, 1);
        CompactStrings.writeString(out, (String)v);
      } else if(v instanceof Integer) {
        CompactNumbers.writeInt(out, 2);
        CompactNumbers.writeInt(out, (Integer)v);
      } else if(v instanceof Long) {
        CompactNumbers.writeInt(out, 5);
        CompactNumbers.writeLong(out, (Long)v);
      } else if(v instanceof Date) {
        CompactNumbers.writeInt(out, 3);
        CompactNumbers.writeLong(out, ((Date)v).getTime());
      } else if(v instanceof Collection) {
        CompactNumbers.writeInt(out, 4);
        Collection c = (Collection)v;
        CompactNumbers.writeInt(out, c.size());
        for(Object i : c) {
          if(i instanceof Integer) {
            CompactNumbers.writeInt(out, 2);
            CompactNumbers.writeInt(out, (Integer)i);
          } else if(i instanceof Long) {
            CompactNumbers.writeInt(out, 5);
            CompactNumbers.writeLong(out, (Long)i);
          } else if(i instanceof String) {
            CompactNumbers.writeInt(out, 1);
            CompactStrings.writeString(out, (String)i);
          } else {
            assert false : k + " " + (i == null ? "null" : String.valueOf(i.getClass()));
          }
        }
      } else {
        assert false : k + " " + String.valueOf(v.getClass());
      }
    }
  }

  static ConfigBase readProperties(DataInput in) {
    // Loads every key class first, so their static key fields are initialized before names are
    // looked up through ConfigKey.find.
    verifyKeyClasses();
    int n = CompactNumbers.readInt(in);
    if(n <= 0)
      return null;
    ConfigBase props = new ConfigBase();
    for(int i = 0; i < n; i++) {
      String name = CompactStrings.readString(in);
      ConfigKey k = ConfigKey.find(name);
      // An unknown key name, an unknown tag or a value that is not an instance of the key's value
      // class each throw CorruptedDataException, and the rest of the stream is not read.
      if(k == null) {
        Log.warn("cannot find key " + name);
        throw new CorruptedDataException("cannot find key " + name);
      }
      if(!(k instanceof ConfigKey)) {
        Log.warn("invalid key " + k);
        throw new CorruptedDataException("invalid key " + k);
      }
      int t = CompactNumbers.readInt(in);
      Object v;
      if(t == 0) {
        v = null;
      } else if(t == 1) {
        v = CompactStrings.readString(in);
      } else if(t == 2) {
        v = CompactNumbers.readInt(in);
      } else if(t == 5) {
        v = CompactNumbers.readLong(in);
      } else if(t == 3) {
        v = new Date(CompactNumbers.readLong(in));
      } else if(t == 4) {
        int m = CompactNumbers.readInt(in);
        List c = Collections15.arrayList();
        for(int j = 0; j < m; j++) {
          int tt = CompactNumbers.readInt(in);
          Object vv;
          if(tt == 2) {
            vv = CompactNumbers.readInt(in);
          } else if(tt == 5) {
            vv = CompactNumbers.readLong(in);
          } else if(tt == 1) {
            vv = CompactStrings.readString(in);
          } else {
            assert false : tt + " " + name;
            throw new CorruptedDataException();
          }
          c.add(vv);
        }
        v = c;
      } else {
        assert false : t + " " + name;
        throw new CorruptedDataException();
      }
      // A null value class skips this check; for example, a key whose value class is Date that
      // arrives with tag 1 (String) fails here.
      Class vc = k.getValueClass();
      if(v != null && vc != null && !vc.isInstance(v)) {
        String s = k + " " + v + " " + v.getClass();
        assert false : s;
        throw new CorruptedDataException(s);
      }
      props.set(k, v);
    }
    return props;
  }

  /**
   * Forces initialization of each listed key class by reading its public static fields
   * reflectively. The summed hash codes are used only in the debug log line, and a field whose
   * read throws is skipped. A key class left off this list is not loaded here.
   */
  private static synchronized void verifyKeyClasses() {
    if(keyClassesLoaded)
      return;
    keyClassesLoaded = true;
    int sum = 0;
    for(Class c : new Class[] {
      IssueField.class, CommentProperties.class, VisibilityKeys.class,
      ProjectOptionKeys.class, ProjectContextKeys.class, CustomFieldKeys.class,
      CustomFieldTypes.class, FieldType.class, FieldKeys.class, FilterKeys.class,
      IssueFieldKeys.class, SubtaskKeys.class, IssueKeyGroup.class,
      DerivedIssueKeys.class, MiscKeys.class, ColorKeys.class,
      ProjectKeys.class, SupplementaryKeys.class, SchemeKeys.class, RoleKeys.class,
      ServerInfoKeys.class, ExtraServerKeys.class, ServerTimeKeys.class,
      VersionKeys.class, WorklogKeys.class
    }) {
      sum += c.hashCode();
      Field[] fields = c.getDeclaredFields();
      for(Field f : fields) {
        // A field must have both PUBLIC and STATIC, because get(null) works only on static fields.
        if((f.getModifiers() & (Modifier.PUBLIC | Modifier.STATIC)) != (Modifier.PUBLIC | Modifier.STATIC))
          continue;
        try {
          Object o = f.get(null);
          sum += (o == null ? 0 : o.hashCode());
        } catch(Exception e) {
          // ignore
        }
      }
    }
    Log.debug("loaded key classes (" + sum + ")");
  }

  /**
   * The unit index is the row position. An alias repeated in a later row overwrites the earlier
   * mapping, because the later put replaces it.
   */
  public static Map buildUnitAliases(String[][] alias) {
    Map result = Collections15.hashMap();
    for(int unit = 0; unit < alias.length; unit++) {
      String[] aliases = alias[unit];
      for(String s : aliases) {
        result.put(Util.lower(s), unit);
      }
    }
    return result;
  }

  /**
   * Accepts only strict number-then-unit pairs, split on whitespace, commas or semicolons, and
   * rebuilds them as weeks, days, hours and minutes, with each year counted as 52 weeks. For
   * example, "1 year, 2 days 3 hrs" gives "52w 2d 3h". Malformed input is logged and returned
   * trimmed but otherwise unchanged; null stays null and blank gives "".
   */
  public static String normalizeDuration(String duration) {
    if(duration == null)
      return null;
    duration = duration.trim();
    if(duration.length() == 0)
      return "";
    String[] pp = duration.split("[\\s,;]+");
    int[] units = { 0, 0, 0, 0, 0 }; // m, h, d, w, y
    int quantity = 0;
    int unit = -1;
    for(String part : pp) {
      Integer u = (Integer)UNIT_ALIASES.get(Util.lower(part));
      if(u == null) {
        try {
          int k = Integer.valueOf(part);
          // A number is taken only if it is positive and no quantity is pending, so "2 3 h", "0 h"
          // and "-1 h" are all rejected.
          if(k > 0 && quantity <= 0) {
            // valid quantity
            quantity = k;
            unit = -1;
            continue;
          }
        } catch(NumberFormatException e) {
          // ignore
        }
        Log.warn("cannot parse duration [" + duration + "]");
        return duration;
      } else {
        // A unit is taken only straight after a quantity, so "h 2" and "2 h h" fail. Repeated
        // units add up, so "1 h 2 hours" gives "3h".
        if(unit < 0 && quantity > 0) {
          unit = u;
          units[unit] += quantity;
          quantity = 0;
        } else {
          Log.warn("cannot parse duration [" + duration + "]");
          return duration;
        }
      }
    }
    // A trailing number with no unit, as in "2 h 5", is rejected.
    if(quantity > 0) {
      Log.warn("cannot parse duration [" + duration + "]");
      return duration;
    }
    StringBuilder result = new StringBuilder();
    // Order is fixed from largest to smallest unit, whatever the input order, so "3 hrs 1 week"
    // gives "1w 3h".
    appendDurationPart(result, units[UNIT_YEARS] * 52 + units[UNIT_WEEKS], 'w');
    appendDurationPart(result, units[UNIT_DAYS], 'd');
    appendDurationPart(result, units[UNIT_HOURS], 'h');
    appendDurationPart(result, units[UNIT_MINUTES], 'm');
    return result.toString();
  }

  /**
   * Skips zero or negative counts and puts a single space between parts, so an empty builder never
   * gets a leading space.
   */
  public static void appendDurationPart(StringBuilder result, long units, char sign) {
    if(units <= 0)
      return;
    if(result.length() > 0)
      result.append(' ');
    result.append(units).append(sign);
  }

  /**
   * True for keys starting with customfield_ or equal to labels; null gives false.
   */
  public static boolean isFieldKey(String key) {
    if(key == null)
      return false;
    return key.startsWith(CUSTOM_FIELD_PREFIX) || LABELS_FIELD.equals(key);
  }

  /**
   * Integer division drops leftover seconds: 5430 seconds gives "90m", and 59 seconds gives "0m".
   * Null or non-positive input gives "".
   */
  public static String formatEstimate(Integer originalEstimateSeconds) {
    if(originalEstimateSeconds == null || originalEstimateSeconds <= 0)
      return "";
    int minutes = originalEstimateSeconds / 60;
    return minutes + "m";
  }

  /**
   * Builds a connection from the auth context, using the NONE state listener and NONE login
   * handler when those attributes are absent. It attaches the connection to the lifespan and
   * component context, then applies the optional connector option, the encoding, compression and
   * client name. The encoding comes from the global settings and falls back to UTF-8 when null or
   * empty. Compression is set only when the attribute is true, so false and null leave the
   * connection's own setting.
   */
  public static JiraConnection createConnector(AuthContext auth, Lifespan life, ComponentContext s) {
    StateListener stateListener = auth.get(AttributeKeys.STATE_LISTENER);
    if(stateListener == null)
      stateListener = StateListener.NONE;
    LoginHandler login = auth.get(AttributeKeys.LOGIN_HANDLER);
    if(login == null)
      login = LoginHandler.NONE;
    JiraConnection connector = new JiraConnection(stateListener, login);
    connector.setAttributeStore(auth.getStateStorage());
    connector.attach(life, s);
    ConnectorOption comment = auth.get(AttributeKeys.CONNECTOR_OPTION);
    if(comment != null)
      connector.setOption(comment);
    String enc = Settings.getString(SettingNames.ENCODING);
    if(enc == null || enc.length() == 0)
      enc = "UTF-8";
    connector.setEncoding(enc);
    Boolean compress = auth.get(AttributeKeys.COMPRESS);
    if(compress != null && compress)
      connector.setCompression(compress);
    connector.setClientName(auth.get(AttributeKeys.CLIENT_NAME));
    return connector;
  }

  public static FieldKeyRef createDateConverter(AuthContext auth) {
    return new DateConverter(auth);
  }

  /**
   * Unlike DateConverter, a missing format throws JiraUploadException in GENERIC_UPDATE instead of
   * returning null, while a formatting error still logs a warning and returns null. thisKey must
   * be non-null, since its value class is read first for the DebugLog check.
   */
  public static String formatDate(Date value, DateFormat format, TypedKey thisKey) {
    DebugLog.check(thisKey.getValueClass() == Date.class);
    if(format == null) {
      Log.error("no format, removing value from upload: " + value);
      throw new JiraUploadException(thisKey + " " + value, "Internal error", "Internal error: no date format.", ErrorCategory.GENERIC_UPDATE);
    }
    try {
      return format.format(value);
    } catch(Exception e) {
      Log.warn("cannot convert date " + value);
    }
    return null;
  }
}
