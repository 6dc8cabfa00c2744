/*
 * Abstract view of an HTML tree's element and text nodes as plain Objects, letting HtmlTextHandler
 * walk JDOM or XPP trees; callers must pass nodes of the matching tree type.
 */
package jira.client;

import java.util.List;

public abstract class NodeAdapter {
  public abstract String getTagName(Object node);
  public abstract String getAttribute(Object node, String attrName, String def);
  public abstract Object findChild(Object node, String tagName, String attrName, String attrValue);
  public abstract List getChildren(Object node);
  public abstract boolean isElement(Object node);
  public abstract Object getParent(Object node);
  public abstract boolean isText(Object node);
  public abstract String getText(Object node);
  public abstract String getElementText(Object node);
}
