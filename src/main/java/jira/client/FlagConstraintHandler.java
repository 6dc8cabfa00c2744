/*
 * Accepts the TRUE constraint. A plain TRUE changes nothing, while its negation marks the search
 * as having an empty result.
 */
package jira.client;

final class FlagConstraintHandler implements ConstraintHandler {
  public boolean matches(Constraint constraint) {
    return Constraints.cast(Constraint.TRUE, constraint) != null;
  }

  public boolean apply(SearchContext context, Constraint constraint, boolean negation) {
    if (!matches(constraint)) {
      return false;
    }
    if (negation) {
      context.markEmpty();
    }
    return true;
  }
}
