// Stand-in for the host application's one-argument function interface.
package jira.client;

public interface Function1<A, R> {
  R invoke(A argument);
}
