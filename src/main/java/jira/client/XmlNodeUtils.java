/*
 * Static helpers over XPP XmlNode trees: case-insensitive attribute lookup, a search among direct
 * children by tag and attribute, and text extraction that normalizes each text run and walks
 * nested nodes, optionally through a visitor.
 */
package jira.client;

import org.gjt.xpp.XmlNode;

class XmlNodeUtils {

  public static String getAttributeValue(XmlNode node, String attributeName, String defaultValue) {
    int count = node.getAttributeCount();
    // Attribute names are compared without case, and the first match wins.
    for (int i = 0; i < count; i++)
      if (attributeName.equalsIgnoreCase(node.getAttributeRawName(i)))
        return node.getAttributeValue(i);
    return defaultValue;
  }

  public static XmlNode findChild(XmlNode node, String tagName, String attrName, String attrValue) {
    // Only direct children are searched, and tag names are compared without case.
    for (int i = 0, count = node.getChildrenCount(); i < count; i++) {
      Object obj = node.getChildAt(i);
      if (obj instanceof XmlNode) {
        XmlNode xmlNode = (XmlNode) obj;
        if (xmlNode.getRawName().equalsIgnoreCase(tagName)) {
          if (attrName == null)
            return xmlNode;
          String anotherValue = getAttributeValue(xmlNode, attrName, null);
          // A null attrValue matches a child that lacks the attribute; an attribute that is
          // present must equal attrValue, ignoring case.
          if (anotherValue == null) {
            if (attrValue == null)
              return xmlNode;
          } else if (anotherValue.equalsIgnoreCase(attrValue))
            return xmlNode;
        }
      }
    }
    return null;
  }

  /**
   * Appends the normalized text of the node's children; the visitor, if given, handles text and nested nodes.
   */
  public static void appendText(StringBuffer buffer, XmlNode node, NodeVisitor visitor, VisitorState state) {
    for (int i = 0, count = node.getChildrenCount(); i < count; i++) {
      Object obj = node.getChildAt(i);
      if (obj instanceof String) {
        String text = (String) obj;
        String fixedText = HtmlUtils.normalizeText(text);
        if (visitor != null)
          visitor.text(buffer, obj, fixedText, state);
        else
          buffer.append(fixedText);
      } else if (obj instanceof XmlNode) {
        XmlNode xmlNode = (XmlNode) obj;
        // Without a visitor, nested elements are flattened into their text.
        if (visitor == null) {
          appendText(buffer, xmlNode, visitor, state);
        } else {
          // When startTag returns false the children are skipped, but endTag is still called.
          if (visitor.startTag(buffer, xmlNode, state))
            appendText(buffer, xmlNode, visitor, state);
          visitor.endTag(buffer, xmlNode, state);
        }
      }
    }
  }

  public static String getTrimmedText(XmlNode node) {
    return getText(node).trim();
  }

  public static String getText(XmlNode node) {
    // A null node yields empty text.
    if (node == null)
      return "";
    StringBuffer buffer = new StringBuffer();
    appendText(buffer, node, null, null);
    return buffer.toString();
  }
}
