package jira.client;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;

/**
 * The credentials handler of a connection: after a failed login it asks the user through
 * LoginDialog, on the AWT thread, with the host's DialogManager. Accepted answers are written back
 * into the buffers; anonymous[0] tells that the user chose anonymous access.
 */
class LoginPrompt implements CacheSettings {
  private final RoleContainer container;
  private final String url;
  private final String name;

  LoginPrompt(RoleContainer container, String url, String name) {
    this.container = container;
    this.url = url;
    this.name = name;
  }

  public boolean process(final StringBuffer username, final StringBuffer password, final boolean[] anonymous,
    final AuthException error)
  {
    // No container means no dialog manager either.
    final DialogManager dialogs = container == null ? null : (DialogManager) container.getComponent(DialogManager.ROLE);
    // without the host's dialogs nobody can be asked
    if (dialogs == null)
      return false;
    // An array, so the inner Runnable can hand the answer back.
    final boolean[] accepted = {false};
    Runnable ask = new Runnable() {
      public void run() {
        accepted[0] = LoginDialog.askCredentials(dialogs, username, password, anonymous, error, url, name);
      }
    };
    try {
      // On the AWT thread the dialog runs directly; invokeAndWait called there would throw an
      // Error.
      if (EventQueue.isDispatchThread())
        ask.run();
      else
        EventQueue.invokeAndWait(ask);
    } catch (InterruptedException e) {
      // An interruption becomes an unchecked exception for the caller, not a refusal.
      throw new RuntimeInterruptedException(e);
    } catch (InvocationTargetException e) {
      // A failure inside the dialog is logged and reads as not accepted.
      Log.error(e.getCause());
      return false;
    }
    return accepted[0];
  }
}
