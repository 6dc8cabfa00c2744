package jira.client;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Failure;
import org.almworks.util.Log;
import org.cyberneko.html.parsers.SAXParser;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Verifier;
import org.jdom.input.SAXBuilder;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Reads HTML pages into JDOM trees (NekoHTML under JDOM's SAXBuilder) and reads the forms on them.
 * Element and attribute names are lower-cased and in no namespace; the root is always "html".
 */
public class FormParser {
  /**
   * One shared instance serves every caller, since ListCollector has no fields.
   */
  public static final ListCollector listCollector = new ListCollector();

  /**
   * Prefix of NekoHTML's name-case properties; createParser appends "elems" and "attrs" to it.
   */
  private static final String NEKO_NAMES = "http://cyberneko.org/html/properties/names/";

  private FormParser() {
  }

  /**
   * Parses an HTML page from the source's character stream, or from its byte stream in its
   * encoding (UTF-8 when none is named).
   */
  public static Document parse(InputSource source) throws SAXException, IOException {
    // A character stream wins. The byte stream and the encoding are read only when there is no
    // character stream.
    if (source.getCharacterStream() == null) {
      if (source.getByteStream() == null)
        throw new SAXException("no content to parse");
      String enc = source.getEncoding();
      // The decoding is done here, so the source's encoding, or UTF-8, always applies. An unknown
      // encoding name throws UnsupportedEncodingException, which is an IOException.
      source = new InputSource(new InputStreamReader(source.getByteStream(), enc == null ? "UTF-8" : enc));
    }
    try {
      // A new builder per call, so parses on separate threads share no parser.
      return new HtmlBuilder().build(source);
    } catch (JDOMException e) {
      // JDOM failures leave as SAXException with the cause kept, so callers catch only one kind.
      throw new SAXException(e.getMessage(), e);
    }
  }

  /**
   * Meant for text already in memory; parse failures come back unchecked as Failure.
   */
  public static Document parseHtml(String html) {
    try {
      return parse(new InputSource(new StringReader(html)));
    } catch (SAXException e) {
      throw new Failure(e);
    } catch (IOException e) {
      throw new Failure(e);
    }
  }

  /**
   * The values the browser would send for the form: named inputs (checked ones only for checkboxes
   * and radio buttons; no buttons or files), selects (the selected options, or the first option of
   * a single select) and text areas. Disabled controls are left out.
   */
  public static FormParams parseParams(Element form, boolean logHiddenParams) {
    FormParams params = FormParams.create();
    List hidden = logHiddenParams ? Collections15.arrayList() : null;
    // "*" walks all descendants, not only direct children, so controls at any depth under the form
    // are found.
    for (Iterator ii = HtmlUtils.childrenNamed(form, "*"); ii.hasNext();) {
      Element e = (Element) ii.next();
      String tag = e.getName();
      if (!"input".equals(tag) && !"select".equals(tag) && !"textarea".equals(tag))
        continue;
      String name = HtmlUtils.getAttributeValue(e, "name", null, false);
      // A control without a name is never sent. Disabled is told by the attribute's presence,
      // whatever its value.
      if (name == null || name.length() == 0 || e.getAttribute("disabled") != null)
        continue;
      if ("input".equals(tag)) {
        // A missing type means text. The type is trimmed and lower-cased, so TYPE="Hidden" counts
        // as hidden.
        String type = HtmlUtils.getAttributeValue(e, "type", "text", true).toLowerCase();
        if ("submit".equals(type) || "button".equals(type) || "image".equals(type) || "reset".equals(type)
          || "file".equals(type))
          continue;
        // Checked is also told by presence, so checked="false" still counts as checked.
        if (("checkbox".equals(type) || "radio".equals(type)) && e.getAttribute("checked") == null)
          continue;
        // A checked box or radio button without a value sends "on"; other inputs send "". Values
        // are not trimmed.
        String value = HtmlUtils.getAttributeValue(e, "value", "checkbox".equals(type) || "radio".equals(type) ? "on" : "", false);
        params.add(name, value);
        // Only the names of hidden params are logged, never their values.
        if (hidden != null && "hidden".equals(type))
          hidden.add(name);
      } else if ("select".equals(tag)) {
        // A select adds one pair per selected option, which can be none for a multiple select.
        String[] selected = getSelectedValues(e);
        for (int i = 0; i < selected.length; i++)
          params.add(name, selected[i]);
      } else {
        // A text area sends its direct text untrimmed; text inside nested elements is left out.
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
      // Every form is parsed in full before the filter sees it. A null action, or one without
      // login.jsp, gives OTHER.
      FormDescriptor descriptor = new FormDescriptor(form, FormType.of(action), parseParams(form).toList());
      // A null filter takes the first form on the page.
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
      // The first option is remembered whether or not it is selected, to serve as the fallback
      // below.
      if (first == null)
        first = optionValue(option);
      if (option.getAttribute("selected") != null)
        result.add(optionValue(option));
    }
    // A single select of a, b with nothing selected gives [a]; with multiple set, the same gives
    // [].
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
    // Trimming first keeps a leading space from giving an empty name: " a  b " splits to [a, b].
    String[] names = classes.trim().split("\\s+");
    for (int i = 0; i < names.length; i++)
      if (names[i].equals(cssClass))
        return true;
    return false;
  }

  private static String optionValue(Element option) {
    String value = HtmlUtils.getAttributeValue(option, "value", null, false);
    // A value attribute is taken as written, so value="" stays empty and does not fall back to the
    // text. Only the option text is trimmed.
    return value != null ? value : option.getTextTrim();
  }

  /**
   * Copies a list (of name/value pairs, for example) into a new one.
   */
  public static class ListCollector {
    public List collectList(Collection source) {
      // A null source gives an empty list, not null.
      return source == null ? Collections15.arrayList() : Collections15.arrayList(source);
    }
  }

  /**
   * JDOM's SAXBuilder over NekoHTML's SAX parser.
   */
  private static class HtmlBuilder extends SAXBuilder {
    protected XMLReader createParser() throws JDOMException {
      SAXParser parser = new SAXParser();
      try {
        // Lower-cased names let the code match "input", "form" and so on exactly, however the page
        // writes them.
        parser.setProperty(NEKO_NAMES + "elems", "lower");
        parser.setProperty(NEKO_NAMES + "attrs", "lower");
      } catch (SAXException e) {
        // A parser that lacks these properties fails the parse rather than give mixed-case names.
        throw new JDOMException("cannot set up NekoHTML", e);
      }
      // Every parse event passes through PlainNames before JDOM builds the tree.
      return new PlainNames(parser);
    }
  }

  /**
   * Hands JDOM the page without namespaces: NekoHTML puts the elements it adds (head, body...) in
   * the XHTML namespace. Elements and attributes whose names are no plain XML names (xmlns, prefixed
   * or malformed ones) are left out, an element's content going to its parent, and so are the
   * characters XML does not allow, processing instructions, comments and the doctype (no lexical
   * handler is taken).
   */
  private static class PlainNames extends XMLFilterImpl {
    PlainNames(XMLReader parent) {
      super(parent);
    }

    public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
      // Both SAX names of the lexical-handler property are refused, so comments and the doctype
      // never reach JDOM's builder.
      if (name.endsWith("/lexical-handler") || name.endsWith("/LexicalHandler"))
        throw new SAXNotRecognizedException(name);
      super.setProperty(name, value);
    }

    /**
     * Prefix mappings are dropped so that no namespace declarations reach JDOM. With the empty
     * URIs below, every element ends up in no namespace.
     */
    public void startPrefixMapping(String prefix, String uri) {
    }

    public void endPrefixMapping(String prefix) {
    }

    public void processingInstruction(String target, String data) {
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
      // An element with an unusable name is skipped, but its children still arrive and so join its
      // parent. endElement applies the same test, so starts and ends stay paired.
      if (Verifier.checkElementName(qName) != null)
        return;
      AttributesImpl kept = new AttributesImpl();
      for (int i = 0; i < atts.getLength(); i++) {
        String name = atts.getQName(i);
        // Attributes with names JDOM rejects are dropped. Of two attributes with one name, the
        // first wins.
        if (Verifier.checkAttributeName(name) == null && kept.getIndex(name) < 0)
          kept.addAttribute("", name, name, atts.getType(i), clean(atts.getValue(i)));
      }
      // An empty URI, with the qName as the local name, puts the element in no namespace whatever
      // NekoHTML gave it.
      super.startElement("", qName, qName, kept);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
      if (Verifier.checkElementName(qName) == null)
        super.endElement("", qName, qName);
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
      // Every text chunk is filtered; a chunk made only of disallowed characters is passed on as
      // empty.
      String text = clean(new String(ch, start, length));
      super.characters(text.toCharArray(), 0, text.length());
    }

    private static String clean(String t) {
      StringBuilder sb = null;
      for (int i = 0; i < t.length(); i++) {
        char c = t.charAt(i);
        // A lone surrogate fails isXMLCharacter. Without this test, characters outside the basic
        // plane would be lost.
        if (!Verifier.isXMLCharacter(c) && !Character.isSurrogate(c)) {
          // The builder is made only at the first removal, copying what came before it. Text with
          // nothing to remove comes back as the same string.
          if (sb == null)
            sb = new StringBuilder(t.substring(0, i));
          continue;
        }
        if (sb != null)
          sb.append(c);
      }
      return sb == null ? t : sb.toString();
    }
  }
}
