package jira.client;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.Verifier;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads HTML pages into JDOM trees and reads the forms on them. The page parser is lenient as
 * browsers are: element and attribute names are lower-cased, empty elements (br, input...) need no
 * end tag, an end tag closes the open elements above its own, stray end tags are dropped, and a
 * new list item, option, row or cell ends the previous one. The root is always "html".
 */
public class FormParser {
  public static final ListCollector listCollector = new ListCollector();

  private static final Set VOID_ELEMENTS = Collections15.hashSet("area", "base", "basefont", "br", "col", "embed",
    "frame", "hr", "img", "input", "isindex", "link", "meta", "param", "source", "track", "wbr");
  private static final Set RAW_TEXT_ELEMENTS = Collections15.hashSet("script", "style");
  private static final Set ESCAPABLE_RAW_TEXT_ELEMENTS = Collections15.hashSet("textarea", "title");
  private static final Set CLOSES_P = Collections15.hashSet("p", "div", "table", "ul", "ol", "dl", "form", "pre",
    "blockquote", "h1", "h2", "h3", "h4", "h5", "h6", "hr", "fieldset", "address");
  private static final Map ENTITIES = Collections15.hashMap();

  static {
    String[] names = {"amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'", "nbsp", "\u00a0", "copy", "\u00a9",
      "reg", "\u00ae", "trade", "\u2122", "hellip", "\u2026", "mdash", "\u2014", "ndash", "\u2013", "laquo", "\u00ab",
      "raquo", "\u00bb", "lsquo", "\u2018", "rsquo", "\u2019", "ldquo", "\u201c", "rdquo", "\u201d", "bull", "\u2022",
      "middot", "\u00b7", "times", "\u00d7", "euro", "\u20ac"};
    for (int i = 0; i < names.length; i += 2)
      ENTITIES.put(names[i], names[i + 1]);
  }

  private FormParser() {
  }

  /**
   * Parses an HTML page from the source's character stream, or from its byte stream in its
   * encoding (UTF-8 when none is named).
   */
  public static Document parse(InputSource source) throws SAXException, IOException {
    Reader reader = source.getCharacterStream();
    if (reader == null) {
      if (source.getByteStream() == null)
        throw new SAXException("no content to parse");
      String enc = source.getEncoding();
      reader = new InputStreamReader(source.getByteStream(), enc == null ? "UTF-8" : enc);
    }
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[8192];
    int n;
    while ((n = reader.read(buf)) >= 0)
      sb.append(buf, 0, n);
    return parseHtml(sb.toString());
  }

  public static Document parseHtml(String html) {
    return new PageBuilder(html).build();
  }

  /**
   * The values the browser would send for the form: named inputs (checked ones only for checkboxes
   * and radio buttons; no buttons or files), selects (the selected options, or the first option of
   * a single select) and text areas. Disabled controls are left out.
   */
  public static FormParams parseParams(Element form, boolean logHiddenParams) {
    FormParams params = FormParams.create();
    List hidden = logHiddenParams ? Collections15.arrayList() : null;
    for (Iterator ii = HtmlUtils.childrenNamed(form, "*"); ii.hasNext();) {
      Element e = (Element) ii.next();
      String tag = e.getName();
      if (!"input".equals(tag) && !"select".equals(tag) && !"textarea".equals(tag))
        continue;
      String name = HtmlUtils.getAttributeValue(e, "name", null, false);
      if (name == null || name.length() == 0 || e.getAttribute("disabled") != null)
        continue;
      if ("input".equals(tag)) {
        String type = HtmlUtils.getAttributeValue(e, "type", "text", true).toLowerCase();
        if ("submit".equals(type) || "button".equals(type) || "image".equals(type) || "reset".equals(type)
          || "file".equals(type))
          continue;
        if (("checkbox".equals(type) || "radio".equals(type)) && e.getAttribute("checked") == null)
          continue;
        String value = HtmlUtils.getAttributeValue(e, "value", "checkbox".equals(type) || "radio".equals(type) ? "on" : "", false);
        params.add(name, value);
        if (hidden != null && "hidden".equals(type))
          hidden.add(name);
      } else if ("select".equals(tag)) {
        String[] selected = getSelectedValues(e);
        for (int i = 0; i < selected.length; i++)
          params.add(name, selected[i]);
      } else {
        params.add(name, e.getText());
      }
    }
    if (hidden != null && !hidden.isEmpty())
      Log.debug("hidden params of form " + HtmlUtils.getAttributeValue(form, "action", "", true) + ": " + hidden);
    return params;
  }

