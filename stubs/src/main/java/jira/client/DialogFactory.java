// Stand-in for the host application's factory of dialog builders, written from its callers.
package jira.client;

import org.almworks.util.TypedKey;

public class DialogFactory {
  public static final TypedKey<DialogFactory> ROLE = TypedKey.create("dialogFactory", DialogFactory.class);

  public DialogBuilder createBuilder(String id) {
    return new DialogBuilder(id);
  }
}
