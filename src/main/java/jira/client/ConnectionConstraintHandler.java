/*
 * Handles single-value constraints on the connection attribute by comparing the requested
 * connection with the search source's connection. When the two cannot overlap it marks the search
 * empty; it never adds criteria.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.util.SyncAttributes;

import org.almworks.util.Util;

final class ConnectionConstraintHandler implements ConstraintHandler {
  public boolean apply(SearchContext context, Constraint constraint, boolean negation) {
    Long connectionId = getConnectionId(constraint);
    if (connectionId == null)
      return false;
    // A negation of this source's own connection, or a constraint selecting another connection,
    // empties the result.
    if (negation == (connectionId == context.getSource().getConnectionItem()))
      context.markEmpty();
    return true;
  }

  public boolean matches(Constraint constraint) {
    Long connectionId = getConnectionId(constraint);
    if (connectionId == null)
      return false;
    return true;
  }

  private Long getConnectionId(Constraint constraint) {
    SingleValueConstraint sconst = (SingleValueConstraint) Constraints.cast(SingleValueConstraint.KEY, constraint);
    if (sconst == null)
      return null;
    DBAttribute attribute = sconst.getAttribute();
    if (!SyncAttributes.CONNECTION.equals(attribute))
      return null;

    // A null value becomes 0 and a negative one, e.g. -3, is clamped to 0, so every connection
    // constraint is accepted by matches.
    long connection = Util.NN(sconst.getValue(), 0L);
    connection = Math.max(0L, connection);
    return connection;
  }
}
