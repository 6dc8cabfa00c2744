/*
 * Scrapes an issue's HTML pages to fill the given page task with watcher and voter data and
 * comment permissions. loadExtra fetches the issue page once and reads the watcher count, watching
 * state, vote state and vote count from its links and spans. It then fetches the watcher and voter
 * list pages and takes user names from link ids and profile hrefs. Reading the watcher count sets
 * hasManageLink, which must happen before the watcher list is fetched because that fetch is
 * skipped without it; the watcher list fetch in turn sets hasStartWatchers. Comment edit and
 * delete permissions are read last from the links inside each comment block.
 */
package jira.client;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.ArrayUtil;
import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.jdom.Document;
import org.jdom.Element;

public class IssueWatchVoteReader extends AbstractJiraClient {
  /**
   * Group 1 is the still URL-encoded user name from a profile link, up to the next ampersand.
   */
  private static final Pattern profilePattern = Pattern.compile("\\/ViewProfile\\.jspa\\?name\\=([^\\&]+)");

  /**
   * Group 1 is the issue id and group 2 the vote action the link would perform; plain ViewIssue
   * links and VoteOrWatchIssue links with an optional atl_token are both accepted.
   */
  private static final Pattern[] votePatterns = new Pattern[]{
    Pattern.compile("\\/secure\\/ViewIssue\\.jspa\\?id=(\\d+)\\&vote\\=(vote|unvote)"),
    Pattern.compile("\\/secure\\/VoteOrWatchIssue\\.jspa\\?(?:atl_token=[a-zA-Z0-9_|-]+\\&)?id\\=(\\d+)\\&vote\\=(vote|unvote)")
  };

  /**
   * Same groups as the vote patterns; the newer form also allows watch and unwatch as the action.
   */
  private static final Pattern[] watchPatterns = new Pattern[]{
    Pattern.compile("\\/secure\\/ViewIssue\\.jspa\\?id\\=(\\d+)\\&watch\\=(true|false)"),
    Pattern.compile("\\/secure\\/VoteOrWatchIssue\\.jspa\\?(?:atl_token=[a-zA-Z0-9_|-]+\\&)?id\\=(\\d+)\\&watch\\=(true|false|watch|unwatch)")
  };

  /**
   * Matches comment block ids such as "comment-10200" or "comment-10200-open".
   */
  private static final Pattern commentIdPattern = Pattern.compile("comment-\\d+(?:-open)?");
  /**
   * Group 1 is the name parameter value of a link query, with an optional atl_token before it or
   * after a following question mark.
   */
  private static final Pattern authorNamePattern =
    Pattern.compile("(?:atl_token=[a-zA-Z0-9_-]+[&])?name=([^&;#?]*)(?:[?]atl_token=[a-zA-Z0-9_-]+)?");
  private static final Pattern editCommentPattern = Pattern.compile("/secure/EditComment[!]default.jspa[?]");
  private static final Pattern deleteCommentPattern = Pattern.compile("/secure/DeleteComment[!]default.jspa[?]");

  private final PeekIssuePagesTask issueData;
  /**
   * Set by watcherCountFromLink when the issue page links to this issue's watcher management page;
   * without it the watcher list is not fetched.
   */
  private boolean hasManageLink;
  /**
   * Set when the watcher list page has a post form to the startWatchers action; reported as
   * permission to edit watchers.
   */
  private boolean hasStartWatchers;
  /**
   * Lower-case element names that may hold the votes-val block.
   */
  private static final List voteContainerTags = Collections15.arrayList(new String[] {"div", "dd"});

  public IssueWatchVoteReader(AuthContext context, PeekIssuePagesTask issueData) {
    super(context, issueData.getStore(), true);
    this.issueData = issueData;
  }

  @Override
  protected void loadContent() {
  }

