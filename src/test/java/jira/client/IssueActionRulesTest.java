/*
 * Checks that the HTML page readers fill issue data from issue pages (watch and vote state,
 * watcher and voter lists, comment permissions) and read attachment rows, and checks how
 * visibility levels match comments. The page helper returns an HttpRequest whose execute serves
 * canned HTML for the first map key found in the URL. Each reader is subclassed so that its
 * request method goes through that helper. After loadExtra, the test reads back what the reader
 * stored in the IssueData or the task.
 */
package jira.client;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class IssueActionRulesTest {
  /**
   * The user name fred matches the author link of comment-100 on the issue page below.
   */
  static final AuthContext AUTH = new AuthContext("http://jira", new Credentials(false, "fred", "pw"), null, null);

  /**
   * Keys are tried in the map's iteration order, and the first key contained in the URL answers,
   * so a URL containing two keys gets the earlier page; a URL matching none fails with the URL as
   * message.
   */
  static HttpRequest page(final String url, final Map<String, String> pages) {
    return new HttpRequest(null, url, null) {
      public HttpResponse execute() {
        for (Map.Entry<String, String> e : pages.entrySet())
          if (url.contains(e.getKey()))
            return new HttpResponse(url, 200, "OK", null, "text/html", "UTF-8", "UTF-8", e.getValue().getBytes());
        throw new AssertionError(url);
      }
    };
  }

  @Test
  public void watchVoteAndCommentPermissionsFromIssuePages() {
    // A LinkedHashMap keeps the order in which pages are tried fixed.
    final Map<String, String> pages = new java.util.LinkedHashMap<String, String>();
    pages.put("ViewIssue.jspa", "<body>"
      + "<a id=\"view-voter-list\" href=\"/secure/ViewVoters!default.jspa?id=7\"><span id=\"vote-data\">5</span></a>"
      + "<a href=\"/secure/VoteOrWatchIssue.jspa?atl_token=t1&amp;id=7&amp;vote=unvote\">Unvote</a>"
      + "<a href=\"/secure/VoteOrWatchIssue.jspa?atl_token=t1&amp;id=7&amp;watch=watch\">Watch</a>"
      + "<table><tr><td><a href=\"/secure/ManageWatchers!default.jspa?id=7\">3</a></td></tr></table>"
      + "<div id=\"comment-100\"><a href=\"/secure/ViewProfile.jspa?name=fred\">Fred</a>"
      + "<a href=\"/secure/EditComment!default.jspa?id=7&amp;commentId=100\">Edit</a></div>"
      + "<div id=\"comment-101\"><a href=\"/secure/ViewProfile.jspa?name=bob\">Bob</a></div></body>");
    // Voter list page reached from the view-voter-list link; it holds one voter, joe.
    pages.put("ViewVoters", "<a id=\"voter_link_joe\" href=\"/secure/ViewProfile.jspa?name=joe\">Joe</a>");
    // Watcher page with a single watcher, ann, and a startWatchers form.
    pages.put("ManageWatchers", "<a id=\"watcher_link_ann\" href=\"/secure/ViewProfile.jspa?name=ann\">Ann</a>"
      + "<form method=\"post\" action=\"ManageWatchers!startWatchers.jspa\"></form>");
    IssueData issue = new IssueData(IssueOrigin.PEEK_AT_ISSUE_PAGES);
    PeekIssuePagesTask task = new PeekIssuePagesTask(new IssueContext(AUTH), issue, 7, new ComponentContext());
    new IssueWatchVoteReader(AUTH, task) {
      public HttpRequest request(String url, boolean signed) {
        return page(url, pages);
      }
    }.loadExtra();
    // The count 3 comes from the ManageWatchers link text on the issue page, even though the list
    // itself has only ann.
    assertEquals(3, issue.getValue(IssueField.watchersCount));
    // The page offers a Watch link (watch=watch), so watching is false; the Unvote link is what
    // makes voted true.
    assertEquals(Boolean.FALSE, issue.getValue(IssueField.watching));
    assertEquals(Arrays.asList("ann"), issue.getValue(IssueField.watchers));
    assertEquals(Boolean.TRUE, issue.getValue(IssueField.voted));
    // the voter list wins over the count shown on the issue page
    assertEquals(1, issue.getValue(IssueField.votes));
    assertEquals(Arrays.asList("joe"), issue.getValue(IssueField.voters));
    // The Edit link on fred's own comment gives edit permission; with no Delete link on the page,
    // deleting own comments is false.
    assertEquals(Boolean.TRUE, issue.getValue(IssueField.canEditOwnComments));
    assertEquals(Boolean.FALSE, issue.getValue(IssueField.canDeleteOwnComments));
  }

  @Test
  public void attachmentRowsFromTheAttachmentsPage() {
    final Map<String, String> pages = java.util.Collections.singletonMap("ManageAttachments.jspa",
      "<table><tr><td>1</td><td><a href=\"/secure/attachment/200/shot.png\">shot.png</a></td><td>12.5 kb</td>"
      + "<td>image/png</td><td><a href=\"/secure/attachment/200/shot.png\">Download</a></td></tr>"
      + "<tr><td>2</td><td><a href=\"/secure/attachment/201/log.txt\">log.txt</a></td></tr>"
      + "<tr><td><a href=\"/secure/DeleteAttachment.jspa?id=7\">Delete</a></td></tr></table>");
    AttachmentListTask task = new AttachmentListTask(new IssueContext(AUTH), 7, new ComponentContext());
    new AttachmentsLoader(AUTH, task) {
      public HttpRequest request(String url, boolean signed) {
        return page(url, pages);
      }
    }.loadExtra();
    // Three table rows are given, but the last holds only a delete link and no attachment link, so
    // two rows remain; a row with just a name, like log.txt, still counts.
    List rows = (List) task.getAttachments();
    assertEquals(2, rows.size());
    AttachmentKeys first = (AttachmentKeys) rows.get(0);
    assertEquals("shot.png", first.get(AttachmentKeys.fileName));
    assertEquals("image/png", first.get(AttachmentKeys.mimeType));
    // The first row gets order 1.
    assertEquals(Integer.valueOf(1), first.get(AttachmentKeys.attachmentOrder));
  }

  @Test
  public void visibilityLevelsMatchCommentsByKindAndName() {
    // The fifth argument sets the role name Developers on roleComment; the sixth sets the group
    // jira-users on groupComment.
    Comment roleComment = new Comment(1, "fred", null, null, "Developers", null, "x", null, null, 0);
    Comment groupComment = new Comment(2, "fred", null, null, null, "jira-users", "x", null, null, 1);
    // A role level with no name yields null instead of a level.
    assertNull(VisibilityLevel.create(true, null, "10"));
    // The first argument chooses a role (true) or a group (false); a comment matches only when
    // both kind and name agree, so jira-admins does not match the jira-users comment.
    assertTrue(roleComment.matches(VisibilityLevel.create(true, "Developers", "10")));
    assertTrue(groupComment.matches(VisibilityLevel.create(false, "jira-users", null)));
    assertFalse(groupComment.matches(VisibilityLevel.create(false, "jira-admins", null)));
    try {
      // requireValue for idKey on a group level built without an id throws
      // MissingVisibilityException; reaching fail() would mean it did not throw.
      VisibilityLevel.create(false, "jira-users", null).requireValue(IssueKeyGroup.idKey, "work log");
      fail();
    } catch (MissingVisibilityException expected) {
    }
  }
}
