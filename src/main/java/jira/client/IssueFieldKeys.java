package jira.client;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

public class IssueFieldKeys extends ConfigBase {
  /**
   * Filled by registerKey while static fields initialize; only keys declared through registerKey
   * are present.
   */
  private static final Map KEY_REGISTRY = Collections15.hashMap();

  public static final FieldKey ISSUE_BASE_KEY = CommonFieldKeys.idKey;

  public static final FieldKey AFFECTS_VERSIONS_KEY = FieldKey.create("JTI.AFFECTS_VERSIONS", VersionField[].class);
  public static final FieldKey ATTACHMENT_NAMES_KEY = FieldKey.create("JTI.ATTACHMENT_NAMES", String[].class);
  public static final FieldKey COMPONENTS_KEY = FieldKey.create("JTI.COMPONENTS", ComponentField[].class);
  public static final FieldKey CUSTOM_FIELD_VALUES_KEY = FieldKey.create("JTI.CUSTOM_FIELD_VALUES", CustomFieldKeys[].class);
  public static final FieldKey FIX_VERSIONS_KEY = FieldKey.create("JTI.FIX_VERSIONS", VersionField[].class);
  public static final FieldKey VOTES_KEY = FieldKey.create("JTI.VOTES_LONG", Long.class);
  /**
   * Each registerKey call records the IssueField mapping as the field is initialized, so keyFor
   * returns null for a field with no registered key.
   */
  public static final FieldKey TYPE_KEY = registerKey(FieldKey.create("JTI.TYPE", String.class), IssueField.typeId);
  public static final FieldKey RESOLUTION_KEY = registerKey(FieldKey.create("JTI.RESOLUTION", String.class), IssueField.resolutionId);
  public static final FieldKey STATUS_KEY = registerKey(FieldKey.create("JTI.STATUS", String.class), IssueField.statusId);
  public static final FieldKey PRIORITY_KEY = registerKey(FieldKey.create("JTI.PRIORITY", String.class), IssueField.priorityId);
  public static final FieldKey TIME_TRACKING_KEY = registerKey(FieldKey.create("JTI.TIMETRACKING", String.class), IssueField.estimateSecondsAlias);
  public static final FieldKey SECURITY_KEY = registerKey(FieldKey.create("JTI.SECURITY", String.class), IssueField.securityId);

  public static final FieldKey ASSIGNEE_KEY = IssueField.assigneeUser;
  public static final FieldKey CREATED_KEY = IssueField.created;
  public static final FieldKey RESOLVED_KEY = IssueField.resolved;
  public static final FieldKey DESCRIPTION_KEY = IssueField.description;
  public static final FieldKey DUE_KEY = IssueField.due;
  public static final FieldKey ENVIRONMENT_KEY = IssueField.environment;
  public static final FieldKey ISSUE_KEY_KEY = IssueField.key;
  public static final FieldKey PROJECT_KEY_KEY = IssueField.projectKey;
  public static final FieldKey REPORTER_KEY = IssueField.reporterUser;
  public static final FieldKey SUMMARY_KEY = IssueField.summary;
  public static final FieldKey UPDATED_KEY = IssueField.updated;
  public static final FieldKey PARENT_KEY = IssueField.parent;

  /**
   * Order in which initializeFields normalizes values.
   */
  private static final FieldKey[] DEFAULT_KEYS_ORDERED = new FieldKey[] {
    PROJECT_KEY_KEY, PRIORITY_KEY, RESOLUTION_KEY, STATUS_KEY, TYPE_KEY
    };
  /**
   * Empty, so the group registration loop in initializeFields never runs.
   */
  private static final FieldKey[] EMPTY_KEYS = new FieldKey[0];

  /**
   * Insertion order kept, so iteration follows the listing below.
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
   * Built once on first use and not serialized; after deserialization it is rebuilt from the
   * current custom field values.
   */
  private transient Map optionsCache;


  private static FieldKey registerKey(FieldKey key, IssueField field) {
    KEY_REGISTRY.put(field, key);
    return key;
  }

  public static FieldKey keyFor(IssueField field) {
    return (FieldKey) KEY_REGISTRY.get(field);
  }

  public static Map getRegistry() {
    return Collections.unmodifiableMap(KEY_REGISTRY);
  }

  /** @return Map&lt;FieldId, List&lt;String&gt;&gt; */
  public synchronized Map getCascadingOptions() {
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
              // A non-empty cfv value forms a compound key, for example field 10010 with parent 5
              // becomes "10010:5".
              fieldId = fieldId + ":" + fieldId2;
            }
            String[] values = (String[]) cf.getValue(CustomFieldKeys.cfvValues);
            List secondValues;
            if (values != null && values.length != 0)
              secondValues = Collections.unmodifiableList(Collections15
                  .arrayList(values));
            else
              secondValues = Collections15.emptyList();
            // A duplicate id overwrites the earlier entry.
            optionsCache.put(fieldId, secondValues);
          } else {
            // An entry without an id is skipped when assertions are off.
            assert(false);
          }
        }
      }

      optionsCache = Collections.unmodifiableMap(optionsCache);
    }
    return optionsCache;
  }

  public void initializeFields() {
    for (FieldKey key : DEFAULT_KEYS_ORDERED)
      FieldKeyUtil.normalizeValue(this, key);
    for (FieldKey key : EMPTY_KEYS) {
      IssueKeyGroup[] groups = (IssueKeyGroup[]) getValue(key);
      if (groups != null)
        for (IssueKeyGroup group : groups)
          if (group != null)
            group.register();
    }
  }

}
