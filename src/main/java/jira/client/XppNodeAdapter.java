package jira.client;

import java.util.List;

import org.gjt.xpp.XmlNode;

/**
 * Adapts XPP XmlNode trees to NodeAdapter. Elements are XmlNode, and text children are plain
 * Strings, so isText and getText test for and cast to String. Tag names come from the raw name,
 * attribute and child lookups go through XmlNodeUtils, getChildren turns the children enumeration
 * into a List, and element text is returned trimmed.
 */
public class XppNodeAdapter extends NodeAdapter {
  public static final XppNodeAdapter INSTANCE = new XppNodeAdapter();

  @Override
  public String getTagName(Object node) {
    return ((XmlNode) node).getRawName();
  }

  @Override
  public String getAttribute(Object node, String attrName, String def) {
    return XmlNodeUtils.getAttributeValue((XmlNode) node, attrName, def);
  }

  @Override
  public Object findChild(Object node, String tagName, String attrName, String attrValue) {
    return XmlNodeUtils.findChild((XmlNode) node, tagName, attrName, attrValue);
  }

  @Override
  public List getChildren(Object node) {
    return CollectionUtil.toList(((XmlNode) node).children());
  }

  @Override
  public boolean isElement(Object node) {
    return node instanceof XmlNode;
  }

  @Override
  public Object getParent(Object node) {
    return ((XmlNode) node).getParentNode();
  }

  @Override
  public boolean isText(Object node) {
    // Text content appears among an XmlNode's children as String objects rather than as node
    // instances.
    return node instanceof String;
  }

  @Override
  public String getText(Object node) {
    return (String) node;
  }

  @Override
  public String getElementText(Object node) {
    return XmlNodeUtils.getTrimmedText((XmlNode) node);
  }
}
