package jira.client;

import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * The projects of all connections, the item source registered under MetadataModule.PROJECTS:
 * each project is ItemData with a KeyedItem value (its key) and a ConnectionRef. A connection's
 * projects are replaced each time its project metadata is loaded.
 */
class ConnectionProjects extends ItemSource {
  private final Map<String, List> projects = Collections15.linkedHashMap();

  public synchronized List getItems(ItemRequest request) {
    List result = Collections15.arrayList();
    for (List list : projects.values())
      for (Object project : list)
        if (request.accepts(project))
          result.add(project);
    return result;
  }

  private synchronized void setProjects(String connectionId, List list) {
    projects.put(connectionId, list);
  }

  /**
   * Registers the projects that the connection's item database holds; the source itself is
   * registered with the provider's item source loader the first time.
   */
  static void register(JiraConnection connection) {
    JiraContainer provider = (JiraContainer) connection.getActor(JiraContainer.ROLE);
    if (provider == null || connection.getDatabase() == null)
      return;
    ItemSourceLoader loader = provider.getContext().getItemCache();
    ConnectionProjects source;
    synchronized (ConnectionProjects.class) {
      ItemSource registered = loader.get(MetadataModule.PROJECTS);
      if (registered instanceof ConnectionProjects) {
        source = (ConnectionProjects) registered;
      } else {
        source = new ConnectionProjects();
        loader.register(MetadataModule.PROJECTS, source);
      }
    }
    List list = Collections15.arrayList();
    ConnectionRef ref = new ConnectionRef(connection.getConnectionId());
    for (Item item : new Transaction(connection.getDatabase(), connection.getConnectionItem()).getAll(Project.DB_TYPE).getItems()) {
      final String key = (String) item.getValue(Project.KEY);
      if (key == null || item.isRemoved())
        continue;
      ItemData project = new ItemData();
      project.putValue(KeyedItem.class, new KeyedItem() {
        public String getKey() {
          return key;
        }
      });
      project.putValue(ConnectionRef.class, ref);
      list.add(project);
    }
    source.setProjects(connection.getConnectionId(), list);
    DebugLog.info(new Object[] {"projects of", connection.getConnectionId(), Integer.valueOf(list.size())});
  }
}
