/*
 * Classifies the custom field keys the server reports. FIELD_TYPE_BY_KEY resolves a key to its
 * FieldType, and three fixed key sets mark fields that are excluded, that hold a single value, or
 * that have no history. Each predicate compares its raw key argument against one or two constants
 * or one of these sets and keeps no state of its own. The class also declares config keys for
 * custom field metadata. logMissingSupport reports mapped keys that are absent from a given list.
 * All tables are built once during static initialisation and are read-only afterwards.
 */
package jira.client;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

public class CustomFieldTypes extends IssueKeyGroup {
  /**
   * Aliases the shared description key rather than creating a new one, so values under it share
   * CommonFieldKeys.descriptionKey.
   */
  public static final ConfigKey BASE_KEY = CommonFieldKeys.descriptionKey;

  /**
   * Metadata keys, each created with the class its stored value is declared as: a FieldType, a
   * List, an IdSelection and a Map.
   */
  public static final ConfigKey FIELD_TYPE_KEY = ConfigKey.create("FIELD_TYPE", FieldType.class);
  public static final ConfigKey FIELD_OPTIONS_KEY = ConfigKey.create("FIELD_OPTIONS", List.class);
  public static final ConfigKey JIRA_CONTEXT_KEY = ConfigKey.create("JIRA_CONTEXT", IdSelection.class);
  public static final ConfigKey CASCADING_OPTIONS_KEY = ConfigKey.create("CASCADING_OPTIONS", Map.class);

  /**
   * Sixteen supported types. The assertion in the static block compares this count with the number
   * of distinct types in FIELD_TYPE_BY_KEY. It checks counts only, not which types are present.
   */
  private static final List SUPPORTED_TYPES = Collections.unmodifiableList(Arrays.asList(
    FieldType.CASCADING_SELECT,
    FieldType.CHECK_BOXES,
    FieldType.DATE,
    FieldType.DATE_TIME,
    FieldType.NUMBER_EQUALS,
    FieldType.PROJECT,
    FieldType.RADIO_BUTTONS,
    FieldType.SINGLE_OR_MULTIPLE_SELECTION,
    FieldType.SINGLE_SELECTION,
    FieldType.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER,
    FieldType.USER,
    FieldType.VERSION,
    FieldType.GROUP,
    FieldType.LABELS,
    FieldType.NUMBER_RANGE, FieldType.TOOLKIT_ORIGINAL_ESTIMATE
  ));

