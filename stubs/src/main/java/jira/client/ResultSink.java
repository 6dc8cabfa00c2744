// Stand-in for the host application's receiver of sync results: keeps what it was given.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class ResultSink {
  private final List<Object> results = Collections15.arrayList();

  public synchronized void process(List details) {
    results.addAll(details);
  }

  public synchronized List<Object> getResults() {
    return Collections15.arrayList(results);
  }
}