  /**
   * Order matters: findWatcherCount must run before the watcher list fetch because it sets
   * hasManageLink.
   */
  @Override
  protected void loadExtra() {
    Element root = fetchIssuePage();
    int ki = issueData.getPage();
    String voterListUrl = getBaseUrl() + "/secure/ViewVoters!default.jspa?id=" + ki + "&decorator=none";
    String watcherListUrl = getBaseUrl() + "/secure/ManageWatchers!default.jspa?id=" + ki + "&decorator=none";
    issueData.setWatchersCount(findWatcherCount(root));
    // True when the issue's watch link would perform "false" or "unwatch", that is, stop watching;
    // null when no watch link for this issue exists.
    issueData.setWatching(findVoteAction(root, watchPatterns, "false", "unwatch"));
    issueData.setWatchers(fetchLinkedNames(watcherListUrl, "watcher_link_", true, "watcher"));
    issueData.setCanEditWatchers(hasStartWatchers);

    // Null means no vote link for this issue was found, so voting is reported as not allowed; true
    // when the link would unvote.
    Boolean voted = findVoteAction(root, votePatterns, new String[] {"unvote"});
    issueData.setCanVote(voted != null);
    issueData.setVoted(voted);
    List voterList = fetchLinkedNames(voterListUrl, "voter_link_", false, "voter");
    // The voter list is null after an auth failure and empty when no names matched; both fall back
    // to the count shown on the issue page.
    if (voterList != null && !voterList.isEmpty()) {
      issueData.setVotes(voterList.size());
    } else {
      // fall back to the vote count shown on the issue page
      Integer count = findVoteCount(root);
      // With no count either, voters are reported as unknown rather than as an empty list.
      if (count == null)
        voterList = null;
      issueData.setVotes(count);
    }
    issueData.setVoters(voterList);
    readCommentPermissions(root);
  }

  /**
   * Throws if the issue does not exist, viewing is denied or login is required; otherwise returns
   * the page root.
   */
  private Element fetchIssuePage() {
    String url = getBaseUrl() + "/secure/ViewIssue.jspa?id=" + issueData.getPage();
    Document d = request(url, true).send().getDocument();
    Element root = d.getRootElement();
    if (ErrorPageDetector.isNotExistPage(d))
      throw new IssueAccessDeniedException("[" + issueData.getPage() + "]");
    ErrorPageDetector.throwIfAccessDenied(root, "view", null);
    ErrorPageDetector.throwIfLoginRequired(root);
    return root;
  }

  /**
   * Returns null when the watcher page is skipped or an AuthException occurs; otherwise the
   * decoded profile names of links whose id starts with prefix.
   */
  private List fetchLinkedNames(String url, String prefix, boolean wantWatchAction, String role) {
    try {
      // Only the watcher list depends on the manage-watchers link; the voter list is always
      // requested.
      if (!hasManageLink && wantWatchAction)
        return null;

      Document d = request(url, true).send().getDocument();
      Element root = d.getRootElement();
      if (ErrorPageDetector.isNotExistPage(d))
        throw new IssueAccessDeniedException("[" + issueData.getPage() + "]");
      ErrorPageDetector.throwIfAccessDenied(root, role, null);
      ErrorPageDetector.throwIfLoginRequired(root);
      List<String> userNames = Collections15.arrayList();
      for (Iterator ii = HtmlUtils.findAll(root, "a"); ii.hasNext();) {
        Element a = (Element) ii.next();
        String idAttr = HtmlUtils.getAttribute(a, "id", null, false);
        if (idAttr == null || !idAttr.startsWith(prefix))
          continue;
        String userName = idAttr.substring(prefix.length());
        String href = HtmlUtils.getAttribute(a, "href", null, true);
        if (href == null)
          continue;
        Matcher m = profilePattern.matcher(href);
        if (m.find()) {
          String groupName = m.group(1);
          String decoded = URLDecoder.decode(groupName, "UTF-8");
          // The id suffix is only compared with the decoded href name for logging; the href name
          // is the value kept.
          if (!userName.equals(decoded))
            Log.warn("inconsistent " + role + " entry: [" + userName + "][" + decoded + "]");
          userNames.add(decoded);
        }
      }
      // Only the watcher page is searched for a start-watchers form, and the first match is
      // enough.
      if (wantWatchAction)
        for (Iterator<Element> ii = HtmlUtils.findAllWithAttribute(root, "form", "method", "post"); ii.hasNext();) {
          Element f = ii.next();
          String formAction = HtmlUtils.getAttribute(f, "action", null, true);
          if (formAction != null && formAction.contains("ManageWatchers!startWatchers.jspa")) {
            hasStartWatchers = true;
            break;
          }
        }
      return userNames;
    } catch (AuthException e) {
      Log.debug("cannot get " + role + " list", e);
      return null;
    } catch (UnsupportedEncodingException e) {
      throw new Error(e);
    }
  }

