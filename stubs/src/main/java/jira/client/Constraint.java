// Stand-in for the host application's query constraint: a node of a local query, known by its type key.
package jira.client;

import org.almworks.util.TypedKey;

public interface Constraint {
  /** Type of the constraint that every item matches. */
  TypedKey<Constraint> TRUE = TypedKey.create("true");

  TypedKey getType();
}
