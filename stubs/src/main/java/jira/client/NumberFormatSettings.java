// Stand-in for the host application's number format setting that JiraFacade keeps for the pages it parses.
package jira.client;

public class NumberFormatSettings {
}
