package jira.client;

import org.jdom.Element;

/**
 * Accepts elements of one tag (any letter case) whose class attribute holds the given class among
 * its space-separated names.
 */
public class TagClassFilter extends ElementFilter {
  private final String tag;
  private final String cssClass;

  public TagClassFilter(String tag, String cssClass) {
    this.tag = tag;
    this.cssClass = cssClass;
  }

  public boolean isAccepted(Object object) {
    // Non-element nodes such as text are rejected.
    if (!(object instanceof Element))
      return false;
    Element e = (Element) object;
    // Tag case is ignored, so "DIV" matches "div"; class matching is left to FormParser.hasClass.
    return e.getName().equalsIgnoreCase(tag) && FormParser.hasClass(e, cssClass);
  }
}
