/*
 * Turns each kind of search criterion into request parameters appended to a shared StringBuilder,
 * mapping issue fields to the server's parameter names. Every visit returns null. A field a visit
 * does not handle trips an assertion and, with assertions off, appends nothing.
 */
package jira.client;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.almworks.util.Log;

final class SearchParamVisitor implements SearchQueryVisitor<Void, StringBuilder> {

  /**
   * The date field's name and the search direction pick a name/value pair from
   * SearchQueries.relativeDays, which is appended as one parameter.
   */
  public Void visit(DateFilter filter, StringBuilder sb) {
    String fieldName;
    IssueField field = filter.getIssue();
    if (field == IssueField.created) {
      fieldName = "created";
    } else if (field == IssueField.updated) {
      fieldName = "updated";
    } else if (field == IssueField.due) {
      fieldName = "duedate";
    } else if (field == IssueField.resolved) {
      fieldName = "resolutiondate";
    } else {
      assert false : field;
      return null;
    }
    DateSearchMode mode = filter.getDirection();
    boolean after = mode == DateSearchMode.SEARCH_AFTER;
    DateRange range = SearchQueries.relativeDays(fieldName, after, filter.getDate());
    UrlBuilder.appendParam(sb, (String) range.getFirst(), (String) range.getSecond());
    return null;
  }

  public Void visit(ResolutionFilter filter, StringBuilder sb) {
    String fieldName;
    IssueField field = filter.getIssue();
    // Both resolution fields map to the same parameter, and each handled field is sent with the
    // value -1.
    if (field == IssueField.resolution || field == IssueField.resolutionId) {
      fieldName = "resolution";
    } else if (field == IssueField.components) {
      fieldName = "component";
    } else if (field == IssueField.fixedVersions) {
      fieldName = "fixfor";
    } else if (field == IssueField.versions) {
      fieldName = "version";
    } else {
      assert false : field;
      return null;
    }
    UrlBuilder.appendParam(sb, fieldName, "-1");
    return null;
  }

  public Void visit(IdListFilter filter, StringBuilder sb) {
    String fieldName;
    IssueField field = filter.getIssue();
    if (field == IssueField.components) {
      fieldName = "component";
    } else if (field == IssueField.fixedVersions) {
      fieldName = "fixfor";
    } else if (field == IssueField.versions) {
      fieldName = "version";
    } else {
      assert false : field;
      return null;
    }
    List<Integer> ids = filter.getItems();
    assert ids != null;
    // An empty id list sends -1, like the resolution filter. Otherwise one parameter is sent per
    // id in list order; for example, fixed versions [10, 12] append fixfor with 10, then fixfor
    // with 12.
    if (ids.size() == 0)
      UrlBuilder.appendParam(sb, fieldName, "-1");
    else
      for (Integer id : ids) {
        String value = Integer.toString(id);
        UrlBuilder.appendParam(sb, fieldName, value);
      }
    return null;
  }

  public Void visit(PreciseQuery query, StringBuilder sb) {
    String fieldName = ClientSupport.getSearchFieldName(query.getIssue());
    // Fields with no search parameter name are logged and skipped.
    if (fieldName != null) {
      addOptions(sb, fieldName, query.getItems());
    } else {
      Log.warn("cannot build precise query");
    }
    return null;
  }

  public Void visit(TextSearch filter, StringBuilder sb) {
    // The search text goes first, then a true flag for each of the four fields it should cover;
    // any other fields in the set are ignored.
    UrlBuilder.appendParam(sb, "query", filter.getName());
    Set fields = filter.getValues();
    if (fields.contains(IssueField.summary))
      UrlBuilder.appendParam(sb, "summary", "true");
    if (fields.contains(IssueField.description))
      UrlBuilder.appendParam(sb, "description", "true");
    if (fields.contains(IssueField.comments))
      UrlBuilder.appendParam(sb, "body", "true");
    if (fields.contains(IssueField.environment))
      UrlBuilder.appendParam(sb, "environment", "true");
    return null;
  }

  public Void visit(UserFilter filter, StringBuilder sb) {
    String fieldName;
    IssueField field = filter.getIssue();
    if (field == IssueField.reporterUser)
      fieldName = "reporter";
    else if (field == IssueField.assigneeUser)
      fieldName = "assignee";
    else {
      assert false : filter;
      return null;
    }

    // Two parameters are sent: <field>Select with the mode, then <field> with the filter text,
    // which is asserted non-null for every mode. EMPTY depends on the field: an empty assignee
    // gives assigneeSelect=unassigned, and an empty reporter gives
    // reporterSelect=issue_no_reporter.
    UserSelectType type = filter.getShareType();
    assert type != null;
    String selectType;
    switch (type) {
    case EMPTY:
      selectType = field == IssueField.assigneeUser ? "unassigned" : "issue_no_reporter";
      break;
    case CURRENT:
      selectType = "issue_current_user";
      break;
    case USER:
      selectType = "specificuser";
      break;
    case GROUP:
      selectType = "specificgroup";
      break;
    default:
      assert false : type;
      return null;
    }
    UrlBuilder.appendParam(sb, fieldName + "Select", selectType);
    String value = filter.getText();
    assert value != null : filter;
    UrlBuilder.appendParam(sb, fieldName, value);
    return null;
  }

  public Void visit(VersionFilter filter, StringBuilder sb) {
    String fieldName;
    IssueField field = filter.getIssue();
    if (field == IssueField.fixedVersions)
      fieldName = "fixfor";
    else if (field == IssueField.versions)
      fieldName = "version";
    else {
      assert false : field;
      return null;
    }
    // Each handled version field is sent with the value -2.
    UrlBuilder.appendParam(sb, fieldName, "-2");
    return null;
  }

  public Void visit(ParamList paramList, StringBuilder sb) {
    for (int i = 0; i < paramList.size(); i++) {
      String name = paramList.keyAt(i);
      String value = paramList.valueAt(i);
      // A null name or value fails the assertion. With assertions off, that pair is logged and
      // skipped, and the remaining pairs are still appended in order.
      if (name == null || value == null) {
        assert false : name + " " + value;
        Log.warn("cannot build search: " + name + " " + value);
        continue;
      }
      UrlBuilder.appendParam(sb, name, value);
    }
    return null;
  }

  /**
   * Null values are logged and skipped; the others are sent through toString, one parameter each.
   */
  private void addOptions(StringBuilder sb, String name, Collection values) {
    for (Object value : values) {
      if (value == null) {
        Log.warn("null option for " + name);
      } else {
        UrlBuilder.appendParam(sb, name, value.toString());
      }
    }
  }
}
