package jira.client;

public interface ConstraintHandler {
  /**
   * Shared stateless handlers for the always-true flag and connection constraints.
   */
  ConstraintHandler FLAG_HANDLER = new FlagConstraintHandler();

  ConstraintHandler CONNECTION_HANDLER = new ConnectionConstraintHandler();

  /**
   * Tries to handle <code>constraint</code>. If necessary, changes <code>context</code>.
   *
   * @param context     context of search, under construction
   * @param constraint  non-negation constraint. Is never <code>null</code>.
   * @param negation    if <code>true</code>, expresses opposite of <code>constraint</code>.
   *
   * @return <code>true</code>
   *         if successful handled <code>constraint</code>;
   *         <code>false</code> if cannot match constraint.
   */
  boolean apply(SearchContext context, Constraint constraint, boolean negation);

  /**
   * Checks if the handler can handle the <code>constraint</code>
   *
   * @param constraint  constraint, ignoring negation. Is never <code>null</code>.
   * @return <code>true</code> if constraint can be handled
   * <code>false</code> if cannot match constraint.
   */
  boolean matches(Constraint constraint);
}
