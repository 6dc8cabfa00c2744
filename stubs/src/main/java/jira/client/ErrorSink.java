// Stand-in for the host application's collector of the problems a sync run meets (shown to the user after the run).
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class ErrorSink {
  private final List<Object> problems = Collections15.arrayList();

  public synchronized void report(Object problem) {
    problems.add(problem);
  }

  public synchronized List<Object> getProblems() {
    return Collections15.arrayList(problems);
  }
}