  /**
   * Built-in type keys are this prefix plus a short name, so TEXTAREA_TYPE ends in ":textarea".
   * Matching everywhere is by the whole string.
   */
  private static final String CUSTOM_FIELD_TYPE_PREFIX = "com.atlassian.jira.plugin.system.customfieldtypes:";
  public static final String TEXTAREA_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "textarea";
  public static final String TEXTFIELD_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "textfield";
  public static final String URL_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "url";
  public static final String FLOAT_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "float";
  public static final String DATEPICKER_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "datepicker";
  public static final String DATETIME_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "datetime";
  public static final String IMPORTID_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "importid";
  public static final String READONLY_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "readonlyfield";
  public static final String SELECT_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "select";
  public static final String RADIOBUTTONS_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "radiobuttons";
  public static final String MULTISELECT_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "multiselect";
  public static final String MULTICHECKBOXES_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "multicheckboxes";
  public static final String CASCADINGSELECT_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "cascadingselect";
  public static final String USERPICKER_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "userpicker";
  public static final String MULTIUSERPICKER_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "multiuserpicker";
  public static final String GROUPPICKER_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "grouppicker";
  public static final String MULTIGROUPPICKER_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "multigrouppicker";
  public static final String PROJECT_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "project";
  public static final String VERSION_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "version";
  public static final String MULTIVERSION_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "multiversion";
  /**
   * From here on, most keys carry their own prefix or are full literals. LABELS_TYPE is the
   * exception, since it reuses the built-in prefix.
   */
  public static final String CHARTING_PREFIX = "com.atlassian.jira.ext.charting:";
  public static final String FIRST_RESPONSE_DATE_KEY = CHARTING_PREFIX + "firstresponsedate";
  /**
   * Labels may arrive under this key or under LABELS_TYPE. Both map to FieldType.LABELS, and
   * isLabels accepts either.
   */
  public static final String LABELS_PLUGIN_KEY = "com.atlassian.jira.plugin.labels:labels";
  public static final String LABELS_TYPE = CUSTOM_FIELD_TYPE_PREFIX + "labels";
  public static final String TOOLKIT_PREFIX = "com.atlassian.jira.toolkit:";
  public static final String PARTICIPANTS_KEY = TOOLKIT_PREFIX + "participants";
  public static final String LAST_UPDATER_OR_COMMENTER_KEY = TOOLKIT_PREFIX + "lastupdaterorcommenter";
  public static final String DAYS_LAST_COMMENTED_KEY = TOOLKIT_PREFIX + "dayslastcommented";
  public static final String LAST_USER_COMMENTED_KEY = TOOLKIT_PREFIX + "lastusercommented";
  public static final String MESSAGE_KEY = TOOLKIT_PREFIX + "message";
  public static final String REPORTER_DOMAIN_KEY = TOOLKIT_PREFIX + "reporterdomain";
  public static final String ASSIGNEE_DOMAIN_KEY = TOOLKIT_PREFIX + "assigneedomain";
  public static final String COMMENTS_KEY = TOOLKIT_PREFIX + "comments";
  public static final String ATTACHMENTS_KEY = TOOLKIT_PREFIX + "attachments";
  public static final String USER_PROPERTY_KEY = TOOLKIT_PREFIX + "userproperty";
  public static final String ORIGINAL_ESTIMATE_KEY = TOOLKIT_PREFIX + "originalestimate";
  public static final String RESOLVED_DATE_KEY = TOOLKIT_PREFIX + "resolveddate";
  public static final String ORDER_TYPE_KEY = "net.sourceforge.atlasbits.jira.order:ordertype";
  public static final String GREENHOPPER_RANKING_KEY = "com.pyxis.greenhopper.jira:greenhopper-ranking";
  public static final String GH_GLOBAL_RANK_KEY = "com.pyxis.greenhopper.jira:gh-global-rank";
  public static final String ORDER_PLUGIN_TYPE_KEY = "org.hakanai.jira.plugins.jira-order-plugin:ordertype";
  public static final String DATABASE_VALUES_KEY = "org.deblauwe.jira.plugin.database-values-plugin:databasevaluesselectionfield";

  /**
   * Read-only map from key to FieldType, filled in the static block. get returns null for an
   * unmapped key, so callers must handle unknown types.
   */
  public static final Map FIELD_TYPE_BY_KEY;

  /**
   * Fifteen excluded keys. Several of them, such as READONLY_TYPE and COMMENTS_KEY, still map to a
   * FieldType, so a successful type lookup does not mean the key is usable and isExcludedKey must
   * be checked separately.
   */
  private static final Set EXCLUDED_KEYS = Collections15.set(new String[]{
    PARTICIPANTS_KEY,
    FIRST_RESPONSE_DATE_KEY,
    DAYS_LAST_COMMENTED_KEY,
    LAST_UPDATER_OR_COMMENTER_KEY,
    IMPORTID_TYPE,
    READONLY_TYPE,
    LAST_USER_COMMENTED_KEY,
    MESSAGE_KEY,
    REPORTER_DOMAIN_KEY,
    ASSIGNEE_DOMAIN_KEY,
    COMMENTS_KEY,
    ATTACHMENTS_KEY,
    ORIGINAL_ESTIMATE_KEY,
    USER_PROPERTY_KEY,
    RESOLVED_DATE_KEY,
});