  public static FormParams parseParams(Element form) {
    return parseParams(form, false);
  }

  /**
   * The first form under the root that the filter accepts (it gets FormDescriptors), or null.
   */
  public static FormDescriptor findDescriptor(Element root, ElementFilter filter) {
    for (Iterator ii = HtmlUtils.childrenNamed(root, "form"); ii.hasNext();) {
      Element form = (Element) ii.next();
      String action = HtmlUtils.getAttributeValue(form, "action", null, true);
      FormDescriptor descriptor = new FormDescriptor(form, FormType.of(action), parseParams(form).toList());
      if (filter == null || filter.isAccepted(descriptor))
        return descriptor;
    }
    return null;
  }

  /**
   * The values of the options of a select (an option's text when it has no value).
   */
  public static List getOptionValues(Element select) {
    List result = Collections15.arrayList();
    if (select == null)
      return result;
    for (Iterator ii = HtmlUtils.childrenNamed(select, "option"); ii.hasNext();)
      result.add(optionValue((Element) ii.next()));
    return result;
  }

  /**
   * The selected options' values; a single select without a selected option gives its first one.
   */
  public static String[] getSelectedValues(Element select) {
    List result = Collections15.arrayList();
    String first = null;
    for (Iterator ii = HtmlUtils.childrenNamed(select, "option"); ii.hasNext();) {
      Element option = (Element) ii.next();
      if (first == null)
        first = optionValue(option);
      if (option.getAttribute("selected") != null)
        result.add(optionValue(option));
    }
    if (result.isEmpty() && first != null && select.getAttribute("multiple") == null)
      result.add(first);
    return (String[]) result.toArray(new String[result.size()]);
  }

  /**
   * Whether the class attribute holds the class among its space-separated names.
   */
  public static boolean hasClass(Element element, String cssClass) {
    String classes = HtmlUtils.getAttributeValue(element, "class", null, false);
    if (classes == null || cssClass == null)
      return false;
    String[] names = classes.trim().split("\\s+");
    for (int i = 0; i < names.length; i++)
      if (names[i].equals(cssClass))
        return true;
    return false;
  }

  private static String optionValue(Element option) {
    String value = HtmlUtils.getAttributeValue(option, "value", null, false);
    return value != null ? value : option.getTextTrim();
  }

  static String decodeEntities(String s) {
    int amp = s.indexOf('&');
    if (amp < 0)
      return s;
    StringBuilder sb = new StringBuilder(s.length());
    int i = 0;
    while (amp >= 0) {
      sb.append(s, i, amp);
      int semi = s.indexOf(';', amp);
      String decoded = null;
      if (semi > amp + 1 && semi - amp <= 10) {
        String name = s.substring(amp + 1, semi);
        if (name.charAt(0) == '#') {
          try {
            int code = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X')
              ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
            decoded = new String(Character.toChars(code));
          } catch (RuntimeException e) {
            decoded = null;
          }
        } else {
          decoded = (String) ENTITIES.get(name);
        }
      }
      if (decoded != null) {
        sb.append(decoded);
        i = semi + 1;
      } else {
        sb.append('&');
        i = amp + 1;
      }
      amp = s.indexOf('&', i);
    }
    sb.append(s, i, s.length());
    return sb.toString();
  }

  /**
   * Copies a list (of name/value pairs, for example) into a new one.
   */
  public static class ListCollector {
    public List collectList(Collection source) {
      return source == null ? Collections15.arrayList() : Collections15.arrayList(source);
    }
  }

