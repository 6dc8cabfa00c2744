// Stand-in for the host application's status notice base: a notice about a connection, with its time, source and owner.
package jira.client;

public abstract class AbstractNotice {
  private final long connectionItem;
  private final String id;
  private final long time;
  private final Object source;
  private final Object owner;

  protected AbstractNotice(long connectionItem, String id, long time, Object source, Object owner) {
    this.connectionItem = connectionItem;
    this.id = id;
    this.time = time;
    this.source = source;
    this.owner = owner;
  }

  public long getConnectionItem() {
    return connectionItem;
  }

  public String getId() {
    return id;
  }

  public long getTime() {
    return time;
  }

  public Object getSource() {
    return source;
  }

  public Object getOwner() {
    return owner;
  }
}
