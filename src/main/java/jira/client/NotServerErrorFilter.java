/*
 * Accepts any non-null code except 500; an object that is not an Integer fails with
 * ClassCastException.
 */
package jira.client;

final class NotServerErrorFilter extends ElementFilter {
  public boolean accepts(Integer code) {
    return code != null && code.intValue() != 500;
  }

  @Override
  public boolean isAccepted(Object o) {
    return accepts((Integer) o);
  }
}
