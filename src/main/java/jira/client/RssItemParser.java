/*
 * Turns the item elements of an RSS issue feed into IssueData objects. getItems checks that the
 * root is rss and iterates item elements at any depth, parseLocale builds the feed Locale from its
 * language element, and parseIssue offers every child of an item to each public parse method in
 * turn. Each of those methods decides from the element's name, directly or through a field lookup,
 * whether it applies, so a child is handled by whichever methods match it. After the loop
 * parseIssue requires an issue key, fills absent comment, attachment and link lists with empty
 * lists, derives a missing project key from the issue key and records the locale.
 */
package jira.client;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;

public class RssItemParser {
  /**
   * The parser holds no fields, so the shared INSTANCE carries no state between calls.
   */
  RssItemParser() {
  }

  public static final RssItemParser INSTANCE = new RssItemParser();

  public void parseComments(Element element, IssueData issueData, Locale locale) {
    if (!"comments".equalsIgnoreCase(element.getName()))
      return;
    List children = element.getChildren();
    // i counts every child, including skipped ones, so the positions passed to addComment can have
    // gaps.
    for (int i = 0; i < children.size(); i++) {
      Element comment = (Element) children.get(i);
      if (!"comment".equalsIgnoreCase(comment.getName())) {
        Log.warn("comments contains " + comment.getName());
        continue;
      }
      // A missing or malformed id yields -1 and the comment is still added with that id.
      int id = parseCommentId(comment);
      String authorHTML = HtmlUtils.getAttributeValue(comment, "author", null, true);
      String dateText = HtmlUtils.getAttributeValue(comment, "created", null, true);
      String level = HtmlUtils.getAttributeValue(comment, "level", null, true);
      String roleLevel = HtmlUtils.getAttributeValue(comment, "rolelevel", null, true);
      String groupLevel = HtmlUtils.getAttributeValue(comment, "grouplevel", null, true);
      String messageHTML = readHtmlText(comment);
      Date creation = DateParser.parseDate(dateText, locale);
      // Unlike a bad id, an unparsable date drops the whole comment.
      if (creation == null) {
        Log.warn("cannot parse date [" + dateText + "], comment is not added");
        continue;
      }
      issueData.addComment(id, authorHTML, creation, level, roleLevel, groupLevel, messageHTML, null, null, i);
    }
  }

  /**
   * Returns the integer id attribute, or -1 when it is absent or not an integer, logging a warning
   * in both cases.
   */
  private int parseCommentId(Element comment) {
    String idText = HtmlUtils.getAttributeValue(comment, "id", null, false);
    if (idText == null) {
      Log.warn("could not get comment id ["  + HtmlUtils.toDebugString(comment) + ']');
      return -1;
    }
    int id = -1;
    try {
      id = Integer.parseInt(idText);
    } catch (NumberFormatException e) {
      Log.warn("cannot understand comment id format [" + idText + ']');
    }
    return id;
  }

  /**
   * @return true if attachments element was handled
   */
  public boolean parseAttachments(Element attachments, IssueData issueData, String baseUrl, Locale locale) {
    if (!"attachments".equalsIgnoreCase(attachments.getName()))
      return false;
    if (baseUrl == null || baseUrl.length() == 0) {
      // The assertion only fires with assertions enabled; otherwise the method returns false, the
      // same result as for a foreign element.
      assert false : "no base url";
      return false;
    }
    int index = 0;
    for (Iterator attachmentIterator = attachments.getChildren().iterator(); attachmentIterator.hasNext();) {
      Element attachment = (Element) attachmentIterator.next();
      if (!"attachment".equalsIgnoreCase(attachment.getName()))
      {
        Log.warn("attachments contains " + attachment.getName());
        continue;
      }
      String id = HtmlUtils.getAttributeValue(attachment, "id", null, true);
      // Skipped attachments do not advance index, so the ones that are added stay numbered
      // consecutively.
      if (id == null) {
        assert false : attachment;
        Log.warn("no attachment id, skipping");
        continue;
      }
      String name = HtmlUtils.getAttributeValue(attachment, "name", null, true);
      if (name == null) {
        assert false : attachment;
        Log.warn("no attachment name, skipping");
        continue;
      }
      String size = HtmlUtils.getAttributeValue(attachment, "size", null, true);
      String authorHTML = HtmlUtils.getAttributeValue(attachment, "author", null, true);
      String createdString = HtmlUtils.getAttributeValue(attachment, "created", null, true);
      // Incremented before use, so the first added attachment gets index 1.
      index++;

      issueData.addAttachment(index, baseUrl, id, name, size, authorHTML, createdString, locale);
    }
    // Returns true even when every child was skipped.
    return true;
  }

