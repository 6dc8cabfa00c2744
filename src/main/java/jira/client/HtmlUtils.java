package jira.client;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Reading helpers for the JDOM trees of JIRA's pages and XML views. Element and attribute names are
 * matched without regard to letter case, as HTML pages write them either way.
 */
public class HtmlUtils {
  private HtmlUtils() {
  }

  /**
   * The attribute's value, or the default when the element has no such attribute. With trim, the
   * value is trimmed.
   */
  public static String getAttributeValue(Element element, String name, String defaultValue, boolean trim) {
    if (element == null)
      return defaultValue;
    String value = null;
    // Names compare without case, and the first matching attribute wins.
    for (Iterator it = element.getAttributes().iterator(); it.hasNext();) {
      org.jdom.Attribute a = (org.jdom.Attribute) it.next();
      if (a.getName().equalsIgnoreCase(name)) {
        value = a.getValue();
        break;
      }
    }
    // The default comes back as given and is never trimmed.
    if (value == null)
      return defaultValue;
    return trim ? value.trim() : value;
  }

  /**
   * The text of the element and its descendants, as is; empty for null.
   */
  public static String getText(Element element) {
    // getValue joins the text of all descendants, with tags dropped and white space untouched.
    return element == null ? "" : element.getValue();
  }

  public static String getTextTrim(Element element) {
    return getText(element).trim();
  }

  /**
   * The first element named so, the given one included, in document order.
   */
  public static Element findElement(Element root, String name) {
    return findElement(root, name, null, null);
  }

  /**
   * The first element named so whose attribute has the given value, the given one included, in
   * document order. A null attribute name matches any element of that name.
   */
  public static Element findElement(Element root, String name, String attribute, String value) {
    if (root == null)
      return null;
    // The search runs depth first: the root, then each child's subtree in turn, so the first match
    // in document order is returned.
    if (matches(root, name, attribute, value))
      return root;
    for (Iterator it = root.getChildren().iterator(); it.hasNext();) {
      Element found = findElement((Element) it.next(), name, attribute, value);
      if (found != null)
        return found;
    }
    return null;
  }

  /**
   * The descendants of the root (not the root) named so, in document order.
   */
  public static Iterator iterateDescendants(Element root, String name) {
    List result = Collections15.arrayList();
    if (root != null)
      collect(root, name, result);
    return result.iterator();
  }

  public static String toDebugString(Element element) {
    if (element == null)
      return "null";
    return new XMLOutputter(Format.getCompactFormat()).outputString(element);
  }

  /**
   * Each child is tested before its own children, which keeps results in document order.
   */
  private static void collect(Element parent, String name, List result) {
    for (Iterator it = parent.getChildren().iterator(); it.hasNext();) {
      Element child = (Element) it.next();
      if (child.getName().equalsIgnoreCase(name))
        result.add(child);
      collect(child, name, result);
    }
  }

  private static boolean matches(Element e, String name, String attribute, String value) {
    if (!e.getName().equalsIgnoreCase(name))
      return false;
    if (attribute == null)
      return true;
    String v = getAttributeValue(e, attribute, null, false);
    // Values compare exactly, with case. A null expected value never matches, since v is non-null
    // here.
    return v != null && v.equals(value);
  }

  /**
   * How an attribute value is compared with the expected one.
   */
  public interface ValueMatch {
    boolean matches(String actual, Object expected);
  }

  /**
   * The expected string is one of the space-separated names of the value (as in a class list).
   */
  public static final ValueMatch TOKEN_MATCH = new ValueMatch() {
    public boolean matches(String actual, Object expected) {
      if (actual == null || expected == null)
        return false;
      // The value is trimmed before splitting, so "  a b" gives [a, b]. The expected value goes
      // through String.valueOf, so non-strings work too.
      String[] tokens = actual.trim().split("\\s+");
      for (int i = 0; i < tokens.length; i++)
        if (tokens[i].equals(String.valueOf(expected)))
          return true;
      return false;
    }
  };

  /**
   * This is the same object as TOKEN_MATCH.
   */
  public static final ValueMatch CLASS_MATCHER = TOKEN_MATCH;

  /**
   * The expected Pattern (or regular expression) is found in the value.
   */
  public static final ValueMatch PATTERN_FIND = new ValueMatch() {
    public boolean matches(String actual, Object expected) {
      if (actual == null || expected == null)
        return false;
      // A string is compiled on every call, and an invalid expression throws
      // PatternSyntaxException from here.
      java.util.regex.Pattern p = expected instanceof java.util.regex.Pattern ? (java.util.regex.Pattern) expected
        : java.util.regex.Pattern.compile(String.valueOf(expected));
      // find, not matches: a match anywhere in the value is enough.
      return p.matcher(actual).find();
    }
  };

