/*
 * Adapts JDOM trees to NodeAdapter, with Element as the tag node and Text as the text node.
 * Attribute and child lookups delegate to HtmlUtils with a final true flag. getChildren returns
 * the element's full content list, text nodes included, and getParent yields null when the parent
 * is not an Element, such as the Document at the root.
 */
package jira.client;

import java.util.List;

import org.jdom.Element;
import org.jdom.Parent;
import org.jdom.Text;

public class JdomNodeAdapter extends NodeAdapter {
  public static final JdomNodeAdapter INSTANCE = new JdomNodeAdapter();

  @Override
  public String getTagName(Object node) {
    return ((Element) node).getName();
  }

  @Override
  public String getAttribute(Object node, String attrName, String def) {
    return HtmlUtils.getAttribute((Element) node, attrName, def, true);
  }

  @Override
  public Object findChild(Object node, String tagName, String attrName, String attrValue) {
    return HtmlUtils.findChild((Element) node, tagName, attrName, attrValue, true);
  }

  @Override
  public List getChildren(Object node) {
    return ((Element) node).getContent();
  }

  @Override
  public boolean isElement(Object node) {
    return node instanceof Element;
  }

  @Override
  public Object getParent(Object node) {
    Parent parent = ((Element) node).getParent();
    // A root element's parent is the Document, which maps to null so callers stop there.
    return (Object) parent instanceof Element ? (Element) parent : null;
  }

  @Override
  public boolean isText(Object node) {
    return node instanceof Text;
  }

  @Override
  public String getText(Object node) {
    return ((Text) node).getText();
  }

  @Override
  public String getElementText(Object node) {
    return HtmlUtils.getText((Element) node);
  }
}