  public void parseLabels(Element element, IssueData issueData) {
    if (!"labels".equalsIgnoreCase(element.getName()))
      return;
    List labelElements = element.getChildren();
    // All label texts go into one list stored under the fixed field id "labels"; a labels element
    // with no label children still records an empty list.
    List values = Collections15.arrayList();
    for (Iterator it = labelElements.iterator(); it.hasNext();) {
      Element labelElement = (Element) it.next();
      if (!isLabel(labelElement)) {
        Log.warn("labels contains " + labelElement.getName());
        continue;
      }
      String label = HtmlUtils.getText(labelElement);
      values.add(new FieldValue(label, null));
    }
    issueData.addCustomFieldValue("labels", "com.atlassian.jira.plugin.system.customfieldtypes:labels", null, values);
  }

  public void parseCustomFields(Element element, IssueData issueData) {
    if (!"customfields".equalsIgnoreCase(element.getName()))
      return;
    List customfields = element.getChildren();
    for (Iterator it = customfields.iterator(); it.hasNext();) {
      Element customfield = (Element) it.next();
      if (!"customfield".equalsIgnoreCase(customfield.getName())) {
        Log.warn("customfields contains " + customfield.getName());
        continue;
      }
      String fieldId = HtmlUtils.getAttributeValue(customfield, "id", null, false);
      String fieldKey = HtmlUtils.getAttributeValue(customfield, "key", null, false);
      // Id and key are both required; the field name may be null when customfieldname is absent.
      if (fieldId == null) {
        Log.warn("ignoring custom field with null id");
        continue;
      }
      if (fieldKey == null) {
        Log.warn("ignoring custom field with null key");
        continue;
      }
      String name = customfield.getChildText("customfieldname");
      List values = Collections15.arrayList();
      Element parentElement = customfield.getChild("customfieldvalues");
      if (parentElement != null) {
        for (Iterator child = parentElement.getChildren().iterator(); child.hasNext();) {
          Element item = (Element) child.next();
          // Label children keep their text as is; other values go through readHtmlText, which
          // yields null for empty text.
          String value = isLabel(item) ? HtmlUtils.getText(item) : readHtmlText(item);
          String key = HtmlUtils.getAttributeValue(item, "key", null, false);
          values.add(new FieldValue(value, key));
        }
        // special case: this field may carry its value as plain text of the values element
        if (values.isEmpty() && "com.atlassian.jira.toolkit:dayslastcommented".equals(fieldKey)) {
          String value = readHtmlText(parentElement);
          if (value != null)
            value = value.trim();
          if (value != null && !value.isEmpty())
            values.add(new FieldValue(value, null));
        }
      }
      // A custom field without a customfieldvalues element is still recorded, with an empty list.
      issueData.addCustomFieldValue(fieldId, fieldKey, name, values);
    }
  }

  private boolean isLabel(Element labelElement) {
    return "label".equalsIgnoreCase(labelElement.getName());
  }

