/*
 * Holds one fully read HTTP reply and turns its bytes into text or a JDOM document only when
 * asked. getText decodes with the chosen charset. getDocument picks the strict XML parser or the
 * HTML parser by content type, and the HTML path reads getText. The text and each document are
 * built once per instance under the object's lock, and a parse that throws caches nothing.
 */
package jira.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A response read completely: status, headers, content type and body. The body is parsed on demand
 * as XML or as HTML; parsed documents are kept.
 */
public class HttpResponse {
  private final String url;
  private final int statusCode;
  private final String statusText;
  private final Map headers;
  private final String contentType;
  private final String declaredCharset;
  private final String charset;
  private final byte[] bytes;
  private String text;
  private Document xmlDocument;
  private Document htmlDocument;

  /**
   * The declared charset is the one the server named (null if none); the default one reads the
   * text otherwise.
   */
  public HttpResponse(String url, int statusCode, String statusText, Map headers, String contentType,
    String declaredCharset, String defaultCharset, byte[] bytes)
  {
    this.url = url;
    this.statusCode = statusCode;
    this.statusText = statusText;
    // A null map becomes the empty map, so getHeaders never returns null, and callers cannot
    // change the headers through the returned map.
    this.headers = headers == null ? Collections.EMPTY_MAP : Collections.unmodifiableMap(headers);
    this.contentType = contentType;
    this.declaredCharset = declaredCharset;
    // Declared charset first, then the default, then UTF-8: declared null and default "ISO-8859-1"
    // gives ISO-8859-1, and both null gives UTF-8.
    this.charset = declaredCharset != null ? declaredCharset : defaultCharset != null ? defaultCharset : "UTF-8";
    // A null body becomes an empty array, so getText yields "" and both document getters throw
    // "empty response".
    this.bytes = bytes == null ? new byte[0] : bytes;
  }

  public String getUrl() {
    return url;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getStatusText() {
    return statusText;
  }

  /**
   * Header names as the server sent them, each with its last value.
   */
  public Map getHeaders() {
    return headers;
  }

  /**
   * The mime type without parameters, e.g. "text/html"; null when the server gave none.
   */
  public String getContentType() {
    return contentType;
  }

  public byte[] getBytes() {
    return bytes;
  }

  public HttpResponse getBody() {
    return this;
  }

  public synchronized String getText() {
    if (text == null) {
      try {
        text = new String(bytes, charset);
      } catch (UnsupportedEncodingException e) {
        // An unknown charset name falls back to the platform default charset rather than failing.
        text = new String(bytes);
      }
    }
    return text;
  }

  /**
   * An XML reply is parsed strictly as XML, anything else as an HTML page.
   */
  public Document getDocument() {
    if (isXmlContent())
      return getXmlDocument();
    return getHtmlDocument();
  }

  public boolean isXmlContent() {
    // "application/xml" counts as XML, while "application/xhtml+xml" does not, because it contains
    // "html"; a null type is never XML.
    return contentType != null && contentType.indexOf("xml") >= 0 && contentType.indexOf("html") < 0;
  }

  public synchronized Document getXmlDocument() {
    if (xmlDocument == null) {
      if (bytes.length == 0)
        throw new XmlResponseException(url, "empty response");
      try {
        SAXBuilder builder = new SAXBuilder(false);
        // External DTD loading and external entities are switched off, and the resolver answers
        // any entity still requested with empty input, so parsing reads nothing beyond these
        // bytes.
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setEntityResolver(new EntityResolver() {
          public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
          }
        });
        InputSource source = new InputSource(new ByteArrayInputStream(bytes));
        // Only a server-declared charset is forced; otherwise the parser works out the encoding
        // from the bytes themselves.
        if (declaredCharset != null)
          source.setEncoding(declaredCharset);
        xmlDocument = builder.build(source);
      } catch (JDOMException e) {
        // Parse and read errors are rethrown with the URL.
        throw new XmlResponseException(url, "not an xml document: " + e.getMessage(), e);
      } catch (IOException e) {
        throw new XmlResponseException(url, "cannot read xml: " + e.getMessage(), e);
      }
    }
    return xmlDocument;
  }

  public synchronized Document getHtmlDocument() {
    if (htmlDocument == null) {
      if (bytes.length == 0)
        throw new XmlResponseException(url, "empty response");
      try {
        // HTML is parsed from the decoded text, so it uses the default or UTF-8 fallback when no
        // charset was declared.
        htmlDocument = FormParser.parse(new InputSource(new StringReader(getText())));
      } catch (SAXException e) {
        throw new XmlResponseException(url, "cannot parse html: " + e.getMessage(), e);
      } catch (IOException e) {
        throw new XmlResponseException(url, "cannot read html: " + e.getMessage(), e);
      }
    }
    return htmlDocument;
  }
}
