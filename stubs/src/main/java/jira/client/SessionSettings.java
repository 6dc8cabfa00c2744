// Stand-in for the host application's session settings, which carry the number format the facade keeps.
package jira.client;

public class SessionSettings extends NumberFormatSettings {
}