  private static final ValueMatch EXACT = new ValueMatch() {
    public boolean matches(String actual, Object expected) {
      // The comparison is case-sensitive, and an expected value that is not a String never equals.
      return actual != null && actual.equals(expected);
    }
  };

  /**
   * getAttribute, attribute and attributeOf are plain aliases of getAttributeValue.
   */
  public static String getAttribute(Element element, String name, String defaultValue, boolean trim) {
    return getAttributeValue(element, name, defaultValue, trim);
  }

  public static String attribute(Element element, String name, String defaultValue, boolean trim) {
    return getAttributeValue(element, name, defaultValue, trim);
  }

  public static String attributeOf(Element element, String name, String defaultValue, boolean trim) {
    return getAttributeValue(element, name, defaultValue, trim);
  }

  /**
   * The descendants (not the element itself) named so, in document order; "*" names any element.
   */
  public static Iterator childrenNamed(Element root, String name) {
    // "*" means any element only in these descendant searches; findElement, getChildText and the
    // five-argument findChild take it as a literal name.
    return descendants(root, name, null, null, EXACT).iterator();
  }

  public static Iterator iterateElements(Element root, String name) {
    return childrenNamed(root, name);
  }

  public static Element findFirst(Element root, String name) {
    return findElement(root, name);
  }

  public static Element findFirstWithAttribute(Element root, String name, String attribute, String value) {
    return findElement(root, name, attribute, value);
  }

  public static Element findElementByAttribute(Element root, String name, String attribute, String value) {
    return findElement(root, name, attribute, value);
  }

  /**
   * The first descendant (not the element itself) named so.
   */
  public static Element findChild(Element element, String name) {
    // All descendants are searched, and the whole list is built before the first is taken.
    List found = descendants(element, name, null, null, EXACT);
    return found.isEmpty() ? null : (Element) found.get(0);
  }

  /**
   * The descendants named so whose attribute has exactly the value.
   */
  public static Iterator iterateWithAttribute(Element root, String name, String attribute, String value) {
    return descendants(root, name, attribute, value, EXACT).iterator();
  }

  public static List<Element> findElementsByAttribute(Element root, String name, String attribute, String value) {
    return descendants(root, name, attribute, value, EXACT);
  }

  public static List<Element> findElements(Element root, String name, String attribute, String value) {
    return descendants(root, name, attribute, value, EXACT);
  }

  /**
   * The descendants named so whose attribute value the match accepts.
   */
  public static Iterator iterateMatching(Element root, String name, String attribute, Object value, ValueMatch match) {
    return descendants(root, name, attribute, value, match).iterator();
  }

  public static Iterator findElements(Element root, String name, String attribute, Object value, ValueMatch match) {
    return iterateMatching(root, name, attribute, value, match);
  }

  /**
   * The trimmed text of the first child element named so, or null when there is none.
   */
  public static String getChildText(Element element, String name) {
    if (element == null)
      return null;
    // Direct children only, unlike findChild(Element, String). The child's text includes that of
    // its descendants.
    for (Iterator it = element.getChildren().iterator(); it.hasNext();) {
      Element child = (Element) it.next();
      if (child.getName().equalsIgnoreCase(name))
        return getText(child).trim();
    }
    return null;
  }

  /**
   * The text with runs of white space (non-breaking spaces included) made one space, trimmed.
   */
  public static String getNormalizedText(Element element) {
    // Non-breaking spaces are replaced first, because \s in Java regular expressions does not
    // match them.
    return getText(element).replace('\u00a0', ' ').replaceAll("\\s+", " ").trim();
  }

  public static String toXmlString(Element element) {
    if (element == null)
      return "null";
    // Pretty format trims and reindents text, so the output does not keep the element's white
    // space.
    return new XMLOutputter(Format.getPrettyFormat()).outputString(element);
  }

  /**
   * The markup of the element's content, without the element's own tags.
   */
  public static String getInnerHtml(Element element) {
    if (element == null)
      return null;
    // Raw format keeps text as it is. A null element gives null here, where toXmlString gives
    // "null".
    return new XMLOutputter(Format.getRawFormat()).outputString(element.getContent());
  }

  public static void dump(Element element, java.io.PrintStream stream) {
    stream.println(toXmlString(element));
  }

  private static List<Element> descendants(Element root, String name, String attribute, Object value, ValueMatch match) {
    List<Element> result = Collections15.arrayList();
    if (root != null)
      collectMatching(root, name, attribute, value, match, result);
    return result;
  }

