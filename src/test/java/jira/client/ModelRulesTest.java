/*
 * Checks the parsing of issue RSS items into IssueData, server version comparisons, and the
 * issue-key helpers. firstItem turns XML text into a JDOM document through a DOM parser and
 * DOMBuilder. It then takes the first element from RssItemParser.getItems, which also refuses a
 * root other than rss. parseIssue maps the item's child elements to issue fields and marks the
 * data as coming from XML.
 */
package jira.client;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.input.DOMBuilder;
import org.xml.sax.InputSource;
import org.junit.Test;

import static org.junit.Assert.*;

public class ModelRulesTest {
  /**
   * One item with no project element, an anonymous reporter (username -1), two version elements
   * and one outward link.
   */
  private static final String RSS = "<rss version=\"0.92\"><channel><language>en-us</language><item>"
    + "<key id=\"10001\">ABC-12</key><summary>Crash on start</summary>"
    + "<assignee username=\"jdoe\">John Doe</assignee><reporter username=\"-1\">Anonymous</reporter>"
    + "<version>1.0</version><version>2.0</version><votes>3</votes>"
    + "<updated>Mon, 3 Jan 2011 12:34:56 +0300</updated>"
    + "<issuelinks><issuelinktype id=\"5\"><name>Blocks</name><outwardlinks description=\"blocks\">"
    + "<issuelink><issuekey id=\"10002\">ABC-13</issuekey></issuelink></outwardlinks></issuelinktype></issuelinks>"
    + "</item></channel></rss>";

  private static Element firstItem(String xml) throws Exception {
    // The JAXP parser builds a DOM and DOMBuilder converts it to JDOM; a non-rss root is refused
    // inside getItems before next is reached.
    Document doc = new DOMBuilder().build(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))));
    Iterator items = RssItemParser.getItems(doc, "test");
    return (Element) items.next();
  }

  @Test
  public void rssItemBecomesIssueData() throws Exception {
    IssueData data = RssItemParser.parseIssue(firstItem(RSS), Locale.US, "test", "http://jira.example.com");
    assertEquals("ABC-12", data.getValue(IssueField.key));
    // The key element's id attribute becomes keyId as a number.
    assertEquals(10001, data.getValue(IssueField.keyId));
    // no project element: the project comes from the issue key
    assertEquals("ABC", data.getValue(IssueField.projectKey));
    assertEquals("jdoe", data.getValue(IssueField.assigneeUser));
    // Reporter username -1 gives a null reporter user.
    assertNull(data.getValue(IssueField.reporterUser));
    assertEquals(Arrays.asList("1.0", "2.0"), data.getValue(IssueField.versions));
    assertEquals(3, data.getValue(IssueField.votes));
    assertNotNull(data.getValue(IssueField.updated));
    assertEquals("Mon, 3 Jan 2011 12:34:56 +0300", data.getValue(IssueField.updatedString));
    // With no comments element, the result is still an empty list, not null.
    assertTrue(((List) data.getValue(IssueField.comments)).isEmpty());
    ServerLink link = (ServerLink) ((List) data.getValue(IssueField.links)).get(0);
    assertEquals("ABC-13", link.getOppositeIssueKey());
    assertEquals(10002, link.getOppositeIssueId());
    // The link comes from outwardlinks, so its direction is OUTWARD.
    assertEquals(LinkDirection.OUTWARD, link.getDirection());
    assertEquals(IssueOrigin.XML, data.getOrigin());
  }

  @Test(expected = XmlResponseException.class)
  public void itemWithoutKeyIsRefused() throws Exception {
    // An item without a key element is refused with XmlResponseException.
    RssItemParser.parseIssue(firstItem("<rss><channel><item><summary>x</summary></item></channel></rss>"),
      Locale.US, "test", "http://jira.example.com");
  }

  @Test(expected = XmlResponseException.class)
  public void otherRootIsRefused() throws Exception {
    firstItem("<html><item/></html>");
  }

  @Test
  public void serverVersionAndEdition() {
    ServerInfoKeys keys = new ServerInfoKeys();
    keys.set(ServerInfoKeys.serverVersion, "4.2.1");
    keys.set(ServerInfoKeys.edition, "Enterprise");
    JiraVersion v = JiraVersion.fromProperties(keys);
    assertEquals("4.2.1", v.getVersion());
    assertEquals("Enterprise", v.getServerName());
    // Version parts compare as numbers: 4.2.1 is at least 3.10 because 4 > 3.
    assertTrue(v.isAtLeast("4.2", false));
    assertTrue(v.isAtLeast("3.10", false));
    // 5.1 is above 4.2.1, so the result is false even though the flag is true.
    assertFalse(v.isAtLeast("5.1", true));
    // A prefix of the edition name does not match it.
    assertFalse(v.matchesProduct("Enter", true));
    assertTrue(v.matchesProduct("Enterprise", false));
    // Without a version property, no JiraVersion is built.
    assertNull(JiraVersion.fromProperties(new ServerInfoKeys()));
    // unknown version: the caller's default
    assertTrue(JiraVersion.create(null, "JIRA").isAtLeast("4.0", true));
  }

  @Test
  public void issueKeys() {
    assertTrue(IssueKeyPatterns.isIssueKey("ABC-123"));
    assertFalse(IssueKeyPatterns.isIssueKey("abc"));
    // Underscores and digits are allowed in the project key, which is the text before the hyphen.
    assertEquals("AB_C1", IssueKeyPatterns.extractProjectKey("AB_C1-7"));
    IssueKeys k = IssueKeys.parse("see http://jira.example.com/jira/browse/abc-42 please");
    // Keys found in free text are upper-cased, so abc-42 gives ABC-42.
    assertEquals("ABC-42", k.getIssueNumber());
    // The base URL is what comes before /browse/.
    assertEquals("http://jira.example.com/jira", IssueKeys.getIssueUrl("http://jira.example.com/jira/browse/ABC-42"));
    // A missing scheme gets http, and everything after the /jira context is replaced by browse and
    // the key.
    assertEquals("http://h/jira/browse/X-1", IssueKeys.buildBrowseUrlNormalized("h/jira/secure/Dashboard.jspa", "X-1"));
    assertNull(IssueKeys.parse("no key here"));
  }
}
