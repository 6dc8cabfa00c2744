// Stand-in for the host application's one-argument function, written from its callers.
package jira.client;

public interface Function {
  Object invoke(Object argument);
}