  public void parseDate(Element element, IssueData issueData, Locale locale) {
    String name = element.getName();
    IssueField field;
    if ("created".equalsIgnoreCase(name)) {
      field = IssueField.created;
    } else if ("updated".equalsIgnoreCase(name)) {
      field = IssueField.updated;
    } else if ("due".equalsIgnoreCase(name)) {
      field = IssueField.due;
    } else if ("resolved".equalsIgnoreCase(name)) {
      field = IssueField.resolved;
    } else return;
    String dateString = Util.NN(HtmlUtils.getTextTrim(element));
    // Empty date text leaves the field unset, and for updated also skips updatedString.
    if (dateString.length() == 0)
      return;
    Date date = DateParser.parseDate(dateString, locale);
    if (date == null)
      Log.warn("cannot parse " + dateString);
    else
      issueData.setValue(field, date);
    // The raw updated text is stored even when it could not be parsed into a date.
    if (field == IssueField.updated)
      issueData.setValue(IssueField.updatedString, dateString);
  }

  public void parseIdElement(Element element, IssueData issueData) {
    // The element name selects the field; the value comes from the element's id attribute, and a
    // missing or non-numeric id sets nothing.
    IssueField field = ClientSupport.findFilterField(element.getName());
    if (field != null) {
      Integer value = parseIntChild(element, "id");
      if (value != null)
        issueData.setValue(field, value);
    }
  }

  public void parseVotes(Element element, IssueData issueData) {
    if ("votes".equalsIgnoreCase(element.getName())) {
      IssueField field = IssueField.votes;
      String votes = HtmlUtils.getTextTrim(element);
      try {
        // Empty or non-numeric text makes parseInt throw NumberFormatException, so it is only
        // logged and votes stays unset.
        issueData.setValue(field, Integer.parseInt(votes));
      } catch (NumberFormatException e) {
        Log.warn("int " + votes + " for " + element.getName());
      }
    }
  }

  public void parseIssueLinks(Element element, IssueData issueData) {
    if (!"issuelinks".equalsIgnoreCase(element.getName()))
      return;
    Iterator links = element.getChildren().iterator();
    while (links.hasNext()) {
      Element linkType = (Element) links.next();
      if (!"issuelinktype".equalsIgnoreCase(linkType.getName())) {
        Log.warn("issuelinks contains " + linkType.getName());
        continue;
      }
      // Link types without a parsable id are skipped; the outward and inward groups of one type
      // share its id and name.
      Integer id = parseIntChild(linkType, "id");
      if (id == null) {
        Log.warn("no id in issuelinktype");
        continue;
      }
      String name = linkType.getChildText("name");
      Element outward = linkType.getChild("outwardlinks");
      if (outward != null) {
        String description = HtmlUtils.getAttributeValue(outward, "description", null, true);
        addIssueLinks(issueData, outward, id, name, LinkDirection.OUTWARD, description);
      }
      Element inward = linkType.getChild("inwardlinks");
      if (inward != null) {
        String description = HtmlUtils.getAttributeValue(inward, "description", null, true);
        addIssueLinks(issueData, inward, id, name, LinkDirection.INWARD, description);
      }
    }
  }

  public void parseSubtasks(Element element, IssueData issueData) {
    if (!"subtasks".equalsIgnoreCase(element.getName()))
      return;
    List subtasks = element.getChildren();
    for (Iterator it = subtasks.iterator(); it.hasNext();) {
      Element subtask = (Element) it.next();
      if (!"subtask".equalsIgnoreCase(subtask.getName())) {
        Log.warn("sub-tasks contains " + subtask.getName());
        continue;
      }
      Integer id = parseIntChild(subtask, "id");
      if (id == null) {
        Log.warn("no sub-task id");
        continue;
      }
      // The sub-task key is the element text and its id comes from the id attribute.
      String key = HtmlUtils.getText(subtask);
      issueData.addSubtask(key, id.intValue());
    }
  }

  public void parseTimeTracking(Element element, IssueData issueData) {
    String name = element.getName();
    IssueField field;
    if ("timespent".equalsIgnoreCase(name)) {
      field = IssueField.timeSpentSeconds;
    } else if ("timeestimate".equalsIgnoreCase(name)) {
      field = IssueField.estimateSeconds;
    } else if ("timeoriginalestimate".equalsIgnoreCase(name)) {
      field = IssueField.originalEstimateSeconds;
    } else return;
    // The value comes from the seconds attribute, not from the element text.
    Integer seconds = parseIntChild(element, "seconds");
    if (seconds == null) {
      Log.warn(name + " without seconds");
    } else
      issueData.setValue(field, seconds);
  }