  /**
   * All three single-value keys are also in EXCLUDED_KEYS.
   */
  private static final Set SINGLE_VALUE_KEYS = Collections15.set(new String[]{
    MESSAGE_KEY,
    ORIGINAL_ESTIMATE_KEY,
    USER_PROPERTY_KEY,
});


  /**
   * All three no-history keys are also in EXCLUDED_KEYS.
   */
  private static final Set NO_HISTORY_KEYS = Collections15.set(new String[]{
    DAYS_LAST_COMMENTED_KEY,
    MESSAGE_KEY,
    USER_PROPERTY_KEY,
});

  static {
    // The map is filled while still mutable and only then wrapped read-only. Its forty keys share
    // types: USERPICKER_TYPE, MULTIUSERPICKER_TYPE, PARTICIPANTS_KEY and
    // LAST_UPDATER_OR_COMMENTER_KEY all map to USER.
    HashMap map = Collections15.hashMap();
    map.put(TEXTFIELD_TYPE, FieldType.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER);
    map.put(USERPICKER_TYPE, FieldType.USER);
    map.put(MULTIUSERPICKER_TYPE, FieldType.USER);
    map.put(PARTICIPANTS_KEY, FieldType.USER);
    map.put(CASCADINGSELECT_TYPE, FieldType.CASCADING_SELECT);
    map.put(RADIOBUTTONS_TYPE, FieldType.RADIO_BUTTONS);
    map.put(MULTICHECKBOXES_TYPE, FieldType.CHECK_BOXES);
    map.put(DATEPICKER_TYPE, FieldType.DATE);
    map.put(DATETIME_TYPE, FieldType.DATE_TIME);
    map.put(FIRST_RESPONSE_DATE_KEY, FieldType.DATE_TIME);
    map.put(MULTISELECT_TYPE, FieldType.SINGLE_OR_MULTIPLE_SELECTION);
    map.put(TEXTAREA_TYPE, FieldType.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER);
    map.put(FLOAT_TYPE, FieldType.NUMBER_EQUALS);
    map.put(DAYS_LAST_COMMENTED_KEY, FieldType.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER);
    map.put(LAST_USER_COMMENTED_KEY, FieldType.SINGLE_SELECTION);
    map.put(SELECT_TYPE, FieldType.SINGLE_SELECTION);
    map.put(PROJECT_TYPE, FieldType.PROJECT);
    map.put(URL_TYPE, FieldType.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER);
    map.put(VERSION_TYPE, FieldType.VERSION);
    map.put(MULTIVERSION_TYPE, FieldType.VERSION);
    map.put(GROUPPICKER_TYPE, FieldType.GROUP);
    map.put(MULTIGROUPPICKER_TYPE, FieldType.GROUP);
    map.put(READONLY_TYPE, FieldType.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER);
    map.put(IMPORTID_TYPE, FieldType.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER);
    map.put(MESSAGE_KEY, FieldType.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER);
    map.put(REPORTER_DOMAIN_KEY, FieldType.SINGLE_SELECTION);
    map.put(ASSIGNEE_DOMAIN_KEY, FieldType.SINGLE_SELECTION);
    map.put(ATTACHMENTS_KEY, FieldType.NUMBER_RANGE);
    map.put(COMMENTS_KEY, FieldType.NUMBER_RANGE);
    map.put(LAST_UPDATER_OR_COMMENTER_KEY, FieldType.USER);
    map.put(USER_PROPERTY_KEY, FieldType.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER);
    map.put(ORIGINAL_ESTIMATE_KEY, FieldType.TOOLKIT_ORIGINAL_ESTIMATE);
    map.put(RESOLVED_DATE_KEY, FieldType.DATE);
    map.put(LABELS_PLUGIN_KEY, FieldType.LABELS);
    map.put(LABELS_TYPE, FieldType.LABELS);
    map.put(ORDER_TYPE_KEY, FieldType.NUMBER_EQUALS);
    map.put(GREENHOPPER_RANKING_KEY, FieldType.NUMBER_EQUALS);
    map.put(GH_GLOBAL_RANK_KEY, FieldType.NUMBER_EQUALS);
    map.put(ORDER_PLUGIN_TYPE_KEY, FieldType.NUMBER_EQUALS);
    map.put(DATABASE_VALUES_KEY, FieldType.SINGLE_SELECTION);
    FIELD_TYPE_BY_KEY = Collections.unmodifiableMap(map);
    // Runs only when assertions are enabled. The mapped values collapse to sixteen distinct types,
    // matching SUPPORTED_TYPES. A type added on only one side fails class initialisation, and the
    // message prints both collections.
    assert(SUPPORTED_TYPES.size() == Collections15.hashSet(FIELD_TYPE_BY_KEY.values()).size()) : SUPPORTED_TYPES + "\n" + FIELD_TYPE_BY_KEY;
  }


