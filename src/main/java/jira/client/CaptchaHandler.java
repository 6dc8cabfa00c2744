/*
 * Declares one callback that takes response and body buffers, a flag array and an AuthException,
 * and returns a boolean.
 */
package jira.client;

public interface CaptchaHandler {
  boolean process(StringBuffer response, StringBuffer body, boolean[] implicitCall, AuthException error);

}
