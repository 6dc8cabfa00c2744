// Stand-in for the host application's metadata of a form field (format hints), written from its callers.
package jira.client;

public class FieldMetadata {
  public static final FieldMetadata DEFAULT = new FieldMetadata();
}
