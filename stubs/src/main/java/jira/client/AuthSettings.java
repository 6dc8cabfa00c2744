// Stand-in for the host application's authentication settings component; the facade keeps it as its metadata options.
package jira.client;

public class AuthSettings extends MetadataOptions {
  public static final ComponentRole ROLE = ComponentRole.create(AuthSettings.class);
}
