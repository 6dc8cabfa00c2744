package jira.client;

/**
 * Schema of component items as the problem check reads them.
 */
public class ComponentFields {
  /**
   * Same type id as ComponentKeys.type, so both classes name the same stored items.
   */
  public static final MasterAttribute COMPONENT_TYPE = MasterAttribute.begin("types.component").build();
  /** The project the component belongs to. */
  public static final ColumnKey<Long> COMPONENT_PROJECT_LINK = new ColumnKey<Long>("entity.project", Long.class);
  /** The component's name, shown when a missing component is about to be created. */
  public static final ColumnKey<String> COMPONENT_FAKE_FIELD = new ColumnKey<String>("component.name", String.class);

  /** The issue's components, as the editors name the column. */
  public static final AttributeColumn COMPONENTS = IssueFields.COMPONENTS;
}
