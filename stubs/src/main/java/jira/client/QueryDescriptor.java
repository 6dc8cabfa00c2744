// Stand-in for the host application's query framework: describes a field that local queries can use.
package jira.client;

public class QueryDescriptor {
}
