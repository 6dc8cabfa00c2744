// Stand-in for the maker's utility library class org.almworks.util.ExceptionUtil, written from its callers.
package org.almworks.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.ExecutionException;

public class ExceptionUtil {
  private ExceptionUtil() {
  }

  /**
   * Throws the given exception, if any, as it is: a checked one leaves undeclared.
   */
  public static void maybeThrow(Throwable t) {
    if (t != null)
      ExceptionUtil.<RuntimeException>throwAs(t);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> void throwAs(Throwable t) throws T {
    throw (T) t;
  }

  public static String getStacktrace(Throwable t) {
    if (t == null)
      return "";
    StringWriter out = new StringWriter();
    PrintWriter writer = new PrintWriter(out);
    t.printStackTrace(writer);
    writer.flush();
    return out.toString();
  }

  /**
   * Strips the wrappers that reflection and executors put around an exception and returns the
   * exception inside.
   */
  public static Throwable unwrapCause(Throwable t) {
    while (t != null) {
      Throwable cause = null;
      if (t instanceof InvocationTargetException)
        cause = ((InvocationTargetException) t).getTargetException();
      else if (t instanceof UndeclaredThrowableException)
        cause = ((UndeclaredThrowableException) t).getUndeclaredThrowable();
      else if (t instanceof ExecutionException)
        cause = t.getCause();
      if (cause == null || cause == t)
        break;
      t = cause;
    }
    return t;
  }
}
