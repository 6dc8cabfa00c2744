/*
 * Extends the issue environment with storing a typed value, which the same environment's getValue
 * then returns.
 */
package jira.client;

import org.almworks.util.TypedKey;

public interface MutableIssueEnvironment extends IssueEnvironment {
  void putValue(TypedKey key, Object value);
}
