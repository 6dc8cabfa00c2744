// Stand-in for the host application's atomic reference helper.
package jira.client;

import java.util.concurrent.atomic.AtomicReference;

public class AtomicRef extends AtomicReference<Object> {
  private AtomicRef(Object value) {
    super(value);
  }

  public static AtomicRef create(Object value) {
    return new AtomicRef(value);
  }
}
