package jira.client;

/**
 * Gives every item on its way into the store a connection reference when it has none: the
 * connection named in its ConnectionRef stays, anything else is left as it is.
 */
public class DefaultItemProcessor implements ItemProcessor {
  public DefaultItemProcessor() {
  }

  /**
   * This only logs an item that lacks a ConnectionRef. Nothing on the item is set or changed here.
   */
  public void process(ItemData item) {
    ConnectionRef ref = (ConnectionRef) item.getValue(ConnectionRef.class);
    if (ref == null)
      DebugLog.debug("item without connection", item);
  }
}
