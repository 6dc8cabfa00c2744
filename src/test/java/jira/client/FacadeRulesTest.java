/*
 * Checks the paging, counting and limit rules of the issue-loading facade without a live server. A
 * loader records every requested path and returns one fixed parsed page. The tests cover the first
 * page size and its URL, duplicate detection across pages, capping the page size, reading an issue
 * count from HTML, reading a date format from error text, and refusing loads that exceed the
 * project limit.
 */
package jira.client;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

import static org.junit.Assert.*;

public class FacadeRulesTest {
  /** Answers every request with one page and keeps the URLs asked for. */
  static class PageLoader implements RemoteLoader {
    final List<String> urls = new ArrayList<String>();
    final Document page;

    PageLoader(String xml) throws Exception {
      page = new SAXBuilder().build(new StringReader(xml));
    }

    /**
     * The tag is ignored, and both fetch forms record the path the same way.
     */
    public HttpRequest fetch(String path, boolean tryAgain, String tag) {
      return fetch(path, tryAgain);
    }

    public HttpRequest fetch(String path, boolean tryAgain) {
      urls.add(path);
      return new HttpRequest(null, path, null) {
        // No HTTP exchange happens, and callers receive the page through the document getters.
        public HttpResponse execute() {
          return null;
        }

        public Document getDocument() {
          return page;
        }

        public Document getXmlDocument() {
          return page;
        }
      };
    }

    /**
     * Errors are dropped, so a test sees a problem only through its own assertions.
     */
    public void handleError(Exception e) {
    }
  }

  @Test
  public void firstPageIsOneFifthOfMaximumFromPagerStartZero() throws Exception {
    PageLoader loader = new PageLoader("<rss><channel><language>en-us</language></channel></rss>");
    PagedIssueLoader paging = PagedIssueLoader.create("http://jira", loader, null, Collections.emptyList(), null, true);
    paging.resetPageSize(null);
    assertEquals(100, paging.getMaxPageSize());
    paging.setRemainingIssues(Integer.MAX_VALUE);
    IssuePage page = paging.loadNextPage();
    page.loadPage(new HashSet(), new ComponentContext());
    String url = loader.urls.get(0);
    assertTrue(url, url.contains("tempMax=20"));
    assertTrue(url, url.contains("pager%2Fstart=0"));
    // an empty page ends the search
    assertTrue(paging.onPageLoaded(page));
  }

  @Test
  public void issuesSeenOnAnEarlierPageAreDuplicates() throws Exception {
    String item = "<item><key id=\"1\">A-1</key><updated>Mon, 3 Jan 2011 12:34:56 +0300</updated></item>";
    PageLoader loader = new PageLoader("<rss><channel><language>en-us</language>" + item
      + item.replace("A-1", "A-2") + "</channel></rss>");
    PagedIssueLoader paging = PagedIssueLoader.create("http://jira", loader, null, Collections.emptyList(), null, true);
    paging.resetPageSize(null);
    paging.setRemainingIssues(Integer.MAX_VALUE);
    HashSet<String> loaded = new HashSet<String>(Arrays.asList("A-1", "A-2"));
    IssuePage page = paging.loadNextPage();
    assertTrue(page.loadPage(loaded, new ComponentContext()).isEmpty());
    assertTrue(page.hasDuplicates());
    assertEquals(0, page.getPushedCount());
  }

  @Test
  public void serverLimitCapsThePageSize() {
    PagedIssueLoader paging = PagedIssueLoader.create("http://jira", null, null, Collections.emptyList(), null, true);
    // A server limit of 5000 is cut down to 1000.
    paging.resetPageSize(5000);
    assertEquals(1000, paging.getMaxPageSize());
  }

  @Test
  public void issueCountFromBulkEditLinkOrResultsCount() throws Exception {
    // The count is read from the tempMax of a bulk-edit link (42) or from the last number in a
    // results-count block (57). When neither is present, -1 is returned.
    PageLoader link = new PageLoader("<html><body><a href=\"/secure/views/bulkedit/BulkEdit1!default.jspa?reset=true&amp;tempMax=42\">all 42 issue(s)</a></body></html>");
    assertEquals(42, IssueQueryUtils.fetchIssueCount(link, "q"));
    PageLoader results = new PageLoader("<html><body><div class=\"results-count\">Displaying <strong>1</strong> to <strong>20</strong> of <strong>57</strong></div></body></html>");
    assertEquals(57, IssueQueryUtils.fetchIssueCount(results, "q"));
    assertEquals(-1, IssueQueryUtils.fetchIssueCount(new PageLoader("<html><body/></html>"), "q"));
  }

  @Test
  public void dateFormatFromErrorText() throws Exception {
    // extractFormat is private and static, so it is called through reflection with a null
    // receiver. It takes a quoted format, or the text after "Expected", and returns null when it
    // finds neither.
    Method m = DateFormatLoader.class.getDeclaredMethod("extractFormat", String.class);
    m.setAccessible(true);
    assertEquals("d/MMM/yy", m.invoke(null, "Invalid date format. Please enter the date in the format \"d/MMM/yy\"."));
    assertEquals("dd.MM.yyyy", m.invoke(null, "Invalid date. Expected dd.MM.yyyy"));
    assertNull(m.invoke(null, "no format here"));
  }

  @Test
  public void projectLimit() throws Exception {
    // With a limit of two projects, four requests are each expected to fail. These are a search
    // with no project criterion, a search over three projects, a field load with no project set,
    // and a field load over three projects.
    JiraFacade facade = new JiraFacade("http://localhost:9", "u", "p", null);
    facade.setMaxProjectCount(2);
    List<SearchCriterion> noProject = Collections.emptyList();
    List<SearchCriterion> threeProjects = Arrays.<SearchCriterion>asList(new PreciseQuery(IssueField.projectId, Arrays.asList(1, 2, 3)));
    assertLimitExceeded(facade, Collections.singleton(noProject), null);
    assertLimitExceeded(facade, Collections.singleton(threeProjects), null);
    assertLimitExceeded(facade, null, null);
    assertLimitExceeded(facade, null, new HashSet<String>(Arrays.asList("1", "2", "3")));
  }

  /**
   * Calls loadIssues when criteria are given and loadFields otherwise. The call must throw
   * MoveFailedException whose description mentions the maximum project count, and returning
   * normally fails the test.
   */
  private static void assertLimitExceeded(JiraFacade facade, java.util.Collection criteria, java.util.Set<String> projects) {
    try {
      if (criteria != null)
        facade.loadIssues(criteria, new EventCounter(), null, 10, null, null);
      else
        facade.loadFields(new EventCounter(), null, null, projects);
      fail();
    } catch (MoveFailedException e) {
      assertTrue(e.getMessage(), String.valueOf(e.getDescription()).contains("maximum project count"));
    }
  }
}
