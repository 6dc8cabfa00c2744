/*
 * Holds an HTML form element together with its parsed parameters and the action string it was
 * found by. A Form is located on a page by exact action or by action substrings. Its fields are
 * then read or changed through the shared params object, and it is submitted through an
 * IssueFormHandler, which may yield the next form. withAction gives a copy whose params can change
 * without touching the original.
 */
package jira.client;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

class Form {
  private final Element formElement;
  private final FormParams params;
  private final String action;

  private Form(Element formElement, FormParams params, String action) {
    this.formElement = formElement;
    this.params = params;
    this.action = action;
  }

  /**
   * Matches the action attribute exactly and returns null when no form has it.
   */
  public static Form findByAction(Document page, String action, boolean logHiddenParams) {
    Element e = HtmlUtils.findElement(page.getRootElement(), "form", "action", action);
    if (e == null)
      return null;
    FormParams params = FormParser.parseParams(e, logHiddenParams);
    return new Form(e, params, action);
  }

  /**
   * Returns the first form whose action contains every piece, skipping forms with no or empty
   * action; for example pieces "Link" and "jspa" match "/secure/LinkJiraIssue.jspa". With no
   * pieces, the first form having any action matches. The stored action is the full attribute
   * value.
   */
  public static Form findByActionParts(Document page, boolean logHiddenParams, String ... pieces) {
    Iterator f = HtmlUtils.childrenNamed(page.getRootElement(), "form");
    while (f.hasNext()) {
      Element e = (Element) f.next();
      String actionAttr = e.getAttributeValue("action");
      if (actionAttr == null || actionAttr.isEmpty())
        continue;
      boolean match = true;
      for (String piece : pieces) {
        if (actionAttr.indexOf(piece) < 0) {
          match = false;
          break;
        }
      }
      if (match) {
        FormParams params = FormParser.parseParams(e, logHiddenParams);
        return new Form(e, params, actionAttr);
      }
    }
    return null;
  }

  public Document submit(IssueFormHandler client, boolean hasError, String submitName) {
    return client.submitForm(formElement, params, hasError, submitName);
  }

  /**
   * May return null: when the expected form is missing, the page is checked for a login prompt,
   * which throws; otherwise null comes back to the caller.
   */
  public Form submitAndFind(IssueFormHandler client, boolean hasError, String submitName, String expectedAction,
    boolean logAction)
  {
    Document doc = submit(client, hasError, submitName);
    Form form = findByAction(doc, expectedAction, logAction);
    if (form == null) {
      ErrorPageDetector.throwIfLoginRequired(doc.getRootElement());
    }
    return form;
  }

  /**
   * Only select elements count; a missing one throws JiraUploadException naming this form and the
   * field.
   */
  public OptionValueValidator field(String name) {
    Element e = HtmlUtils.findElement(formElement, "select", "name", name);
    if (e == null) {
      String description = this + ": no field named " + name;
      throw new JiraUploadException(
        description,
        "Upload Problem", "We could not upload changes to JIRA:\n" + description,
        ErrorCategory.GENERIC_UPDATE);
    }
    return new OptionValueValidator(this, e, name);
  }

  public void setField(String field, String value) {
    params.set(field, value);
  }

  public String getField(String field) {
    return (String) params.get(field);
  }

  public List getFieldValues(String fieldName) {
    return params.getValues(fieldName);
  }

  /**
   * Throws ClientException when the parsed parameters lack the named field.
   */
  public void requireField(String name) {
    if (!params.has(name)) {
      throw new ClientException(name + " not set");
    }
  }

  public void dump() {
    dumpTo(System.out);
  }

  private void dumpTo(PrintStream stream) {
    HtmlUtils.dump(formElement, stream);
  }

  public String submitForText(IssueFormHandler client, boolean hasError, String submitName) {
    return client.submitFormAndExtractKey(formElement, params, hasError, submitName);
  }

  @Override
  public String toString() {
    return "form(" + action + ")";
  }

  /**
   * Shares the same form element but copies the params, so setField on the result leaves this form
   * unchanged.
   */
  public Form withAction(String action) {
    return new Form(formElement, FormParams.copy(params), action);
  }

  public Element getFormElement() {
    return formElement;
  }

  public FormParams getParams() {
    return params;
  }
}
