// Stand-in for the host application's value converter applied to values before they are stored.
package jira.client;

public abstract class ValueConverter2 {
  public abstract Object convert(Object value);
}
