/*
 * An empty subclass that gives visibility settings the inherited key group under their own type.
 */
package jira.client;

public class VisibilityKeys extends IssueKeyGroup {

}
