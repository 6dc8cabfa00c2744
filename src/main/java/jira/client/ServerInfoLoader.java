package jira.client;

import java.util.List;

final class ServerInfoLoader implements EntityLoader {
  @Override
  public void load(Transaction trans, String server, List<DataRow> results) {
    // Only the first row is used; an empty list passes null for both the time zone and the row to
    // the format reader.
    DataRow firstItem = (DataRow) CollectionUtil.first(results);
    ServerInfo serverInfo = firstItem == null ? null : (ServerInfo) firstItem.get(ServerColumns.SERVER_INFO);
    String timeZone = serverInfo == null ? null : (String)serverInfo.get(ServerInfo.TIME_ZONE);
    ConnectionContext.setServerInfo(trans, timeZone, DateFormats.readFormat(firstItem));
  }
}
