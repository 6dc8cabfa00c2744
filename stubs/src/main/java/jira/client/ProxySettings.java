// Stand-in for the host application's proxy settings component; the facade keeps it as its connection metadata.
package jira.client;

public class ProxySettings extends Metadata {
  public static final ComponentRole ROLE = ComponentRole.create(ProxySettings.class);
}
