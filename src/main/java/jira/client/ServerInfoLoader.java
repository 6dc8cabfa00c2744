/*
 * Reads the server time zone from the first loaded row and stores it, with the format
 * ConnectionContext reads from that row, through ConnectionContext. With no first row or no time
 * info, the time zone passed is null.
 */
package jira.client;

import java.util.List;

final class ServerInfoLoader implements EntityLoader {
  @Override
  public void load(Transaction trans, String server, List<ConfigBase> results) {
    ConfigBase firstItem = (ConfigBase) CollectionUtil.first(results);
    ServerTimeKeys serverInfo = firstItem == null ? null : firstItem.get(ServerInfoKeys.serverTimeInfo);
    String timeZone = serverInfo == null ? null : serverInfo.get(ServerTimeKeys.serverTimezone);
    ConnectionContext.setServerInfo(trans, timeZone, ConnectionContext.readFormat(firstItem));
  }
}
