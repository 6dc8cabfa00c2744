package jira.client;

/**
 * Schema of project items as the problem check reads them.
 */
public class ProjectFields {
  public static final MasterAttribute PROJECT_TYPE = MasterAttribute.begin("types.project").build();
  public static final ColumnKey<Integer> PROJECT_ID = new ColumnKey<Integer>("project.id", Integer.class);
  public static final ColumnKey<String> PROJECT_KEY = new ColumnKey<String>("project.key", String.class);
}
