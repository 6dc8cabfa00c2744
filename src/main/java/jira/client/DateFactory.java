package jira.client;

/**
 * Builds the search criterion for a date bound: invoke(date, after) with a Date and a Boolean that
 * is true for "after the date" and false for "before the date".
 */
public interface DateFactory {
  Object invoke(Object date, Object after);
}
