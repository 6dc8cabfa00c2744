/*
 * Value constraint that sends matched ids as an IdListFilter on its issue field, and always uses a
 * ResolutionFilter for empty values.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.List;

class SimpleValueConstraint extends ValueConstraint {
  private final IssueField field;

  SimpleValueConstraint(IssueField field, DBAttribute attribute, DBAttribute valueAttribute) {
    super(attribute, valueAttribute, new ResolutionFilter(field));
    this.field = field;
  }

  protected void applyIds(SearchContext context, List ids) {
    context.addConstraint(new IdListFilter(field, ids, null));
  }
}
