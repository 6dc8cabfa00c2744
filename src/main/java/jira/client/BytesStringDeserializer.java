/*
 * Reads SOAP string values that may arrive wrapped in a "bytes" element holding base64-encoded
 * UTF-8 text. A nil element yields a null string. An element with no "bytes" element inside is
 * handled as a plain string by the parent deserializer. Otherwise the text of the first "bytes"
 * element is decoded, unless its xsi:type names some other type.
 */
package jira.client;

import org.almworks.util.Log;
import org.apache.soap.encoding.soapenc.Base64;
import org.apache.soap.encoding.soapenc.StringDeserializer;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.apache.soap.util.xml.DOMUtils;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BytesStringDeserializer extends StringDeserializer {
  @Override
  public Bean unmarshall(String anEncodingStyleURI, QName anElementQName, Node curNode, XMLJavaMappingRegistry anXjmRegistry, SOAPContext envelopeCtx) {
    Element elem = (Element) curNode;
    if ("true".equalsIgnoreCase(elem.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
      return new Bean(String.class, null);
    }

    // getElementsByTagName searches all descendants, not only direct children.
    NodeList list = elem.getElementsByTagName("bytes");
    if (list.getLength() == 0) {
      return super.unmarshall(anEncodingStyleURI, anElementQName, curNode, anXjmRegistry, envelopeCtx);
    }

    elem = (Element)list.item(0);

    String theString = DOMUtils.getChildCharacterData(elem);

    String encType = elem.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
    // Decoding happens when the type is absent or is base64Binary; any other type passes the text
    // through unchanged.
    if(encType == null || encType.length() == 0 || encType.equals("xsd:base64Binary")) {
      try {
        byte[] bytes = Base64.decode(theString);
        theString = new String(bytes, "UTF-8");
      } catch(Exception e) {
        Log.warn("cannot decode '" + theString + "'", e);
      }
    }

    return new Bean(String.class, theString);
  }
}