  public void parseVersionsAndComponents(Element element, IssueData issueData) {
    String name = element.getName();
    IssueField field;
    if ("version".equalsIgnoreCase(name))
      field = IssueField.versions;
    else if ("fixVersion".equalsIgnoreCase(name))
      field = IssueField.fixedVersions;
    else if ("component".equalsIgnoreCase(name))
      field = IssueField.components;
    else
      return;
    // Each matching element adds one value, so repeated version, fixVersion or component elements
    // accumulate.
    issueData.add(field, HtmlUtils.getText(element));
  }

  public void parseTextField(Element element, IssueData issueData) {
    IssueField field = ClientSupport.findFieldByName(element.getName());
    if (field == null)
      return;
    String value;
    // Text fields keep HTML through readHtmlText, which can give null for empty text; other fields
    // store the plain element text.
    if (ClientSupport.isTextField(field)) {
      value = readHtmlText(element);
    } else
      value = HtmlUtils.getText(element);
    issueData.setValue(field, value);
  }

  /**
   * Returns CDATA content unchanged, because it already holds raw HTML. Only plain text goes
   * through XmlTextParser. Empty text is null, as the local item holds no text.
   */
  private static String readHtmlText(Element textField) {
    String htmlText = HtmlUtils.getText(textField);
    if (htmlText.length() == 0)
      return null;
    List content = textField.getContent();
    // A single CDATA node among the children is enough to return the whole text as raw HTML.
    for (Iterator i = content.iterator(); i.hasNext();) {
      Object o = i.next();
      if (o instanceof CDATA)
        return htmlText;
    }
    return TextParser.parseText(htmlText);
  }

  public void parseProject(Element element, IssueData issueData) {
    // Unlike the other name checks, this comparison is case-sensitive.
    if ("project".equals(element.getName())) {
      String key = HtmlUtils.getAttributeValue(element, "key", null, false);
      issueData.setValue(IssueField.projectKey, key);
    }
  }

  public void parseUser(Element element, IssueData issueData) {
    String username = HtmlUtils.getAttributeValue(element, "username", null, true);
    // A missing or empty username leaves the user field untouched.
    if (username == null || username.length() <= 0)
      return;
    IssueField field;
    String elementName = element.getName();
    if ("assignee".equalsIgnoreCase(elementName)) {
      field = IssueField.assigneeUser;
    } else if ("reporter".equalsIgnoreCase(elementName)) {
      field = IssueField.reporterUser;
    } else {
      Log.warn("username in " + elementName);
      return;
    }
    // A username of "-1" is stored as null, clearing the user field.
    if ("-1".equals(username))
      username = null;
    issueData.setValue(field, username);
  }

  private void addIssueLinks(IssueData issueData, Element element, int id, String name, LinkDirection direction, String description) {
    Iterator it = element.getChildren().iterator();
    while (it.hasNext()) {
      Element link = (Element) it.next();
      Element issuekey = link.getChild("issuekey");
      if (issuekey == null) {
        Log.warn("issuelink does not contain issuekey");
        continue;
      }
      // Links without an issuekey child or a numeric id attribute on it are skipped.
      Integer linkKeyId = parseIntChild(issuekey, "id");
      if (linkKeyId == null) {
        Log.warn("issuekey does not contain id");
        continue;
      }
      String linkKey = HtmlUtils.getText(issuekey);
      issueData.addLink(id, name, direction, linkKey, linkKeyId, description);
    }
  }

  /**
   * Reads the named attribute of the element, not a child element, and returns its int value, or
   * null when the attribute is absent or non-numeric, logging only the latter.
   */
  private Integer parseIntChild(Element element, String name) {
    String s = HtmlUtils.getAttributeValue(element, name, null, false);
    Integer result = null;
    if (s != null) {
      try {
        result = Integer.parseInt(s);
      } catch (NumberFormatException e) {
        Log.warn(name + " " + s + " in " + element.getName());
      }
    }
    return result;
  }


