/*
 * Value constraint that sends matched ids as a PreciseQuery on its issue field. A ResolutionFilter
 * for empty values is set only when handleBlank is true.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.List;

class FlaggedValueConstraint extends ValueConstraint {
  private final IssueField field;

  FlaggedValueConstraint(IssueField field, DBAttribute attribute, DBAttribute valueAttribute, boolean handleBlank) {
    super(attribute, valueAttribute, handleBlank ? new ResolutionFilter(field) : null);
    this.field = field;
  }

  protected void applyIds(SearchContext context, List ids) {
    context.addConstraint(new PreciseQuery(field, ids));
  }
}
