// Stand-in for the host application's log text masker, written from its callers.
package jira.client;

/**
 * Hides secrets in a line of text before it is logged.
 */
public interface TextMasker {
  String mask(String input);
}
