// Stand-in for the host application's query framework: turns a configured field query into the query the host shows.
package jira.client;

public interface FilterBuilder {
  QueryDescriptor build(ScalarQueryDescriptor query);
}