  /**
   * Returns the result for the first link that matches a pattern and names this issue: true if its
   * action is one of oppositeActionPrm, false otherwise; null if none does. A matching link for
   * another id, e.g. 123 while the page is 124, is logged and the search goes on.
   */
  private Boolean findVoteAction(Element root, Pattern[] prms, String ... oppositeActionPrm) {
    for(Iterator<Element> ii = HtmlUtils.findAll(root, "a"); ii.hasNext();) {
      Element a = ii.next();
      String href = HtmlUtils.getAttribute(a, "href", null, true);
      if(href == null)
        continue;
      for (Pattern prm : prms) {
        Matcher m = prm.matcher(href);
        if(m.find()) {
          String id = m.group(1);
          if(issueData.getPage() == Util.toInt(id, -1)) {
            String oppositeAction = m.group(2);
            return ArrayUtil.indexOf(oppositeActionPrm, oppositeAction) >= 0;
          } else {
            Log.warn("action link for other issue [" + id + "][" + issueData.getPage() + "][" + prm.pattern() + "]");
          }
        }
      }
    }
    return null;
  }

  /**
   * Determines from the links of the issue comments whether the user can edit and delete
   * his own comments and the comments of others.
   *
   * @param root issue page as JDOM element
   */
  public void readCommentPermissions(Element root) {
    // Each flag stays null until a comment of its scope has been seen; the loop stops once all
    // four are known.
    Boolean ownEdit = null;
    Boolean allEdit = null;
    Boolean ownDelete = null;
    Boolean allDelete = null;
    for (Object element : findComments(root) ) {
      Element msgContainer = (Element)element;
      IssueSnapshot permissions = readCommentFlags(msgContainer);
      Boolean editCommentOwn = (Boolean) permissions.getFirst();
      boolean canEdit = Util.NN((Boolean) permissions.getSecond(), false);
      boolean canDelete = Util.NN((Boolean) permissions.getThird(), false);
      // A comment whose author cannot be found is treated as someone else's comment.
      if (editCommentOwn == null) {
        String text = HtmlUtils.toDebugString(msgContainer);
        Log.warn("could not find author in comment [" + text + ']');
        editCommentOwn = false;
      }
      if (editCommentOwn) {
        // Compares with flags from earlier comments of the same scope before overwriting them; a
        // mismatch is only reported.
        checkPermissions(ownEdit, ownDelete, canEdit, canDelete, msgContainer, "own");
        ownEdit = canEdit;
        ownDelete = canDelete;
        issueData.setCanEditOwnComments(canEdit);
        issueData.setCanDeleteOwnComments(canDelete);
      } else {
        checkPermissions(allEdit, allDelete, canEdit, canDelete, msgContainer, "all");
        allEdit = canEdit;
        allDelete = canDelete;
        issueData.setCanEditAllComments(canEdit);
        issueData.setCanDeleteAllComments(canDelete);
        /*
          If the user can edit others comments they must have edit rights to their own comments as well.
          Also true for delete rights.
        */
        if (canEdit) {
          ownEdit = true;
          issueData.setCanEditOwnComments(true);
        }
        if (canDelete) {
          ownDelete = true;
          issueData.setCanDeleteOwnComments(true);
        }
      }
      if (ownEdit != null && ownDelete != null && allEdit != null && allDelete != null)
        break;
    }
  }

