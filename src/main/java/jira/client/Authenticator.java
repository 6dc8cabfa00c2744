/*
 * Runs an operation against the server under authentication rules. execute decides whether
 * authentication applies, serialises attempts through a lock object kept in the context's shared
 * state store, and retries after a failed login when the captcha handler supplies new credentials.
 * Subclasses supply canHandle, performOperation and the two outcome callbacks, and execute calls
 * one of those callbacks last. The same store keeps the last failed credentials with a failure
 * count, so repeating them is refused locally. It also keeps a flag telling lock waiters that the
 * handler is busy with the user.
 */
package jira.client;

import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public abstract class Authenticator {
  /**
   * While this is true, another thread's captcha handler is talking to the user, so
   * acquireAuthLock keeps extending its wait deadline instead of timing out.
   */
  private static final TypedKey handlerAskedKey = TypedKey.create("HANDLER_ASKED");
  private static final TypedKey authLockKey = TypedKey.create("AUTH_LOCK");
  private static final TypedKey failedAuthKey = TypedKey.create("FAILED_AUTH");
  private static final TypedKey failedAuthCountKey = TypedKey.create("FAILED_AUTH_COUNT");
  /**
   * Thirty seconds: a waiter that sees no handler activity for this long takes the lock over.
   */
  private static final long lockTimeoutMillis = 30 * 1000;

  protected final AuthContext context;
  private final boolean allowAnonymous;

  protected Authenticator(AuthContext context, boolean allowAnonymous) {
    this.context = context;
    this.allowAnonymous = allowAnonymous;
  }

  protected abstract boolean canHandle(AuthException e);

  protected abstract void performOperation(AuthRequest request);

  protected abstract void onAuthenticated(AuthRequest request);

  protected abstract void onNotAuthenticated(AuthRequest request);


  public void execute(AuthRequest request, boolean userAware, boolean operationRequiresAuth, AuthException authRequestMissing) {
    try {
      // A failed attempt is retried or rethrown only for user-aware or anonymous-allowed callers;
      // otherwise the failure ends in onNotAuthenticated.
      boolean keepTrying = userAware || allowAnonymous;
      boolean authRequired = context.isActive();
      if (authRequired) {
        boolean operationRequiresRealAuth = operationRequiresAuth && !allowAnonymous;
        boolean handlerNotAble = !canHandle(authRequestMissing);
        // The operation runs only when it needs real credentials or the subclass cannot handle the
        // missing-auth case; if neither holds, authRequired stays true and onAuthenticated is
        // called without performOperation.
        if (operationRequiresRealAuth || handlerNotAble) {
          Object lock = acquireAuthLock();
          try {
            while (authRequired) {
              boolean done = false;
              try {
                // This is skipped when real authentication is required, so such operations reach
                // the server even with credentials that failed before.
                if (!operationRequiresRealAuth) checkPreviousFailure();
                logAuthAttempt();
                // Set before performOperation so that a refusal from checkPreviousFailure reaches
                // tryRefreshCredentials with false and the handler is not asked.
                done = true;
                performOperation(request);
                break;
              } catch (AuthException e) {
                if (isAuthException(e)) {
                  boolean giveItAnotherTry = tryRefreshCredentials(e, done);
                  if (!keepTrying) {
                    authRequired = false;
                    break;
                  }
                  if (giveItAnotherTry) {
                    // The handler stored new credentials; re-reading isActive lets the loop end in
                    // onNotAuthenticated if the context was deactivated meanwhile.
                    authRequired = context.isActive();
                    continue;
                  }
                } else {
                  if (!keepTrying) {
                    Log.warn("authentication failed", e);
                    authRequired = false;
                    break;
                  }
                }
                // Reached by auth failures that got no new credentials, and by other failures of
                // user-aware or anonymous-allowed callers.
                throw e;
              }
            }
          } finally {
            releaseAuthLock(lock);
          }
        }
      }
      if (authRequired) {
        onAuthenticated(request);
      } else {
        onNotAuthenticated(request);
      }
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    }
  }


  /**
   * Takes ownership by storing a fresh object under authLockKey while synchronized on the store;
   * if another object is there, it waits on that object in 500 ms steps and is woken early by
   * releaseAuthLock. With no handler activity, a call starting at t=0 stores its own object on the
   * first check after t=30000.
   */
  private Object acquireAuthLock() throws InterruptedException {
    Object lock;
    long time = System.currentTimeMillis();
    long mustExpireAt = time + lockTimeoutMillis;
    while (true) {
      synchronized (getStore()) {
        lock = getStore().get(authLockKey);
        if (lock == null) {
          lock = new Object();
          getStore().put(authLockKey, lock);
          break;
        }
      }
      assert lock != null; // otherwise (lock != null) => (lock == null) => in the loop; oh smartass
      // hit CaptchaHandler, switch to interactive, and preempt waiting
      Boolean asked = (Boolean)getStore().get(handlerAskedKey);
      time = System.currentTimeMillis();
      if (asked != null && asked.booleanValue()) {
        mustExpireAt = time + lockTimeoutMillis;
      } else if (time > mustExpireAt) {
        Log.warn("jira auth lock timeout");
        lock = new Object();
        getStore().put(authLockKey, lock);
        break;
      }
      synchronized (lock) {
        lock.wait(500);
      }
    }
    return lock;
  }

  private void releaseAuthLock(Object lock) {
    // The key is cleared before notifyAll, so woken waiters find it empty and can take it.
    getStore().put(authLockKey, null);
    if (lock != null) {
      synchronized (lock) {
        lock.notifyAll();
      }
    }
  }

  private void checkPreviousFailure() {
    Credentials creds = context.get(AttributeKeys.CREDENTIALS);
    Credentials prevFailed = (Credentials)getStore().get(failedAuthKey);
    if (creds != null && creds.equals(prevFailed)) {
      Integer countInt = (Integer)getStore().get(failedAuthCountKey);
      // The first local refusal stores 2, the next 3, and so on while the same credentials keep
      // being offered.
      int count = (countInt != null && countInt >= 2) ? countInt + 1 : 2;
      getStore().put(failedAuthCountKey, count);
      throw new IncorrectCredentialsException("Incorrect username/password (" + count + ") or CAPTCHA problem");
    }
  }

  private void logAuthAttempt() {
    Credentials login = context.get(AttributeKeys.CREDENTIALS);
    if (login != null) {
      Log.debug("authenticating for user " + login.getUsername());
    }
  }

  /**
   * Records the failed credentials, then lets the captcha handler edit username, password and the
   * anonymous flag; returns true only when it interacted and accepted.
   */
  private boolean tryRefreshCredentials(AuthException e, boolean interactesWithUser) {
    Credentials login = context.get(AttributeKeys.CREDENTIALS);
    // Only named credentials are recorded as failed or offered to the handler for editing.
    if (login == null || login.isAnonymous()) {
      assert false : this + " " + login;
      return false;
    }
    getStore().put(failedAuthKey, login);
    CaptchaHandler ch = context.get(AttributeKeys.CAPTCHA_HANDLER);
    boolean giveItAnotherTry = false;
    if (ch != null) {
      StringBuffer username = new StringBuffer(Util.NN(login.getUsername()));
      StringBuffer password = new StringBuffer(Util.NN(login.getPassword()));
      boolean[] savePassword = new boolean[]{false};
      // Other threads in acquireAuthLock see this while process runs; it is cleared in finally
      // even if process throws.
      getStore().put(handlerAskedKey, true);
      try {
        // When the failure came before any server call, process is not invoked at all and the
        // result is false.
        giveItAnotherTry = interactesWithUser &&
          ch.process(username, password, savePassword, e);
      } finally {
        getStore().put(handlerAskedKey, null);
      }
      if (giveItAnotherTry) {
        Credentials newLogin = new Credentials(savePassword[0], username.toString(), password.toString());
        context.put(AttributeKeys.CREDENTIALS, newLogin);
        // Without this, checkPreviousFailure would refuse the retry at once, since the stored
        // failure equals the new credentials.
        if (newLogin.equals(login)) {
          // same credentials entered again: forget the recorded failure
          getStore().put(failedAuthKey, null);
        }
      }
    }
    return giveItAnotherTry;
  }

  private boolean isAuthException(AuthException e) {
    return e instanceof IncorrectCredentialsException
      || e instanceof RemoteAuthException
      || e instanceof CaptchaRequiredException;
  }

  private AttributeStore getStore() {
    return context.getStateStorage();
  }
}
