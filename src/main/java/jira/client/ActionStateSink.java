/*
 * Sink for setting whether an upload action is enabled and for storing typed values.
 */
package jira.client;

import org.almworks.util.TypedKey;

public interface ActionStateSink {
  void setActionEnabled(UploadAction action, boolean enabled);
  void putValue(TypedKey key, Object value);
}