  /**
   * Comment blocks are div elements whose id matches commentIdPattern; the result can be iterated
   * only once.
   */
  private static Iterable findComments(Element issue) {
    return Collections15.iterableOnce(
      HtmlUtils.findAllMatching(issue, "div", "id", commentIdPattern, HtmlUtils.PATTERN_FIND));
  }

  /**
   * Returns a triple: whether the comment's author is the current user (null if no author link is
   * found), and whether any link leads to the edit or the delete comment page. Names are compared
   * in lower case, and the scan stops once both links and the author are known.
   */
  private IssueSnapshot readCommentFlags(Element container) {
    Boolean commentAuthorOwn = null;
    boolean canEdit = false;
    boolean canDelete = false;
    String currentUser = Util.lower(getUsername());
    for (Element a : (Iterable<Element>) (Iterable) Collections15.iterableOnce(HtmlUtils.findAll(container, "a"))) {
      String author = extractAuthorName(a);
      if (author != null) {
        Boolean lastCommentAuthorOwn = commentAuthorOwn;
        commentAuthorOwn = Util.lower(author).equals(currentUser);
        // All author links in one comment must agree on ownership; this is checked only with
        // assertions enabled.
        assert lastCommentAuthorOwn == null || lastCommentAuthorOwn == commentAuthorOwn : HtmlUtils.toDebugString(container) +
          "------------------\r\n\r\n" +
          HtmlUtils.toDebugString(a);
      }
      String href = HtmlUtils.getAttribute(a, "href", "", true);
      canEdit |= editCommentPattern.matcher(href).find();
      canDelete |= deleteCommentPattern.matcher(href).find();
      if (canEdit && canDelete && commentAuthorOwn != null)
        break;
    }
    return IssueSnapshot.of(commentAuthorOwn, canEdit, canDelete);
  }

  /**
   * Returns null when the href query has no name parameter; a missing query is read as empty.
   */
  private String extractAuthorName(Element a) {
    String href = HtmlUtils.getAttribute(a, "href", "", true);
    try {
      String query = Util.NN(new URI(href, true).getQuery());
      Matcher m = authorNamePattern.matcher(query);
      if (!m.find())
        return null;
      return m.group(1);
    } catch (URIException e) {
      // With assertions disabled, a malformed href is treated as having no author.
      assert false : e;
      return null;
    }
  }

  /**
   * Verifies that the permissions found in a comment agree with the permissions already known for the scope.
   * @param instanceEdit currently known edit permissions
   * @param instanceDelete currently known delete permissions
   * @param canEdit new edit property
   * @param canDelete new delete property
   * @param container container element where new permissions were found
   * @param scope scope of permissions (currently own or all)
   */
  private void checkPermissions(Boolean instanceEdit, Boolean instanceDelete, boolean canEdit, boolean canDelete,
    Element container, String scope)
  {
    // && binds tighter than ||, so edit and delete are checked separately, and only a flag already
    // seen (non-null) can conflict, e.g. own edit true on an earlier comment but false now.
    if (instanceEdit != null && instanceEdit != canEdit || instanceDelete != null && instanceDelete != canDelete) {
      String msg = instanceEdit + " " + canEdit + " | " + instanceDelete + " " + canDelete + " [" +
        HtmlUtils.toDebugString(container) + ']';
      assert false : msg;
      Log.warn("conflicting comment permissions for " + scope + ": " + msg);
    }
  }

