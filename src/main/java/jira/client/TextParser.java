package jira.client;

import java.io.IOException;
import java.io.StringReader;

import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;
import org.gjt.xpp.XmlNode;
import org.gjt.xpp.XmlPullParserException;
import org.gjt.xpp.XmlPullParserFactory;
import org.jdom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TextParser {

  TextParser() {
  }

  /**
   * Attempts to parse possible XML markup in the text and extract text values from it.
   */
  static String parseText(String text) {
    // Up to 5 tries with a one-second pause after OutOfMemoryError; the fifth failure is rethrown.
    ParserInit.init();
    int tries = 5;
    while (true) {
      try {
        return parseMarkup(text);
      } catch (OutOfMemoryError e) {
        if (--tries <= 0)
          throw e;
        Log.warn("out of memory while parsing text field (" + text.length() + " chars), will retry");
        try {
          Thread.sleep(1000);
        } catch (InterruptedException ee) {
          throw new RuntimeInterruptedException(ee);
        }
      }
    }

  }

  private static String parseMarkup(String text) {
    if (text == null || text.length() == 0)
      return text; // nothing to parse

    boolean hasEntity = text.indexOf('&') >= 0;
    boolean hasTag = text.indexOf('<') >= 0;
    if (!hasEntity && !hasTag)
      return text; // nothing to eat
    // Text with entities but no tags is unescaped without XML parsing when every entity is known.
    boolean raw = !hasTag; // no tags -> do not treat as xml

    // deal with entities first
    // if raw unescaping fails, replace only &nbsp; and parse as markup
    String res = unescapeEntities(text, raw);
    if (raw) {
      if (res != null)
        return res;
      // A raw pass that met an unknown entity is redone replacing only the nbsp entity, and the
      // result is parsed as markup.
      res = unescapeEntities(text, false);
    }
    if (res != null)
      text = res;

    String s = parseWithXpp(text);
    if (s != null)
      return s;

    s = parseWithJdom(text);
    if (s != null)
      return s;

    // When both parsers fail, the entity-processed text is returned.
    return text;
  }

  /**
   * might return original string if no replacements found;
   * in raw mode the common entities are replaced and null is returned on any other '&amp;'
   */
  public static String unescapeEntities(String s, boolean raw) {
    // most usual entities are &lt; &gt; &nbsp; &amp;
    if (s == null)
      return s;
    StringBuffer out = null;
    int len = s.length();
    // An ampersand needs at least three characters after it, e.g. "&lt;", so one found past len -
    // 4 ends the scan.
    int maxId = len - 4;
    int prevMove = 0; // last append from s

    int pos = 0;
    while (pos < len) {
      pos = s.indexOf('&', pos);
      if (pos < 0 || pos > maxId)
        break;
      int tail = len - pos; // chars left including &
      char r = 0;
      int skip = pos + 3;
      int c0 = s.charAt(pos + 1);
      int c1 = s.charAt(pos + 2);
      int c2 = s.charAt(pos + 3);
      // Characters past the end read as 0, so longer entities near the end do not match.
      int c3 = tail > 4 ? s.charAt(pos + 4) : 0;
      int c4 = tail > 5 ? s.charAt(pos + 5) : 0;
      if (c0 == 'n' && c1 == 'b' && c2 == 's' && c3 == 'p' && c4 == ';') {
        skip = pos + 6;
        r = ' ';
      } else if (raw) {
        if (c0 == 'l' && c1 == 't' && c2 == ';') {
          skip = pos + 4;
          r = '<';
        } else if (c0 == 'g' && c1 == 't' && c2 == ';') {
          skip = pos + 4;
          r = '>';
        } else if (c0 == 'a' && c1 == 'm' && c2 == 'p' && c3 == ';') {
          skip = pos + 5;
          r = '&';
        } else if (c0 == 'a' && c1 == 'p' && c2 == 'o' && c3 == 's' && c4 == ';') {
          skip = pos + 6;
          r = '\'';
        } else if (c0 == 'q' && c1 == 'u' && c2 == 'o' && c3 == 't' && c4 == ';') {
          skip = pos + 6;
          r = '\"';
        }
      }
      if (r != 0) {
        if (out == null)
          out = new StringBuffer(len);
        out.append(s, prevMove, pos);
        out.append(r);
        pos = skip;
        prevMove = pos;
      } else {
        pos++;
        // Raw mode returns null on the first unknown entity.
        if (raw)
          return null;
      }
    }
    // No replacement returns the same string object.
    if (out == null)
      return s;
    if (prevMove < len) {
      out.append(s, prevMove, len);
    }
    return out.toString();
  }

  public static String parseWithJdom(String text) {
    org.jdom.Document doc = parseDocument(text);
    if (doc == null)
      return null;
    String body = HtmlUtils.extractText(doc.getRootElement(), false, HtmlTextHandler.JDOM_FORMATTER);
    return body.trim();
  }

  public static String parseWithXpp(String text) {

    try {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(false);
      StringBuffer buffer = new StringBuffer(text.length() * 3 / 2);
      // The text is wrapped in one root element so fragments with several top-level nodes still
      // parse.
      buffer.append("<body>").append(text).append("</body>");
      XmlNode node = factory.readNode(new StringReader(buffer.toString()));
      buffer.setLength(0);
      XmlNodeUtils.appendText(buffer, node, HtmlTextHandler.XPP_FORMATTER, new VisitorState());
      return buffer.toString().trim();
    } catch (XmlPullParserException e) {
      if (Settings.getBoolean("debug.xpp.details"))
        Log.debug("cannot parse with xpp: " + text, e);
      else
        Log.debug("cannot parse with xpp: " + e);
    } catch (IOException e) {
    }
    return null;
  }

  static Document parseDocument(String text) {
    try {
      return FormParser.parse(new InputSource(new StringReader(text)));
    } catch (SAXException e) {
      Log.warn("cannot parse with jdom/xerces/neko: " + text, e);
      return null;
    } catch (IOException e) {
      assert false : e;
      Log.warn(e);
      return null;
    }
  }
}
