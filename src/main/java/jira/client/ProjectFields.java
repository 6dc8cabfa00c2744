package jira.client;

/**
 * Schema of project items as the problem check reads them.
 */
public class ProjectFields {
  public static final MasterAttribute PROJECT_TYPE = MasterAttribute.begin("types.project").build();
  public static final ColumnKey<Integer> PROJECT_ID = new ColumnKey<Integer>("project:id", Integer.class);
  public static final ColumnKey<String> PROJECT_KEY = new ColumnKey<String>("project:key", String.class);

  /**
   * The issue's project as a value of the project type: by id, or by key when the id is missing;
   * null when the data has neither.
   */
  public static MasterAttribute getProject(IssueData data) {
    Integer id = (Integer) data.getValue(IssueField.projectId);
    // The id wins, so the key is ignored when both are present.
    if (id != null)
      return new MasterAttribute(PROJECT_TYPE).with(PROJECT_ID, id);
    String key = (String) data.getValue(IssueField.projectKey);
    // Example: key ABC with no id gives a value by key. With neither, the result is null.
    return key == null ? null : new MasterAttribute(PROJECT_TYPE).with(PROJECT_KEY, key);
  }

  /** The project's key as project items hold it. */
  public static final com.almworks.items.api.DBAttribute<String> KEY = ProjectAttributes.KEY;
}