  public static Iterator getItems(org.jdom.Document doc, String url) {
    // A document without a root gives an empty iterator, while a root other than rss throws
    // XmlResponseException naming the url.
    if (!doc.hasRootElement()) {
      Log.warn("No root element at " + url);
      return Collections15.emptyIterator();
    }
    Element rootElement = doc.getRootElement();
    if (!"rss".equalsIgnoreCase(rootElement.getName()))
      throw new XmlResponseException(url, "returned document: " + rootElement.getName());
    return HtmlUtils.iterateDescendants(rootElement, "item");
  }

  public static Locale parseLocale(Element rss) {
    Element languageElement = HtmlUtils.findElement(rss, "language");
    if (languageElement == null)
      return null;
    String languageText = HtmlUtils.getTextTrim(languageElement);
    // a "language-country" tag is split into its two parts
    int dash = languageText.indexOf('-');
    // "en-us" has its dash at 2 and gives Locale("en", "US"); text without a dash, or with the
    // dash as last character such as "en-", becomes the whole language code.
    if (dash < 0 || dash >= languageText.length() - 1)
      return new Locale(languageText);
    else {
      String languageCode = languageText.substring(0, dash);
      String countryCode = Util.upper(languageText.substring(dash + 1));
      return new Locale(languageCode, countryCode);
    }
  }

  public static IssueData parseIssue(Element item, Locale locale, String earl, String baseUrl) {
    IssueData issueData = new IssueData(IssueOrigin.XML);

    List children = item.getChildren();
    RssItemParser parser = INSTANCE;

    String updatedString = null;

    for (Iterator it = children.iterator(); it.hasNext();) {
      Element child = (Element) it.next();
      parser.parseTextField(child, issueData);
      parser.parseProject(child, issueData);
      parser.parseIdElement(child, issueData);
      parser.parseUser(child, issueData);
      parser.parseDate(child, issueData, locale);
      parser.parseTimeTracking(child, issueData);
      parser.parseVotes(child, issueData);
      parser.parseVersionsAndComponents(child, issueData);
      parser.parseComments(child, issueData, locale);
      parser.parseCustomFields(child, issueData);
      parser.parseLabels(child, issueData);
      parser.parseIssueLinks(child, issueData);
      parser.parseSubtasks(child, issueData);
      parser.parseAttachments(child, issueData, baseUrl, locale);

      // The raw updated text is kept only for the debug log line below.
      if (FieldKeyUtil.DEBUG_UPDATE_TIME && "updated".equalsIgnoreCase(child.getName())) {
        updatedString = Util.NN(HtmlUtils.getTextTrim(child));
      }
    }

    // Throws when no child supplied a key, so key below is never null.
    requireKey(issueData, earl);

    String key = (String) issueData.getValue(IssueField.key);
    // A project element's key wins; only when none was parsed is the key derived from the issue
    // key.
    if ((String) issueData.getValue(IssueField.projectKey) == null) {
      String projectKey = IssueKeyPatterns.extractProjectKey(key);
      if (projectKey != null)
        issueData.setValue(IssueField.projectKey, projectKey);
    }

    if (FieldKeyUtil.DEBUG_UPDATE_TIME && updatedString != null) {
      Date occurDate = (Date) issueData.getValue(IssueField.updated);
      Log.debug("upd:: downloaded " + key + "; updated text " + updatedString + "; updated date " + occurDate);
    }

    issueData.setValue(IssueField.locale, locale);

    return issueData;
  }

  private static void requireKey(IssueData issueData, String earl) {
    if (issueData.getValue(IssueField.key) == null)
      throw new XmlResponseException(earl, "an item does not have a key");
    setDefaultEmptyList(issueData, IssueField.comments);
    setDefaultEmptyList(issueData, IssueField.attachments);
    setDefaultEmptyList(issueData, IssueField.links);
  }

  private static void setDefaultEmptyList(IssueData issueData, IssueField field) {
    // Only absent values are filled, so lists built while parsing are kept.
    if (issueData.getValue(field) == null) {
      issueData.setValue(field, (Object) Collections15.emptyList());
    }
  }

}
