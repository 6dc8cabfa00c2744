/*
 * Fetches one issue's attachment management page and turns its attachment table into
 * AttachmentKeys records. After the page is checked for an error page, findAttachmentTable picks
 * the table around the first link shaped like an attachment URL, and parseAttachmentRows walks its
 * rows. Each row gets a fresh AttachmentKeys. Cells holding elements go to parseCell (type icon,
 * file link), and text-only cells go to parseSize (order number, size, MIME type). Rows that end
 * up with a file URL are passed to the task through addAttachment. loadContent does nothing, so
 * all the work happens in loadExtra.
 */
package jira.client;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;

class AttachmentsLoader extends AbstractJiraClient {
  /**
   * isComplete drops any row missing one of these keys, and the file URL is the only key listed.
   */
  private static final ConfigKey[] REQUIRED_FIELDS = { AttachmentKeys.fileUrl };
  /**
   * Matches paths such as "/secure/attachment/123/a.txt", optionally under a context path such as
   * "/jira/secure/attachment/123/a.txt". The id segment must be all digits.
   */
  private static final Pattern ATTACHMENT_URL_PATTERN = Pattern.compile("/(.+/)?secure/attachment/\\d+/.*");
  /**
   * Exactly one slash and no whitespace, so "text/plain" matches while "text/plain/x" and "text /
   * plain" do not.
   */
  private static final Pattern MIME_TYPE_PATTERN = Pattern.compile("^[^\\s/]+/[^\\s/]+$");
  private static final Pattern ICON_URL_PATTERN = Pattern.compile("/(.+/)?images/icons/attach/.*");
  /**
   * Size units in lower case, compared against Util.lower of the text after the space, so "12 KB"
   * counts as a size and is ignored.
   */
  private static final Set SIZE_UNITS = Collections15.hashSet("b", "bytes", "byte", "kb", "mb", "gb");

  private final AttachmentListTask context;

  public AttachmentsLoader(AuthContext authContext, AttachmentListTask context) {
    super(authContext, context.getStore(), false);
    this.context = context;
  }

  @Override
  protected void loadContent() {
  }

  @Override
  protected void loadExtra() {
    String url = buildAttachmentsUrl();
    HttpRequest request = request(url, true);
    request.execute();
    Document document = request.getHtmlDocument();

    // The issue id is passed as the request identifier so an error page is reported against this
    // issue.
    ErrorPageDetector.checkDocument(document, "" + context.getIssueId(), "getAttachments");

    // Null when no link on the page fits the attachment URL shape inside a td and table; then
    // nothing is added for this issue.
    Element table = findAttachmentTable(document.getRootElement());

    if (table != null)
      parseAttachmentRows(table, url);
  }

  private void parseAttachmentRows(Element firstTable, String docUrl) {
    // 1-based row counter across the whole table, used only to spot an empty first cell in the
    // first row.
    int row = 0;
    for (Iterator iters0 = HtmlUtils.getDescendants(firstTable, "tr"); iters0.hasNext();) {
      Element tr = (Element)iters0.next();
      row++;
      AttachmentKeys values = new AttachmentKeys();
      int cellNumber = 0;
      for (Iterator iters1 = HtmlUtils.getDescendants(tr, "td"); iters1.hasNext();) {
        Element td = (Element)iters1.next();
        cellNumber++;
        List contents = td.getChildren();
        if (contents.size() == 0) {
          String text = HtmlUtils.getText(td);
          if (text.length() == 0) {
            // An empty first cell in the first row ends cell parsing for that row, but the row
            // still goes through isComplete. Empty cells anywhere else are just skipped.
            if (cellNumber == 1 && row == 1)
              break;
            else
              continue;
          }
          // A cell with no child elements can only contribute the order number or the MIME type
          // through parseSize.
          parseSize(values, cellNumber, text);
        } else
          for (Iterator iters2 = contents.iterator(); iters2.hasNext();)
            parseCell(values, (Element)iters2.next(), docUrl);
      }

      if (isComplete(values))
        context.addAttachment(values);
    }
  }

  private boolean isComplete(AttachmentKeys keys) {
    for (int i = 0; i < REQUIRED_FIELDS.length; i++) {
      ConfigKey key = REQUIRED_FIELDS[i];
      Object value = keys.get(key);
      if (value == null)
        return false;
    }
    return true;
  }

