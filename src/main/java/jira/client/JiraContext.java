package jira.client;

import org.almworks.util.TypedKey;

/**
 * The connector's context object, found among the host's services under ROLE.
 */
public class JiraContext {
  public static final TypedKey<JiraContext> ROLE = TypedKey.create("jiraContext", JiraContext.class);
}