  /**
   * The equals call is made on the constant, so a null key yields false rather than throwing.
   */
  public static boolean isTextarea(String customFieldKey) { return TEXTAREA_TYPE.equals(customFieldKey); }

  public static boolean isTextfield(String customFieldKey) { return TEXTFIELD_TYPE.equals(customFieldKey); }


  public static boolean isLabels(String customFieldKey) {
    return LABELS_PLUGIN_KEY.equals(customFieldKey) || LABELS_TYPE.equals(customFieldKey);
  }

  public static boolean isRadioButtons(String customFieldKey) {
    return RADIOBUTTONS_TYPE.equals(customFieldKey);
  }

  public static boolean isMultiCheckboxes(String customFieldKey) {
    return MULTICHECKBOXES_TYPE.equals(customFieldKey);
  }

  public static boolean isMultiSelect(String customFieldKey) {
    return MULTISELECT_TYPE.equals(customFieldKey);
  }

  public static boolean isUrl(String customFieldKey) {
    return URL_TYPE.equals(customFieldKey);
  }

  public static boolean isExcludedKey(String customFieldKey) {
    return EXCLUDED_KEYS.contains(customFieldKey);
  }

  public static boolean isSingleValueKey(String customFieldKey) {
    return SINGLE_VALUE_KEYS.contains(customFieldKey);
  }

  public static boolean isNoHistoryKey(String customFieldKey) {
    return NO_HISTORY_KEYS.contains(customFieldKey);
  }

  /**
   * The participants key also counts as a multi-user picker, consistent with its USER mapping.
   */
  public static boolean isMultiUserPicker(String customFieldKey) {
    return MULTIUSERPICKER_TYPE.equals(customFieldKey) || PARTICIPANTS_KEY.equals(customFieldKey);
  }

  /**
   * Narrower than a lookup for the text FieldType. FLOAT_TYPE and the toolkit keys mapped to text
   * are not included, while both labels keys are.
   */
  public static boolean isTextLike(String customFieldKey) {
    return isTextarea(customFieldKey) || isTextfield(customFieldKey) || isUrl(customFieldKey) || isLabels(customFieldKey);
  }

  public static boolean isMultiVersion(String customFieldKey) {
    return MULTIVERSION_TYPE.equals(customFieldKey);
  }

  public static boolean isMultiGroupPicker(String customFieldKey) {
    return MULTIGROUPPICKER_TYPE.equals(customFieldKey);
  }

  /**
   * Logs one debug line for each mapped key missing from validCustomTypes, labelled with type. For
   * example, with type "search" and a list lacking DATABASE_VALUES_KEY, the line reads "No",
   * "search", "support for" and that key. Keys come out in hash order, and keys that appear only
   * in validCustomTypes are never reported.
   */
  public static void logMissingSupport(Collection validCustomTypes, String type) {
    for (Iterator it = FIELD_TYPE_BY_KEY.keySet().iterator(); it.hasNext(); ) {
      String key = (String)it.next();
      if (!validCustomTypes.contains(key)) {
        DebugLog.debug(new Object[]{"No", type, "support for", key});
      }
    }
  }
}