  private static void collectMatching(Element parent, String name, String attribute, Object value, ValueMatch match,
    List<Element> result)
  {
    for (Iterator it = parent.getChildren().iterator(); it.hasNext();) {
      Element child = (Element) it.next();
      if ("*".equals(name) || child.getName().equalsIgnoreCase(name)) {
        // A missing attribute reaches the match as null. EXACT, TOKEN_MATCH and PATTERN_FIND all
        // reject it; any other match must allow for it.
        if (attribute == null || match.matches(getAttributeValue(child, attribute, null, false), value))
          result.add(child);
      }
      // The search also goes on under elements that do not match, so nested matches are found.
      collectMatching(child, name, attribute, value, match, result);
    }
  }

  /**
   * The first child element (direct children only) named so whose attribute has the given value; a
   * null attribute name matches any such element, and a null value matches an element without the
   * attribute. With ignoreCase, the value is compared without regard to letter case.
   */
  public static Element findChild(Element element, String name, String attribute, String value, boolean ignoreCase) {
    if (element == null)
      return null;
    for (Iterator it = element.getChildren().iterator(); it.hasNext();) {
      Element child = (Element) it.next();
      if (!child.getName().equalsIgnoreCase(name))
        continue;
      if (attribute == null)
        return child;
      String actual = getAttributeValue(child, attribute, null, false);
      // A null value picks a child that lacks the attribute. When the child has the attribute, a
      // null value never matches.
      if (actual == null) {
        if (value == null)
          return child;
      } else if (ignoreCase ? actual.equalsIgnoreCase(value) : actual.equals(value))
        return child;
    }
    return null;
  }

  /**
   * Text of a markup text node as the text extractors use it: non-breaking spaces become plain
   * spaces; line breaks are kept (the visitors read them).
   */
  public static String normalizeText(String text) {
    // Only non-breaking spaces change; runs of white space and line breaks stay as they are.
    return text == null ? "" : text.replace('\u00a0', ' ');
  }

  /**
   * The text of the element's content; the visitor, if given, handles text and nested elements (as
   * XmlNodeUtils.appendText does for XPP trees). With visitRoot, the element's own start and end go
   * through the visitor too.
   */
  public static String extractText(Element root, boolean visitRoot, NodeVisitor visitor) {
    StringBuffer buffer = new StringBuffer();
    if (root == null)
      return "";
    VisitorState state = new VisitorState();
    // Without a visitor, visitRoot has no effect and only the content is read.
    if (visitRoot && visitor != null) {
      // A false startTag skips the element's content, but endTag is still called, so a visitor's
      // starts and ends stay paired.
      if (visitor.startTag(buffer, root, state))
        appendText(buffer, root, visitor, state);
      visitor.endTag(buffer, root, state);
    } else {
      appendText(buffer, root, visitor, state);
    }
    return buffer.toString();
  }

  private static void appendText(StringBuffer buffer, Element element, NodeVisitor visitor, VisitorState state) {
    for (Iterator it = element.getContent().iterator(); it.hasNext();) {
      Object obj = it.next();
      if (obj instanceof org.jdom.Text) {
        // Visitors get the text with non-breaking spaces already replaced, along with the raw
        // node.
        String fixedText = normalizeText(((org.jdom.Text) obj).getText());
        if (visitor != null)
          visitor.text(buffer, obj, fixedText, state);
        else
          buffer.append(fixedText);
      } else if (obj instanceof Element) {
        Element child = (Element) obj;
        if (visitor == null) {
          // Without a visitor, nested texts join with no separator: <p>a<b>b</b></p> gives "ab".
          appendText(buffer, child, visitor, state);
        } else {
          if (visitor.startTag(buffer, child, state))
            appendText(buffer, child, visitor, state);
          visitor.endTag(buffer, child, state);
        }
      }
    }
  }

  /**
   * Replaces the HTML entities (named ones of HTML's usual set and numeric ones) with their
   * characters; unknown entities stay as they are. With nbspAsSpace, &amp;nbsp; gives a plain space.
   */
  public static String unescapeHtml(String text, boolean nbspAsSpace) {
    // With no '&' the same string comes back, and null gives null.
    if (text == null || text.indexOf('&') < 0)
      return text;
    StringBuffer out = new StringBuffer(text.length());
    int len = text.length();
    int i = 0;
    while (i < len) {
      char c = text.charAt(i);
      // The nearest ';' always ends the entity.
      int semi = c == '&' ? text.indexOf(';', i + 1) : -1;
      // An entity name may be at most 9 characters, with ';' at most 10 past '&'. Longer ones are
      // copied literally, which also keeps a stray '&' from pairing with a far-off ';'.
      if (semi < 0 || semi - i > 10) {
        out.append(c);
        i++;
        continue;
      }
      String name = text.substring(i + 1, semi);
      String r = null;
      if (name.startsWith("#")) {
        try {
          // "&#65;" and "&#x41;" both give "A". Codes above the basic plane become surrogate
          // pairs.
          int code = name.startsWith("#x") || name.startsWith("#X") ? Integer.parseInt(name.substring(2), 16) :
            Integer.parseInt(name.substring(1));
          r = new String(Character.toChars(code));
        } catch (IllegalArgumentException e) {
          r = null;
        }
      } else if ("nbsp".equals(name)) {
        r = nbspAsSpace ? " " : "\u00a0";
      } else {
        // Lookup is case-sensitive, so "&AMP;" stays as written.
        r = (String) HTML_ENTITIES.get(name);
      }
      // When nothing is recognised, only the '&' is copied and scanning resumes after it, so the
      // rest is copied character by character.
      if (r == null) {
        out.append(c);
        i++;
      } else {
        out.append(r);
        // Scanning resumes after the ';', so nothing is unescaped twice: "&amp;lt;" gives "&lt;".
        i = semi + 1;
      }
    }
    return out.toString();
  }

