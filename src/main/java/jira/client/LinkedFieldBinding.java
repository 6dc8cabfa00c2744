/*
 * Binds a custom field whose value links to another item, typed by the configuration's key item
 * type. buildQuery turns the attribute into an enum query. loadValues resolves the link attribute
 * from the configurer's master and stores the single converted value. saveValue writes the
 * attribute reference and key type onto the entity, and compareChanges goes to the comparer or,
 * without one, to CustomFieldSync. Both resolveAttribute and writeAttribute take the
 * isShadowable() result to decide whether the link gets the shadow master, and that result needs
 * both a loader and a comparer.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;
import com.almworks.items.util.BadUtil;

import java.util.List;

import lombok.SneakyThrows;

class LinkedFieldBinding implements FieldBinding {
  private final QueryConfigurer configurer;
  private final String keyName;
  private final String valueName;
  private final String attributeName;
  private final ConstraintFactory constraints;
  private final ValueLoader loader;
  private final ChangeComparer comparer;
  private final LoaderContext loaderArg;

  public LinkedFieldBinding(QueryConfigurer configurer, String keyName, String valueName, String attributeName,
    ConstraintFactory constraints, ValueLoader loader, ChangeComparer comparer, LoaderContext loaderArg)
  {
    this.configurer = configurer;
    this.keyName = keyName;
    this.valueName = valueName;
    this.attributeName = attributeName;
    this.constraints = constraints;
    this.loader = loader;
    this.comparer = comparer;
    // The loader argument is dropped when there is no loader, because createLoader does not use it
    // then.
    this.loaderArg = this.loader != null ? loaderArg : null;
  }

  @Override
  public QueryDescriptor buildQuery(Item configurationItem, String name, String owner, DBAttribute<?> attribute, ItemGroup group,
    String prefix, ViewGroup viewGroup)
  {
    DBAttribute<Long> longAttribute = BadUtil.castScalar(Long.class, attribute);
    Long keyTypeId = configurationItem.getValue(FieldAttributes.fieldKeyType);
    DBItemType itemType = BadUtil.getItemType(configurationItem.getReader(), keyTypeId);
    // Both a Long attribute and a known key item type are needed; otherwise the mismatch is logged
    // and no query is built.
    if (longAttribute == null || itemType == null) {
      DebugLog.error("Wrong attribute", attribute, name, owner, keyTypeId, itemType);
      return null;
    }

    // The owner, when present, is shown instead of the name; the key is the prefix plus the name,
    // so prefix "cf." and name "Team" give "cf.Team".
    String viewer = owner != null ? owner : name;
    EnumQueryDescriptor query = QueryFactory.enumQuery(FieldScope.CUSTOM).attribute(longAttribute).group(group).name(name)
      .displayName(viewer).key(prefix + name).owner(owner)
      .visible(true).keys(keyName, valueName);
    configurer.configure(query, itemType);
    // Only shadowable fields get the extra view groups keyed by name and by the configuration
    // item; every query still gets the given view group below.
    if (isShadowable())
      query.viewGroups(name, QueryFactory.COMMON_VIEW_GROUP, ViewGroupFactory.create(configurationItem.getItemId(), viewGroup));
    query.viewGroup(viewGroup);
    return query;
  }

  @Override
  public void loadValues(List values, IssueItem configurationItem, IssueItem valueItem) {
    // The master comes from the configurer; when it is null, nothing is stored, because
    // resolveAttribute also returns null then.
    MasterAttribute master = configurer.getMaster(configurationItem);
    LinkAttribute<MasterAttribute> attribute = resolveAttribute(configurationItem, attributeName, isShadowable(), master);
    if (attribute == null || master == null)
      return;
    // An empty or null list clears the link; more than one value is logged, and only the first is
    // converted and stored.
    if (values == null || values.isEmpty())
      valueItem.setValue(attribute, null);
    else {
      DebugLog.check(values.size() == 1, "Single value expected", values);
      valueItem.setValue(attribute, configurer.convertValue(valueItem, master, (FieldValue) values.get(0)));
    }
  }

  @Override
  public void saveValue(ItemEntity entity) {
    DateRange range = ChangeRecordHelper.getNameAndOwner(entity);
    String name = (String) range.getFirst();
    String owner = (String) range.getSecond();
    // The master built from the entity's name and owner decides the item type that writeAttribute
    // records.
    writeAttribute(entity, attributeName, isShadowable(), configurer.createMaster(name, owner));
  }

  @Override
  public DateRange readValue(Item entity) {
    return constraints.create(entity);
  }

  @Override
  public boolean isShadowable() {
    // Shadowing needs both parts: a loader to fetch the value and a comparer to detect its
    // changes.
    return loader != null && comparer != null;
  }

  @Override
  public DataLoader createLoader(Item configurationItem) {
    return loader == null ? null : loader.createLoader(configurationItem, loaderArg);
  }

  @Override
  public void compareChanges(Item oldValue, Item newValue, long changeId, DBAttribute<?> attribute,
    ActionStateSink actionStateSink)
  {
    // Without a comparer, change detection falls back to CustomFieldSync.checkShadowable, which
    // gets no action sink.
    if (comparer != null)
      comparer.compare(oldValue, newValue, changeId, attribute, actionStateSink);
    else
      CustomFieldSync.checkShadowable(oldValue, newValue, attribute, changeId);
  }

  public static LinkAttribute<MasterAttribute> resolveAttribute(IssueItem valueItem, String fieldName,
    boolean shadowable, MasterAttribute master)
  {
    if (master == null)
      return null;
    String attributeName = FieldKeys2.attributeName(valueItem, fieldName);
    if (attributeName == null)
      return null;
    LinkAttribute<MasterAttribute> attribute = LinkAttribute.createLink(attributeName, shadowable ? ShadowSupport.getMaster() : null);
    // Besides building the link, this stores the link's id and the master on the value item.
    valueItem.setValue(FieldKeys2.ATTRIBUTE_ID, attribute.getId());
    valueItem.setValue(FieldKeys2.MASTER, master);
    return attribute;
  }

  @SneakyThrows
  public static void writeAttribute(ItemEntity entity, String fieldName, boolean shadowable, MasterAttribute master) {
    // The item type is taken from the master first; a missing entity, master, field name or type
    // is logged and fails through ValidationHelper.failure.
    DBItemType type = JiraDbAccess.itemTypeOf(master);
    if (entity == null || master == null || fieldName == null || type == null) {
      DebugLog.error("Missing value", entity, master, fieldName, type);
      throw ValidationHelper.failure();
    }
    ValidationHelper.checkEntity(entity);
    DateRange range = ChangeRecordHelper.getNameAndOwner(entity);
    // The attribute name joins the entity's name, the field name and the entity's owner; the
    // resulting database attribute and the master's item type are then written to the entity.
    String attributeName = FieldKeys2.composeName((String) range.getFirst(), fieldName, (String) range.getSecond());
    LinkAttribute<MasterAttribute> attribute = LinkAttribute.createLink(attributeName, shadowable ? ShadowSupport.getMaster() : null);
    DBAttribute<Long> dbAttribute = JiraDbAccess.attributeOf(attribute);
    entity.setValue(FieldAttributes.fieldItemRef, dbAttribute);
    entity.setValue(FieldAttributes.fieldKeyType, type);
  }
}