  /**
   * Looks for the watcher count first near the link to the watcher list, then in the issue details table.
   * @return watcher count or null
   */
  private Integer findWatcherCount(Element root) {
    Integer w = watcherCountFromLink(root);
    if (w != null)
      return w;
    Element table = HtmlUtils.findFirstWithAttribute(root, "table", "id", "issuedetails");
    if (table == null) {
      Log.warn("cannot find issue detail table for issue " + issueData.getPage());
      return null;
    }
    List rows = HtmlUtils.listAll(table, "tr");
    Integer watchCount = null;
    // Rows are scanned bottom up: a row headed Watchers returns its number at once, otherwise the
    // bottom-most row holding any number is kept as a fallback.
    for (int i = rows.size() - 1; i >= 0; i--) {
      List children = ((Element) rows.get(i)).getChildren();
      if (children.size() < 2)
        continue;
      Element rowHead = (Element) children.get(0);
      if (HtmlUtils.getText(rowHead).contains("Watchers")) {
        Element span = (Element) children.get(1);
        // Climbs at most 5 levels from the value cell and stops at the enclosing row.
        Integer count = findCountNear(span, 5, "tr");
        if (count != null)
          return count;
      } else if (watchCount == null) {
        Element span = (Element) children.get(1);
        Integer count = findCountNear(span, 5, "tr");
        if (count != null)
          watchCount = count;
      }
    }
    if (watchCount == null)
      Log.warn("cannot determine watcher count for issue " + issueData.getPage());
    return watchCount;
  }

  /**
   * Returns the first number found near a link to this issue's watcher management page; any such
   * link sets hasManageLink even if no number is found.
   */
  private Integer watcherCountFromLink(Element root) {
    Object lastSearchFailed = null;
    for(Iterator ii = HtmlUtils.findAll(root, "a"); ii.hasNext();) {
      Element a = (Element) ii.next();
      String href = HtmlUtils.getAttribute(a, "href", null, true);
      if(href != null && href.contains("/secure/ManageWatchers!default.jspa?id=" + issueData.getPage())) {
        hasManageLink = true;
        Integer wc = findCountNear(a, 5, "td");
        if(wc != null)
          return wc;
      }
    }
    return null;
  }

  /**
   * Walks up from element, at most distance levels, and returns the first element text that
   * ConversionSettings.toInt reads as zero or more; an element named sibling is still tested but
   * ends the walk. E.g. for a link inside a td, the link's text is tried, then the td's, and the
   * walk stops there.
   */
  private Integer findCountNear(Element element, int distance, String sibling) {
    if(element == null)
      return null;
    int level = 0;
    Element end = element;
    while (end != null && level < distance) {
      String text = HtmlUtils.getText(end);
      int wc = ConversionSettings.toInt(text, -1);
      if(wc >= 0)
        return wc;
      if(end.getName().equalsIgnoreCase(sibling))
        break;
      end = end.getParentElement();
      level++;
    }
    return null;
  }

  /**
   * Finds the number of votes shown on the issue page: the text of span "vote-data" inside
   * link "view-voter-list" or inside a div or dd "votes-val".
   */
  public Integer findVoteCount(Element root) {
    // Only distinct values are kept, so the same count shown twice is not treated as ambiguous.
    List<Integer> values = Collections15.arrayList(1);
    for(Object element : Collections15.iterableOnce(HtmlUtils.findAllWithAttribute(root, "span", "id", "vote-data"))) {
      Element voteData = (Element)element;
      Element link = voteData == null? null : voteData.getParentElement();
      if (link != null && ("a".equalsIgnoreCase(link.getName())
          && "view-voter-list".equals(link.getAttributeValue("id"))
          || voteContainerTags.contains(Util.lower(link.getName()))
          && "votes-val".equals(link.getAttributeValue("id")))) {
        Integer value = Util.toIntOrNull(voteData.getText());
        if (value != null && !values.contains(value))
          values.add(value);
      }
      else {
        // A vote-data span anywhere else is logged and not counted.
        logProblem(Level.SEVERE, "unknown vote data", HtmlUtils.toDebugString(link));
      }
    }
    // With several different counts, the one found first in document order is returned.
    if(values.size() > 1)
      logProblem(Level.SEVERE, "ambiguous vote data", HtmlUtils.toDebugString(root));
    return (Integer) IterableUtils.first(values);
  }
}
