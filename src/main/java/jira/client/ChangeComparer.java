package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Compares a custom field's value in the last server version of an issue with its local draft and
 * reports the upload action for a change to the sink.
 */
public interface ChangeComparer {
  /**
   * Handles one attribute per call; the outcome goes only to the sink.
   */
  void compare(Item oldItem, Item newItem, long changeId, DBAttribute<?> attribute, ActionStateSink actionStateSink);
}
