/*
 * Checks the URL query strings SearchParams.addCriteria writes for each criterion type. It also
 * covers the text search that SearchQueries builds, the list paging and sort parameters, and the
 * updated-time range. params() returns the raw string with its leading "?".
 */
package jira.client;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.*;

public class SearchParamsTest {
  private static String params(SearchCriterion... criteria) {
    StringBuilder sb = new StringBuilder();
    SearchParams.addCriteria(sb, Arrays.asList(criteria));
    return sb.toString();
  }

  @Test
  public void preciseQueryRepeatsTheParameter() {
    // A PreciseQuery with two ids repeats the pid parameter once per id.
    assertEquals("?pid=10000&pid=10001", params(new PreciseQuery(IssueField.projectId, Arrays.asList(10000, 10001))));
    assertEquals("?status=1", params(new PreciseQuery(IssueField.statusId, Arrays.asList(1))));
  }

  @Test
  public void userFilters() {
    assertEquals("?assigneeSelect=specificuser&assignee=jdoe",
      params(new UserFilter(IssueField.assigneeUser, "jdoe", UserSelectType.USER)));
    // For an empty user, assignee uses "unassigned" and reporter uses "issue_no_reporter", both
    // with an empty value.
    assertEquals("?assigneeSelect=unassigned&assignee=",
      params(new UserFilter(IssueField.assigneeUser, "", UserSelectType.EMPTY)));
    assertEquals("?reporterSelect=issue_no_reporter&reporter=",
      params(new UserFilter(IssueField.reporterUser, "", UserSelectType.EMPTY)));
  }

  @Test
  public void idListsAndMarkers() {
    // an empty id list still restricts the search
    assertEquals("?component=-1", params(new IdListFilter(IssueField.components, Collections.emptyList(), null)));
    assertEquals("?fixfor=3&fixfor=4", params(new IdListFilter(IssueField.fixedVersions, Arrays.asList(3, 4), null)));
    // Version and resolution markers send the ids -2 and -1.
    assertEquals("?version=-2", params(new VersionFilter(IssueField.versions)));
    assertEquals("?resolution=-1", params(new ResolutionFilter(IssueField.resolutionId)));
  }

  @Test
  public void textSearch() {
    SearchCriterion c = SearchQueries.forTextWithFilter(Arrays.asList("internationalization crash"), true,
      Arrays.asList(IssueField.summary));
    // A phrase with a space is quoted, required with "+", and URL-encoded.
    assertEquals("?query=%2B%22internationalization+crash%22&summary=true", params(c));
    // A long word is cut to "internat*", while the short "x" stays as "+x" with no star.
    assertEquals("+internat* +x", SearchQueries.buildSearchText(Arrays.asList("internationalization", "x"), true));
    // Words that leave no usable text give null instead of an empty query.
    assertNull(SearchQueries.buildSearchText(Arrays.asList(" ", "--"), false));
  }

  @Test
  public void fieldPairs() {
    // The second value's key gets the suffix ":1", which is encoded as %3A1.
    assertEquals("?f=a&f%3A1=b", params(SearchQueries.forFieldValues("f", Arrays.asList("a", "b"))));
    assertEquals("?key=ABC-1", params(SearchQueries.forField("key", "ABC-1")));
  }

  @Test
  public void relativeDates() {
    Date inThreeDays = new Date(System.currentTimeMillis() + 3 * 86400000L);
    // A date three days ahead with SEARCH_BEFORE comes out as created:next=4d.
    assertEquals("?created%3Anext=4d", params(new DateFilter(IssueField.created, DateSearchMode.SEARCH_BEFORE, inThreeDays)));
    // The same date with SEARCH_AFTER gives updated:previous=2d.
    assertEquals("?updated%3Aprevious=2d", params(new DateFilter(IssueField.updated, DateSearchMode.SEARCH_AFTER, inThreeDays)));
  }

  @Test
  public void listParamsAndUpdatedRange() {
    StringBuilder sb = new StringBuilder();
    SearchParams.addListParams(sb, 50);
    String s = sb.toString();
    assertTrue(s, s.startsWith("?decorator=none&navType=simple&start=0&mode=hide&tempMax=50"));
    assertTrue(s, s.endsWith("&sorter%2Ffield=updated&sorter%2Forder=DESC"));
    sb = new StringBuilder();
    // bounds are widened by a minute; an unbounded end adds nothing
    SearchParams.addUpdatedRange(sb, 90000000L, Long.MAX_VALUE);
    assertTrue(sb.toString(), sb.toString().startsWith("?updated%3Aprevious=-"));
    // Spaces are encoded as "+", so they are turned back before the tail is checked.
    assertTrue(sb.toString(), sb.toString().replace("+", " ").endsWith("1d 1h 1m"));
  }
}
