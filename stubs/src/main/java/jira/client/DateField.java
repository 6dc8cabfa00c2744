// Stand-in for the host application's date entry field, written from its callers.
package jira.client;

import javax.swing.JTextField;

public class DateField extends JTextField {
  private final FieldMetadata metadata;

  public DateField(FieldMetadata metadata) {
    this.metadata = metadata;
  }

  public FieldMetadata getMetadata() {
    return metadata;
  }
}