  /**
   * This must stay declared above the static block that fills it, since that block could not refer
   * to it from above.
   */
  private static final java.util.Map HTML_ENTITIES = Collections15.hashMap();

  static {
    // The array holds flat pairs: an even index is the entity name and the next entry its text, so
    // the length must stay even.
    String[] names = {"amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'", "copy", "\u00a9", "reg", "\u00ae",
      "trade", "\u2122", "hellip", "\u2026", "mdash", "\u2014", "ndash", "\u2013", "laquo", "\u00ab", "raquo", "\u00bb",
      "lsquo", "\u2018", "rsquo", "\u2019", "ldquo", "\u201c", "rdquo", "\u201d", "bull", "\u2022", "middot", "\u00b7",
      "times", "\u00d7", "euro", "\u20ac"};
    for (int i = 0; i < names.length; i += 2)
      HTML_ENTITIES.put(names[i], names[i + 1]);
  }

  /**
   * The descendants named so, as an iterator (findAll, elementIterator, getDescendants) or as a
   * list (listAll, findAllElements).
   */
  public static Iterator<Element> findAll(Element root, String name) {
    return descendants(root, name, null, null, EXACT).iterator();
  }

  public static Iterator<Element> elementIterator(Element root, String name) {
    return findAll(root, name);
  }

  public static Iterator<Element> getDescendants(Element root, String name) {
    return findAll(root, name);
  }

  public static List<Element> listAll(Element root, String name) {
    return descendants(root, name, null, null, EXACT);
  }

  public static List<Element> findAllElements(Element root, String name) {
    return listAll(root, name);
  }

  /**
   * Same as findChild: all descendants are searched, not only direct children.
   */
  public static Element findDescendant(Element root, String name) {
    return findChild(root, name);
  }

  public static Iterator<Element> findAllWithAttribute(Element root, String name, String attribute, String value) {
    return descendants(root, name, attribute, value, EXACT).iterator();
  }

  public static Iterator<Element> getElements(Element root, String name, String attribute, String value) {
    return findAllWithAttribute(root, name, attribute, value);
  }

  public static Iterator<Element> findAllMatching(Element root, String name, String attribute, Object value,
    ValueMatch match)
  {
    return descendants(root, name, attribute, value, match).iterator();
  }

  /**
   * The nearest enclosing element named so, or null.
   */
  public static Element getAncestor(org.jdom.Content content, String name) {
    // The search starts at the parent, so the element itself never counts even when it has the
    // name. A null content gives null.
    Element e = content == null ? null : content.getParentElement();
    while (e != null && !e.getName().equalsIgnoreCase(name))
      e = e.getParentElement();
    return e;
  }

  public static Element findParent(Element element, String name) {
    return getAncestor(element, name);
  }

  /**
   * The nearest of the element's ancestors, at most levels up, that the filter accepts.
   */
  public static Element findAncestor(Element element, ElementFilter filter, int levels) {
    // Starts at the parent. levels counts the parents checked, so 1 checks only the parent and 0
    // or less gives null.
    Element e = element == null ? null : element.getParentElement();
    for (int i = 0; i < levels && e != null; i++) {
      // The filter is not null-checked; it must be given whenever there is a parent to check.
      if (filter.isAccepted(e))
        return e;
      e = e.getParentElement();
    }
    return null;
  }

  /**
   * The next element after this one under the same parent, or null.
   */
  public static Element getNextSibling(Element element) {
    Element parent = element == null ? null : element.getParentElement();
    if (parent == null)
      return null;
    // getChildren holds elements only, so text between siblings is skipped.
    List children = parent.getChildren();
    int i = children.indexOf(element);
    return i >= 0 && i + 1 < children.size() ? (Element) children.get(i + 1) : null;
  }

  public static String getTextContent(Element element) {
    return getText(element);
  }

  /**
   * The text as a user sees it: white space runs made one space, trimmed.
   */
  public static String getDisplayText(Element element) {
    return getNormalizedText(element);
  }
}
