/*
 * Base for attribute constraints whose values are referenced items. applyValues reads each item's
 * id through valueAttribute, drops items lacking it, and passes the remaining ids to the
 * subclass's applyIds. The three SimpleValueConstraint instances always support empty-value
 * search; of the FlaggedValueConstraint instances only RESOLUTION does.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.List;

abstract class ValueConstraint extends AttributeConstraint {
  public static final ValueConstraint COMPONENTS = new SimpleValueConstraint(IssueField.components, ItemAttributes.COMPONENTS, ReferenceAttributes.ID);
  public static final ValueConstraint FIXED_VERSIONS = new SimpleValueConstraint(IssueField.fixedVersions, ItemAttributes.FIXED_VERSIONS, ReferenceAttributes.ID);
  public static final ValueConstraint VERSIONS = new SimpleValueConstraint(IssueField.versions, ItemAttributes.VERSIONS, ReferenceAttributes.ID);

  public static final ValueConstraint STATUS = new FlaggedValueConstraint(IssueField.statusId, ItemAttributes.STATUS, ReferenceAttributes.ID, false);
  public static final ValueConstraint TYPE = new FlaggedValueConstraint(IssueField.typeId, ItemAttributes.TYPE, ReferenceAttributes.ID, false);
  public static final ValueConstraint PRIORITY = new FlaggedValueConstraint(IssueField.priorityId, ItemAttributes.PRIORITY, ReferenceAttributes.ID, false);
  public static final ValueConstraint RESOLUTION = new FlaggedValueConstraint(IssueField.resolutionId, ItemAttributes.RESOLUTION, ReferenceAttributes.ID, true);
  public static final ValueConstraint PROJECT = new FlaggedValueConstraint(IssueField.projectId, ItemAttributes.PROJECT, ProjectAttributes.ID, false);


  /**
   * Attribute read from each value item to obtain the id passed to applyIds.
   */
  private final DBAttribute valueAttribute;

  protected ValueConstraint(DBAttribute attribute, DBAttribute valueAttribute, SearchCriterion emptySearch) {
    super(attribute, emptySearch);
    this.valueAttribute = valueAttribute;
  }

  protected void applyValues(SearchContext context, List values, boolean negation) {
    if (negation) {
      // no negation is possible yet
      return;
    }

    // values that does not have the attribute will be not included
    List ids = valueAttribute.collectValues(values, context.getReader());
    // remove(null) drops one null per call and returns false when none is left, so the empty loop
    // clears every null.
    while (ids.remove(null)) {
    }
    // If no value item yielded an id, no criterion is added and the search is not narrowed by this
    // constraint.
    if (!ids.isEmpty()) {
      applyIds(context, ids);
    }
  }

  protected abstract void applyIds(SearchContext context, List ids);
}
