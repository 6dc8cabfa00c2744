/*
 * Defines the config keys under which issue data is read, and a static registry from an IssueField
 * to the string key that carries its id. Several keys are the IssueField constants themselves, so
 * one key object serves both roles. Instances lazily build a cache of cascading custom field
 * options. initializeFields trims the values of the default keys.
 */
package jira.client;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

public class IssueFieldKeys extends ConfigBase {
  /**
   * Declared before the keys that call registerKey, because static fields initialise in text
   * order. If it were placed later, it would still be null when those calls run.
   */
  private static final Map KEY_REGISTRY = Collections15.hashMap();

  public static final ConfigKey ISSUE_BASE_KEY = CommonFieldKeys.idKey;

  public static final ConfigKey AFFECTS_VERSIONS_KEY = ConfigKey.create("JTI.AFFECTS_VERSIONS", VersionKeys[].class);
  public static final ConfigKey ATTACHMENT_NAMES_KEY = ConfigKey.create("JTI.ATTACHMENT_NAMES", String[].class);
  public static final ConfigKey COMPONENTS_KEY = ConfigKey.create("JTI.COMPONENTS", VisibilityKeys[].class);
  public static final ConfigKey CUSTOM_FIELD_VALUES_KEY = ConfigKey.create("JTI.CUSTOM_FIELD_VALUES", CustomFieldKeys[].class);
  public static final ConfigKey FIX_VERSIONS_KEY = ConfigKey.create("JTI.FIX_VERSIONS", VersionKeys[].class);
  public static final ConfigKey VOTES_KEY = ConfigKey.create("JTI.VOTES_LONG", Long.class);
  public static final ConfigKey TYPE_KEY = registerKey(ConfigKey.create("JTI.TYPE", String.class), IssueField.typeId);
  public static final ConfigKey RESOLUTION_KEY = registerKey(ConfigKey.create("JTI.RESOLUTION", String.class), IssueField.resolutionId);
  public static final ConfigKey STATUS_KEY = registerKey(ConfigKey.create("JTI.STATUS", String.class), IssueField.statusId);
  public static final ConfigKey PRIORITY_KEY = registerKey(ConfigKey.create("JTI.PRIORITY", String.class), IssueField.priorityId);
  /**
   * Registered against the estimate alias field, so keyFor(IssueField.estimateSecondsAlias)
   * returns this key.
   */
  public static final ConfigKey TIME_TRACKING_KEY = registerKey(ConfigKey.create("JTI.TIMETRACKING", String.class), IssueField.estimateSecondsAlias);
  public static final ConfigKey SECURITY_KEY = registerKey(ConfigKey.create("JTI.SECURITY", String.class), IssueField.securityId);

  public static final ConfigKey ASSIGNEE_KEY = IssueField.assigneeUser;
  public static final ConfigKey CREATED_KEY = IssueField.created;
  public static final ConfigKey RESOLVED_KEY = IssueField.resolved;
  public static final ConfigKey DESCRIPTION_KEY = IssueField.description;
  public static final ConfigKey DUE_KEY = IssueField.due;
  public static final ConfigKey ENVIRONMENT_KEY = IssueField.environment;
  public static final ConfigKey<String> ISSUE_KEY_KEY = IssueField.key;
  public static final ConfigKey PROJECT_KEY_KEY = IssueField.projectKey;
  public static final ConfigKey REPORTER_KEY = IssueField.reporterUser;
  public static final ConfigKey SUMMARY_KEY = IssueField.summary;
  public static final ConfigKey UPDATED_KEY = IssueField.updated;
  public static final ConfigKey PARENT_KEY = IssueField.parent;

  /**
   * The five keys whose values initializeFields trims, in this order.
   */
  private static final ConfigKey[] DEFAULT_KEYS_ORDERED = new ConfigKey[] {
    PROJECT_KEY_KEY, PRIORITY_KEY, RESOLUTION_KEY, STATUS_KEY, TYPE_KEY
    };
  private static final ConfigKey[] EMPTY_KEYS = new ConfigKey[0];

  /**
   * Linked set that keeps the twelve system fields in declaration order. They are the same objects
   * as the aliases above.
   */
  public static final Set ALL_SYSTEM_KEYS = Collections15.linkedHashSet(new IssueField[] {
    IssueField.assigneeUser,
    IssueField.created,
    IssueField.resolved,
    IssueField.description,
    IssueField.due,
    IssueField.environment,
    IssueField.key,
    IssueField.projectKey,
    IssueField.reporterUser,
    IssueField.summary,
    IssueField.updated,
    IssueField.parent,
  });

  /**
   * Filled once by getCascadingOptions and not serialised. Changes made to CUSTOM_FIELD_VALUES_KEY
   * after the first call are not reflected.
   */
  private transient Map optionsCache;


  private static ConfigKey registerKey(ConfigKey key, IssueField field) {
    KEY_REGISTRY.put(field, key);
    return key;
  }

  public static ConfigKey keyFor(IssueField field) {
    // Returns null for a field that registerKey never received.
    return (ConfigKey) KEY_REGISTRY.get(field);
  }

  public static Map getRegistry() {
    // Read-only view over the live registry.
    return Collections.unmodifiableMap(KEY_REGISTRY);
  }

  /** @return Map&lt;FieldId, List&lt;String&gt;&gt; */
  public synchronized Map getCascadingOptions() {
    // Built under the method's lock, so concurrent first calls produce a single map.
    if (optionsCache == null) {
      optionsCache = Collections15.hashMap();
      CustomFieldKeys[] cfs = (CustomFieldKeys[]) getValue(CUSTOM_FIELD_VALUES_KEY);
      if (cfs != null) {
        for (int i = 0; i < cfs.length; i++) {
          CustomFieldKeys cf = cfs[i];
          String fieldId = (String) cf.getValue(CustomFieldKeys.customFieldIdKey);
          if (fieldId != null) {
            String fieldId2 = (String) cf.getValue(CustomFieldKeys.cfvKey);
            if (fieldId2 != null && fieldId2.length() > 0) {
              // A non-empty second id is appended after a colon, so field 10010 with cfvKey 2 is
              // stored as "10010:2". A repeated id overwrites the earlier entry.
              fieldId = fieldId + ":" + fieldId2;
            }
            String[] values = (String[]) cf.getValue(CustomFieldKeys.cfvValues);
            List secondValues;
            if (values != null && values.length != 0)
              secondValues = Collections.unmodifiableList(Collections15
                  .arrayList(values));
            else
              secondValues = Collections15.emptyList();
            optionsCache.put(fieldId, secondValues);
          } else {
            // Entries without an id are skipped. With assertions enabled, this fails instead.
            assert(false);
          }
        }
      }

      // Wrapped read-only before it is returned, so callers cannot alter the cached options.
      optionsCache = Collections.unmodifiableMap(optionsCache);
    }
    return optionsCache;
  }

  public void initializeFields() {
    for (ConfigKey key : DEFAULT_KEYS_ORDERED)
      FieldKeyUtil.trimValue(this, key);
    for (ConfigKey key : EMPTY_KEYS) {
      IssueKeyGroup[] groups = (IssueKeyGroup[]) getValue(key);
      if (groups != null)
        for (IssueKeyGroup group : groups)
          if (group != null)
            group.register();
    }
  }

}