  private static class PageBuilder {
    private final String s;
    private String lower;
    private final Element root = new Element("html");
    private final List stack = Collections15.arrayList();
    private int pos;

    PageBuilder(String html) {
      s = html;
      stack.add(root);
    }

    Document build() {
      int len = s.length();
      while (pos < len) {
        int lt = s.indexOf('<', pos);
        if (lt < 0) {
          text(s.substring(pos), true);
          break;
        }
        if (lt > pos)
          text(s.substring(pos, lt), true);
        pos = lt;
        if (s.startsWith("<!--", pos)) {
          int end = s.indexOf("-->", pos + 4);
          pos = end < 0 ? len : end + 3;
        } else if (s.startsWith("<![CDATA[", pos)) {
          int end = s.indexOf("]]>", pos);
          text(s.substring(pos + 9, end < 0 ? len : end), false);
          pos = end < 0 ? len : end + 3;
        } else if (s.startsWith("<!", pos) || s.startsWith("<?", pos)) {
          int end = s.indexOf('>', pos);
          pos = end < 0 ? len : end + 1;
        } else if (s.startsWith("</", pos)) {
          endTag();
        } else if (pos + 1 < len && Character.isLetter(s.charAt(pos + 1))) {
          startTag();
        } else {
          text("<", false);
          pos++;
        }
      }
      return new Document(root);
    }

    private Element current() {
      return (Element) stack.get(stack.size() - 1);
    }

    private void text(String text, boolean decode) {
      if (text.length() == 0)
        return;
      String t = clean(decode ? decodeEntities(text) : text);
      List content = current().getContent();
      if (!content.isEmpty() && content.get(content.size() - 1) instanceof Text)
        ((Text) content.get(content.size() - 1)).append(t);
      else
        current().addContent(new Text(t));
    }

    private static String clean(String t) {
      StringBuilder sb = null;
      for (int i = 0; i < t.length(); i++) {
        char c = t.charAt(i);
        if (!Verifier.isXMLCharacter(c) && !Character.isSurrogate(c)) {
          if (sb == null)
            sb = new StringBuilder(t.substring(0, i));
          continue;
        }
        if (sb != null)
          sb.append(c);
      }
      return sb == null ? t : sb.toString();
    }

    private String readName() {
      int start = pos;
      while (pos < s.length()) {
        char c = s.charAt(pos);
        if (Character.isWhitespace(c) || c == '>' || c == '/' || c == '=')
          break;
        pos++;
      }
      return s.substring(start, pos).toLowerCase();
    }

    private void skipSpace() {
      while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
        pos++;
    }

    private void endTag() {
      pos += 2;
      String name = readName();
      int gt = s.indexOf('>', pos);
      pos = gt < 0 ? s.length() : gt + 1;
      for (int i = stack.size() - 1; i > 0; i--) {
        if (((Element) stack.get(i)).getName().equals(name)) {
          while (stack.size() > i)
            stack.remove(stack.size() - 1);
          return;
        }
      }
    }

