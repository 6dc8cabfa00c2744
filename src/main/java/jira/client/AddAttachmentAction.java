/*
 * Attaches a local file to an issue by sending multipart or form posts to the server's attachment
 * pages. loadExtra builds a form holding the issue id. If the 4.1 version check passes, it adds a
 * token scraped from the attach page. It then uploads in two steps (temporary file, then convert)
 * when the 4.2 check passes, or in one direct post otherwise. A redirect to ManageAttachments.jspa
 * makes the shared guard throw JiraRuntimeException, which is caught and ignored as the success
 * path. If a response page comes back instead, reportFailure turns it into an exception.
 */
package jira.client;

import java.io.File;
import java.util.List;

import org.almworks.util.Log;
import org.almworks.util.StringUtil;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class AddAttachmentAction extends AbstractJiraClient {

  private final int issueId;
  private final File file;

  /**
   * Multipart field name that carries the file in the single-step upload.
   */
  private static final String FILE_FIELD = "filename.1";
  private final String baseUrl;

  public AddAttachmentAction(AuthContext context, AuthRequest state, AuthException existingAuthFailure, int issueId, File file, String baseUrl) {
    super(context, state, true, existingAuthFailure);
    this.issueId = issueId;
    this.file = file;
    this.baseUrl = baseUrl;
  }

  @Override
  protected void loadContent() {
  }

  @Override
  public boolean isAuthRequired() {
    return false;
  }

  @Override
  protected void loadExtra() {
    FormParams form = FormParams.create();
    form.add("id", String.valueOf(issueId));
    // A token is requested only when this version check passes; if the page has no token meta tag,
    // the form is sent without one.
    if (isVersionSupported("4.1", true, true)) {
      String atl = fetchAtlToken();
      if (atl != null)
        form.add("atl_token", atl);
    }
    // This check alone picks between the two-step and the single-step upload.
    if (isVersionSupported("4.2", false, false))
      uploadViaTemp(form);
    else
      uploadDirect(form);
  }

  /**
   * Fetches the attach page for this issue and returns the content attribute of its meta tag named
   * atlassian-token, or null when the tag or the attribute is absent.
   */
  private String fetchAtlToken() {
    HttpRequest req =
      request(getBaseUrl() + "/secure/AttachFile!default.jspa?id=" + issueId,
        true);
    Document doc = req.send().getDocument();
    Element elm = HtmlUtils.findElement(doc.getRootElement(), "meta", "name", "atlassian-token");
    if (elm != null) {
      Attribute attr = elm.getAttribute("content");
      if (attr != null) {
        return attr.getValue();
      }
    }
    return null;
  }

  /**
   * The guard keeps no state, so one static instance serves every request of this class.
   */
  private static final RedirectHandler redirectGuard = new AttachmentRedirectGuard();

  private void uploadDirect(FormParams form) {
    HttpRequest req = request(getBaseUrl() + "/secure/AttachFile.jspa", true);
    req.setRedirectHandler(redirectGuard);
    try {
      req.upload(form, FILE_FIELD, file, baseUrl, null, true);
      // Reaching this line means the guard never fired; reportFailure throws in every branch.
      reportFailure(req.getDocument());
    } catch(JiraRuntimeException e) {
      // ignore
    }
  }

  private void uploadViaTemp(FormParams form) {
    // The copy is taken before the first upload, so the second post starts from the same id and
    // token fields and carries no file part.
    FormParams form2 = FormParams.copy(form);
    HttpRequest req = request(getBaseUrl() + "/secure/AttachTemporaryFile.jspa", true);
    // The temporary-upload response is expected to wrap its JSON result in a textarea element.
    Document doc = req.upload(form, "tempFilename", file, baseUrl, null, true).getDocument();
    Element textArea = HtmlUtils.findElement(doc.getRootElement(), "textarea");
    if (textArea == null)
      throw new ClientException("AttachTemporaryFile does not return file ID", "could not find textArea");
    String id = readTemporaryFileId(textArea);
    // The second post names the temporary upload by its id instead of sending the file again.
    form2.add("filetoconvert", id);
    HttpRequest req2 = request(getBaseUrl() + "/secure/AttachFile.jspa", true);
    req2.setRedirectHandler(redirectGuard);
    try {
      req2.post(form2);
      reportFailure(req2.getDocument());
    } catch(JiraRuntimeException e) {
      // ignore
    }
  }

  /**
   * Parses the textarea text as JSON and returns its id only if it is a string; for example
   * {"id":"17"} gives "17", while {"id":17} parses to a Long and falls through to the
   * ClientException, as do bad JSON and non-object results. An errorMsg key throws before the id
   * is read.
   */
  private String readTemporaryFileId(Element textArea) {
    String text = HtmlUtils.getText(textArea);
    try {
      Object jsonParsed = new JSONParser().parse(text);
      if (jsonParsed instanceof JSONObject) {
        JSONObject json = (JSONObject) jsonParsed;
        checkJsonError(json);
        Object id = json.get("id");
        if (id instanceof String)
          return (String) id;
      }
    } catch (ParseException e) {
      Log.warn("HAA: bad JSON " + text);
    }
    throw new ClientException("could not get temporary file ID", text);
  }

  private void checkJsonError(JSONObject json) {
    Object errorMsg = json.get("errorMsg");
    if (errorMsg != null) {
      throw new JiraUploadException(
        "HAA '" + file + "': JIRA reported '" + errorMsg + '\'',
        "Cannot Add Attachment",
        "Cannot Add Attachment\n" + "\n" + "JIRA reported the following error:\n" + errorMsg,
        ErrorCategory.ATTACHMENTS_UPLOAD);
    }
  }

  /**
   * Checks for an access-denied page first, then throws with any collected error messages joined
   * by line separators, or with a generic message when none were found; it never returns normally.
   */
  private void reportFailure(Document doc) {
    Element html = doc.getRootElement();
    ErrorPageDetector.throwIfAccessDenied(html, "add attachment", "");
    List errors = ErrorPageDetector.collectErrorMessages(html);
    String shortDescription = "Cannot Add Attachment";
    if (!errors.isEmpty()) {
      String details = StringUtil.implode(errors, StringUtil.LOCAL_LINE_SEPARATOR);
      throw new JiraUploadException(
        "HAA: no redirect, found errors " + details,
        shortDescription,
        shortDescription + " '" + file + "'\n\nJIRA reported " + Plurals.pluralize("error", errors.size()) + ":\n" + details,
        ErrorCategory.ATTACHMENTS_UPLOAD);
    } else {
      throw new JiraUploadException(
        "HAA: no redirect, errors not detected", shortDescription,
        shortDescription + " '" + file + "'",
        ErrorCategory.ATTACHMENTS_UPLOAD);
    }
  }
}
