// Stand-in for the host application's description of an editor window: texts, actions and size as set, written from its callers.
package jira.client;

import java.awt.Dimension;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

public class DefaultEditDescriptor implements EditDescriptor {
  private final String prefix;
  private final String title;
  private final Dimension size;
  private final Map<String, Object> settings = Collections15.hashMap();

  private DefaultEditDescriptor(String prefix, String title, Dimension size) {
    this.prefix = prefix;
    this.title = title;
    this.size = size;
  }

  public static DefaultEditDescriptor create(String prefix, String title, Dimension size) {
    return new DefaultEditDescriptor(prefix, title, size);
  }

  public String getPrefix() {
    return prefix;
  }

  public String getTitle() {
    return title;
  }

  public Dimension getSize() {
    return size;
  }

  public Object get(String setting) {
    return settings.get(setting);
  }

  public void setEditKey(Object key) {
    settings.put("editKey", key);
  }

  public void setDescriptions(String windowTitle, String savedMessage, String saveDescription, String uploadDescription) {
    settings.put("descriptions", new String[] {windowTitle, savedMessage, saveDescription, uploadDescription});
  }

  public void setActionScope(String scope) {
    settings.put("actionScope", scope);
  }

  public void setConnection(Connection connection) {
    settings.put("connection", connection);
  }

  public void setWindowMode(String mode) {
    settings.put("windowMode", mode);
  }

  public void setToolbarActions(String[] actions) {
    settings.put("toolbarActions", actions);
  }

  public void setExtraActions(List actions, Map labels) {
    settings.put("extraActions", actions);
    settings.put("extraLabels", labels);
  }

  public void setTitleUpdater(Object updater) {
    settings.put("titleUpdater", updater);
  }
}
