// Stand-in for the host application's factory of field models' data sources, written from its callers.
package jira.client;

import org.almworks.util.detach.Lifespan;

public interface ModelFactory {
  DataSource createDataSource(Lifespan life, SourceContext context, SourceModel secondary, SourceModel primary);
}
