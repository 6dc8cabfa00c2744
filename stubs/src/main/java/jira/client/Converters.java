// Stand-in for the host application's value converters: the default one leaves values as they are.
package jira.client;

public class Converters {
  public static final FieldKeyRef DEFAULT = FieldKeyRef.identity();

  private Converters() {
  }
}