    private void startTag() {
      pos++;
      String name = readName();
      Map attributes = Collections15.linkedHashMap();
      boolean selfClosing = false;
      while (pos < s.length()) {
        skipSpace();
        if (pos >= s.length())
          break;
        char c = s.charAt(pos);
        if (c == '>') {
          pos++;
          break;
        }
        if (c == '/') {
          pos++;
          if (pos < s.length() && s.charAt(pos) == '>') {
            selfClosing = true;
            pos++;
            break;
          }
          continue;
        }
        String attr = readName();
        if (attr.length() == 0) {
          pos++;
          continue;
        }
        skipSpace();
        String value = "";
        if (pos < s.length() && s.charAt(pos) == '=') {
          pos++;
          skipSpace();
          if (pos < s.length() && (s.charAt(pos) == '"' || s.charAt(pos) == '\'')) {
            char q = s.charAt(pos);
            int end = s.indexOf(q, pos + 1);
            if (end < 0)
              end = s.length();
            value = s.substring(pos + 1, end);
            pos = Math.min(s.length(), end + 1);
          } else {
            int start = pos;
            while (pos < s.length() && !Character.isWhitespace(s.charAt(pos)) && s.charAt(pos) != '>')
              pos++;
            value = s.substring(start, pos);
          }
        }
        if (!attributes.containsKey(attr))
          attributes.put(attr, clean(decodeEntities(value)));
      }
      if (!isXmlName(name))
        return;
      if ("html".equals(name)) {
        setAttributes(root, attributes);
        return;
      }
      closeImplied(name);
      Element e = new Element(name);
      setAttributes(e, attributes);
      current().addContent(e);
      if (selfClosing || VOID_ELEMENTS.contains(name))
        return;
      if (RAW_TEXT_ELEMENTS.contains(name) || ESCAPABLE_RAW_TEXT_ELEMENTS.contains(name)) {
        int end = indexOfIgnoreCase("</" + name, pos);
        String body = s.substring(pos, end < 0 ? s.length() : end);
        if (body.length() > 0)
          e.addContent(new Text(clean(ESCAPABLE_RAW_TEXT_ELEMENTS.contains(name) ? decodeEntities(body) : body)));
        if (end < 0) {
          pos = s.length();
        } else {
          int gt = s.indexOf('>', end);
          pos = gt < 0 ? s.length() : gt + 1;
        }
        return;
      }
      stack.add(e);
    }

    private int indexOfIgnoreCase(String what, int from) {
      if (lower == null)
        lower = s.toLowerCase();
      return lower.length() == s.length() ? lower.indexOf(what, from) : s.toLowerCase().indexOf(what, from);
    }

    private static boolean isXmlName(String name) {
      return name.length() > 0 && Verifier.checkElementName(name) == null;
    }

    private static void setAttributes(Element e, Map attributes) {
      for (Iterator ii = attributes.entrySet().iterator(); ii.hasNext();) {
        Map.Entry entry = (Map.Entry) ii.next();
        String attr = (String) entry.getKey();
        if (Verifier.checkAttributeName(attr) == null)
          e.setAttribute(attr, (String) entry.getValue());
      }
    }

    /**
     * A new paragraph or block ends an open paragraph; a list item, option, row or cell ends the
     * previous one within its list, select, table or row.
     */
    private void closeImplied(String name) {
      if (CLOSES_P.contains(name) && "p".equals(current().getName()))
        stack.remove(stack.size() - 1);
      if ("li".equals(name))
        closeUpTo(new String[] {"li"}, new String[] {"ul", "ol"});
      else if ("option".equals(name))
        closeUpTo(new String[] {"option"}, new String[] {"select", "datalist", "optgroup"});
      else if ("dt".equals(name) || "dd".equals(name))
        closeUpTo(new String[] {"dt", "dd"}, new String[] {"dl"});
      else if ("tr".equals(name))
        closeUpTo(new String[] {"tr"}, new String[] {"table", "tbody", "thead", "tfoot"});
      else if ("td".equals(name) || "th".equals(name))
        closeUpTo(new String[] {"td", "th"}, new String[] {"tr", "table"});
      else if ("tbody".equals(name) || "thead".equals(name) || "tfoot".equals(name))
        closeUpTo(new String[] {"tbody", "thead", "tfoot"}, new String[] {"table"});
    }

    private void closeUpTo(String[] closed, String[] scopes) {
      for (int i = stack.size() - 1; i > 0; i--) {
        String n = ((Element) stack.get(i)).getName();
        if (contains(scopes, n))
          return;
        if (contains(closed, n)) {
          while (stack.size() > i)
            stack.remove(stack.size() - 1);
          return;
        }
      }
    }

    private static boolean contains(String[] names, String name) {
      for (int i = 0; i < names.length; i++)
        if (names[i].equals(name))
          return true;
      return false;
    }
  }
}