  /**
   * Only two kinds of child are used. An img whose src is under images/icons/attach gives the icon
   * URL, resolved against the page URL, and the type name from alt, falling back to title. An
   * anchor whose href matches the attachment pattern gives the file URL and, when its text is
   * non-empty, the file name. Any other element is only logged at debug level.
   */
  private void parseCell(AttachmentKeys keys, Element child, String docUrl) {
    if ("img".equalsIgnoreCase(child.getName())) {
      String src = HtmlUtils.getAttribute(child, "src", null, false);
      if (ICON_URL_PATTERN.matcher(src).matches()) {
        setIfAbsent(keys, AttachmentKeys.typeIconUrl, UrlBuilder.resolve(UrlBuilder.normalizeUrl(src), docUrl));
        String att = HtmlUtils.getAttribute(child, "alt", null, true);
        if (att == null)
          att = HtmlUtils.getAttribute(child, "title", null, true);
        if (att != null)
          setIfAbsent(keys, AttachmentKeys.attachmentType, att);
        return;
      }
    } else if ("a".equalsIgnoreCase(child.getName())) {
      String text = HtmlUtils.getAttribute(child, "href", null, false);
      String label = HtmlUtils.getText(child);
      // Action links are rejected by their label before the href is checked, so their text is
      // never stored as a file name.
      if ("Download".equalsIgnoreCase(label))
        return;
      else if ("Delete".equalsIgnoreCase(label))
        return;

      if (ATTACHMENT_URL_PATTERN.matcher(text).matches()) {
        setIfAbsent(keys, AttachmentKeys.fileUrl, UrlBuilder.resolve(text, docUrl));
        if (label.length() > 0)
          setIfAbsent(keys, AttachmentKeys.fileName, label);
        return;
      }
    }

    Log.debug("cannot understand " + child);
  }

  /**
   * A positive integer such as "3" becomes the attachment order. Text with one inner space, a
   * decimal before it and a known unit after it, such as "1.5 kb", is recognised as a size and
   * discarded. Text without spaces that matches MIME_TYPE_PATTERN becomes the MIME type. Anything
   * else, including "0", is ignored.
   */
  private void parseSize(AttachmentKeys keys, int cellNumber, String text) {
    int i = Util.toInt(text, -1);
    if (i > 0) {
      setIfAbsent(keys, AttachmentKeys.attachmentOrder, Integer.valueOf(i));
    } else {
      int p = text.indexOf(' ');
      // Requires exactly one space that is not the first character, so "1.5 kb" passes and "1.5
      // kb" or " kb" does not.
      if (p > 0 && p == text.lastIndexOf(' ')) {
        BigDecimal bd = null;
        try {
          bd = new BigDecimal(text.substring(0, p));
        } catch (NumberFormatException e) {
          // not a number
        }
        if (bd != null) {
          String unit = text.substring(p + 1);
          if (SIZE_UNITS.contains(Util.lower(unit)))
            return;
        }
      }
      // p == -1 means the text has no space at all. Spaced text that is not a size is dropped
      // here.
      if (p == -1 && MIME_TYPE_PATTERN.matcher(text).matches()) {
        setIfAbsent(keys, AttachmentKeys.mimeType, text);
      }
    }
  }

  /**
   * The first value stored for a key wins, so when several cells of a row match, the earliest in
   * document order is kept.
   */
  private void setIfAbsent(AttachmentKeys keys, ConfigKey key, Object value) {
    if (keys.get(key) == null)
      keys.put(key, value);
  }

  // finds the table enclosing the first attachment link
  private Element findAttachmentTable(Element element) {
    for (Iterator iters = HtmlUtils.getDescendants(element, "a"); iters.hasNext();) {
      Element a = (Element)iters.next();
      String url = HtmlUtils.getAttribute(a, "href", null, false);
      // The cheap substring test runs before the full regex. The loop keeps scanning anchors until
      // one also sits inside a td inside a table.
      if (url != null && url.indexOf("/secure/attachment/") >= 0 && ATTACHMENT_URL_PATTERN.matcher(url).matches()) {
        Element td = HtmlUtils.getAncestor((Content)a, "td");
        if (td != null) {
          Element table = HtmlUtils.getAncestor((Content)td, "table");
          if (table != null)
            return table;
        }
      }
    }
    return null;
  }

  private String buildAttachmentsUrl() {
    return getBaseUrl() + "/secure/ManageAttachments.jspa?decorator=none&id=" + context.getIssueId();
  }
}
