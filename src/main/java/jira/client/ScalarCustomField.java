/*
 * Binds a custom field holding one scalar value, whose type, parsing and query come from a
 * ValueType. Incoming values are parsed into a scalar link attribute, saving records the text
 * attribute reference on the entity, and queries are built by the ValueType and finished by the
 * FilterBuilder. The scalarEnabled flag drives shadowing: it picks the shadow master, is what
 * isShadowable reports, and gates createLoader. Change comparison goes to the comparer when there
 * is one, else to CustomFieldSync.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.util.BadUtil;

import java.util.List;

class ScalarCustomField implements FieldBinding {
  private final String fieldName;
  private final boolean scalarEnabled;
  private final FilterBuilder filterBuilder;
  private final ValueType valueType;
  private final ConstraintFactory constraints;
  private final AttributeLoader loader;
  private final ChangeComparer comparer;

  ScalarCustomField(ValueType valueType, boolean scalarEnabled, String fieldName, FilterBuilder filterBuilder,
    ConstraintFactory constraints, AttributeLoader loader, ChangeComparer comparer)
  {
    this.valueType = valueType;
    this.scalarEnabled = scalarEnabled;
    this.fieldName = fieldName;
    this.filterBuilder = filterBuilder;
    this.constraints = constraints;
    this.loader = loader;
    this.comparer = comparer;
  }

  public static ScalarCustomField create(ValueType parser, boolean scalarEnabled, String name,
    FilterBuilder builder, ConstraintFactory constraints, AttributeLoader loader, ChangeComparer comparer)
  {
    return new ScalarCustomField(parser, scalarEnabled, name, builder, constraints, loader, comparer);
  }

  /**
   * Returns null when no attribute name can be derived; otherwise it also stores the attribute's
   * id on the item.
   */
  public LinkAttribute storeAttribute(IssueItem valueItem) {
    String attributeName = FieldKeys2.attributeName(valueItem, fieldName);
    if (attributeName == null)
      return null;
    MasterAttribute master = scalarEnabled ? ShadowSupport.getMaster() : null;
    LinkAttribute attribute = LinkAttribute.createScalar(attributeName, valueType.getValueClass(), master);
    valueItem.setValue(FieldKeys2.ATTRIBUTE_ID, attribute.getId());
    return attribute;
  }

  @Override
  public void loadValues(List values, IssueItem configurationItem, IssueItem valueItem) {
    // The attribute is derived from the configuration item, while the parsed value is written to
    // the value item.
    LinkAttribute<?> attribute = storeAttribute(configurationItem);
    if (attribute == null)
      return;
    if (values == null || values.isEmpty()) {
      valueItem.setValue(attribute, null);
      return;
    }
    // More than one value is logged, and only the first is parsed; a null or empty list clears the
    // attribute above.
    DebugLog.check(values.size() == 1, "Single value expected", values);
    String value = ((FieldValue) values.get(0)).getText();
    // Bad text is left to the ValueType; DecimalValueType, for example, turns unparsable text into
    // null.
    valueItem.setValue(attribute, valueType.parseValue(valueItem.getWriter(), value));
  }

  @Override
  public void saveValue(ItemEntity entity) {
    DateRange range = ChangeRecordHelper.getNameAndOwner(entity);
    String name = (String) range.getFirst();
    String owner = (String) range.getSecond();
    // The name is composed from the entity's name, this field's name and the entity's owner.
    String attributeName = FieldKeys2.composeName(name, fieldName, owner);
    LinkAttribute attribute = LinkAttribute.createScalar(attributeName, valueType.getValueClass(), scalarEnabled ? ShadowSupport.getMaster() : null);
    ValidationHelper.checkEntity(entity);
    DBAttribute<?> dbAttribute = JiraDbAccess.textAttributeOf(attribute);
    entity.setValue(FieldAttributes.fieldItemRef, dbAttribute);
  }

  @Override
  public DateRange readValue(Item entity) {
    // Without a constraint factory there is no range to read, so null is returned.
    return constraints != null ?
      constraints.create(entity) :
      null;
  }

  @Override
  public boolean isShadowable() {
    return scalarEnabled;
  }

  @Override
  public DataLoader createLoader(Item valueEntity) {
    // A loader is created only for shadowable fields that were given an AttributeLoader, and null
    // is returned otherwise.
    return scalarEnabled && loader != null ? loader.load(valueEntity) : null;
  }

  @Override
  public QueryDescriptor buildQuery(Item configurationItem, String name, String owner, DBAttribute<?> attribute, ItemGroup group,
    String prefix, ViewGroup viewGroup)
  {
    Class valueClass = valueType.getValueClass();
    DBAttribute<?> valueAttribute = BadUtil.castScalar(valueClass, attribute);
    // A type mismatch between the ValueType and the attribute is logged with the scalar class,
    // composition and field index, and no query is built.
    if (valueAttribute == null) {
      DebugLog.error("Wrong attribute", attribute, name, owner, valueClass, attribute.getScalarClass(), attribute.getComposition(),
        configurationItem.getValue(FieldAttributes.fieldIndex));
      return null;
    }
    // The prefix fills the ValueType's view-group argument and the name its base sort, so the
    // query key becomes the prefix plus the name.
    ScalarQueryDescriptor query = valueType.createQuery(prefix, name);
    query.attribute(valueAttribute)
      .group(group)
      .name(name)
      .displayName(owner != null ? owner : name)
      .owner(owner)
      .viewGroup(viewGroup);
    return filterBuilder.build(query);
  }

  @Override
  public void compareChanges(Item oldValue, Item newValue, long changeId, DBAttribute<?> attribute,
    ActionStateSink actionStateSink)
  {
    if (comparer == null)
      CustomFieldSync.checkShadowable(oldValue, newValue, attribute, changeId);
    else
      comparer.compare(oldValue, newValue, changeId, attribute, actionStateSink);
  }
}
