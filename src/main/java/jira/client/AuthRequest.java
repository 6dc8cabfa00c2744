/*
 * Holds a component context, substituting ComponentContexts.DEFAULT for null, and throws
 * FlaggedException when that context's value is Boolean.TRUE.
 */
package jira.client;

public class AuthRequest extends BaseRequest {
  private final ComponentContext status;

  public AuthRequest(ComponentContext status) {
    this.status = status == null ? ComponentContexts.DEFAULT : status;
  }

  public void checkNotFlagged() {
    if(status.getValue() == Boolean.TRUE) {
      throw new FlaggedException();
    }
  }

  public ComponentContext getStatus() {
    return status;
  }
}
