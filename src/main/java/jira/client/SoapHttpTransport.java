/*
 * Carries Apache SOAP calls over the program's HttpRequest client. send marshals the envelope to
 * text and adds a quoted SOAPAction header. It then encodes the call as a TransportMessage, posts
 * it, and parses the reply bytes into a new TransportMessage. Its reader, context and headers are
 * kept for receive, getHeaders and getResponseSOAPContext to return afterwards. Each send first
 * clears that state, so a failed call leaves nulls and not the previous reply. A second
 * constructor reads the reply from a file and does not post.
 */
package jira.client;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import javax.mail.MessagingException;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.apache.soap.Constants;
import org.apache.soap.Envelope;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.transport.SOAPTransport;
import org.apache.soap.transport.TransportMessage;

public class SoapHttpTransport implements SOAPTransport {
  private static final String CONTENT_TYPE_XML = "text/xml;charset=utf-8";
  /**
   * Reply state written by storeResponse and cleared by reset; it stays null until a send
   * succeeds.
   */
  private BufferedReader reader;
  private Hashtable headers;
  private SOAPContext soapContext;

  private final JiraConnection connectionConfig;
  private final String operationName;
  private final boolean maskLogin;
  private final boolean keepAlive;

  /**
   * When set, exchange loads this file as the reply and does not take a content type or headers
   * from the exchange.
   */
  private File dummyResponseFile;

  private static final ElementFilter NOT_SERVER_ERROR_FILTER = new NotServerErrorFilter();

  public SoapHttpTransport(JiraConnection connectionConfig, String operationName, boolean maskLogin, boolean keepAlive) {
    this.connectionConfig = connectionConfig;
    this.operationName = operationName;
    this.maskLogin = maskLogin;
    this.keepAlive = keepAlive;
  }

  /**
   * Builds a file-backed transport with default connection settings, no login masking and
   * keep-alive left on.
   */
  public SoapHttpTransport(File testFile) {
    connectionConfig = new DefaultConnectionConfig(TransportMode.DEFAULT, new SystemProxySettings());
    operationName = "whatever";
    maskLogin = false;
    dummyResponseFile = testFile;
    keepAlive = true;
  }

  public void send(URL url, String callName, Hashtable headers, Envelope envelope, SOAPMappingRegistry mappingRegistry,
                   SOAPContext soapContext) throws SOAPException
  {
    try {
      reset();

      String callMessage = marshall(envelope, mappingRegistry, soapContext);

      // withSoapAction writes into the caller's table when one is given.
      TransportMessage response = sendMessage(url, withSoapAction(headers, callName), callMessage, soapContext);
      storeResponse(response);
    } catch (IllegalArgumentException e) {
      throw new SOAPException(Constants.FAULT_CODE_CLIENT, e.getMessage(), e);
    } catch (MessagingException e) {
      throw new SOAPException(Constants.FAULT_CODE_CLIENT, e.getMessage(), e);
    } catch (IOException e) {
      throw new SOAPException(Constants.FAULT_CODE_CLIENT, e.getMessage(), e);
    }
  }

  private void reset() {
    headers = null;
    reader = null;
    soapContext = null;
  }

  private TransportMessage sendMessage(URL url, Hashtable headers, String callMessage, SOAPContext soapContext)
    throws IOException, MessagingException, SOAPException
  {
    try {
      TransportMessage msg = new TransportMessage(callMessage, soapContext, headers);
      // save() encodes the message; a MessagingException or UnsupportedEncodingException from it
      // is rethrown as IOException.
      msg.save();
      return exchange(url, msg);
    } catch (MessagingException e) {
      throw new IOException("Failed to encode mime multipart: " + e);
    } catch (UnsupportedEncodingException e) {
      throw new IOException("Failed to encode mime multipart: " + e);
    }
  }

  private TransportMessage exchange(URL url, TransportMessage msg) throws IOException, SOAPException {
    Exception finalException = null;
    HttpRequest exchange = createHttpExchange(url);
    exchange.setLogName("soap." + operationName);
    // The filter accepts any non-null code except 500.
    exchange.setAcceptFilter(NOT_SERVER_ERROR_FILTER);
    // Adds the masker that replaces in1 content with asterisks inside login elements.
    if(maskLogin) {
      exchange.addMasker(LoginResponseMasker.INSTANCE);
    }
    if(!keepAlive) {
      exchange.disableKeepAlive();
    }
    try {
      if (dummyResponseFile == null) {
        exchange.post(msg.getHeaders(), new TransportMessageRequestEntity(msg));
      } else {
        exchange.loadDummyResponse();
      }
      byte[] bytes = exchange.getBytes();

      // In file mode, and when the server sends none, the content type defaults to text/xml in
      // UTF-8.
      String contentType = dummyResponseFile != null ? null : exchange.getContentType();
      if(contentType == null || contentType.length() == 0)
        contentType = CONTENT_TYPE_XML;
      
      Map headers = dummyResponseFile != null ? null : exchange.getHeaders();
      if(headers == null)
        headers = Collections15.emptyMap();

      int length = bytes.length;
      ByteArrayInputStream stream = new ByteArrayInputStream(bytes);

      SOAPContext soapContext = new SOAPContext();
      TransportMessage newMessage = new TransportMessage(stream, length, contentType, soapContext, new Hashtable(headers));

      // read() parses the buffered bytes; a MessagingException from it becomes an
      // IllegalArgumentException below.
      newMessage.read();
      return newMessage;
    } catch (IOException ioe) {
      finalException = ioe;
      throw ioe;
    } catch (SOAPException soape) {
      finalException = soape;
      throw soape;
    } catch (AuthException e) {
      finalException = e;
      Throwable cause = e.getCause();
      if(cause instanceof IOException)
        throw (IOException)cause;
      throw new IOException(e.getDisplayMessage());
    } catch (MessagingException e) {
      finalException = e;
      throw new IllegalArgumentException("Error parsing response: " + e);
    } finally {
      // Records the failure and the success flag, then closes the exchange; errors here are only
      // logged, so they never replace the exception already in flight.
      try {
        if (finalException != null) {
          exchange.setException(finalException);
        }
        exchange.setSuccess(finalException == null);
        exchange.close();
      } catch (Exception e) {
        Log.error(e);
      }
    }
  }

  private HttpRequest createHttpExchange(URL url) {
    if (dummyResponseFile != null) {
      Log.warn("creating dummy response to " + url);
      return new HttpRequest(connectionConfig, dummyResponseFile);
    } else {
      return new HttpRequest(connectionConfig, url.toExternalForm(), RequestConfig.defaults());
    }
  }

  private void storeResponse(TransportMessage msg) throws MessagingException, IOException {
    Reader envelopeReader = msg.getEnvelopeReader();
    if (envelopeReader != null) {
      reader = new BufferedReader(envelopeReader);
    } else {
      reader = null;
    }
    soapContext = msg.getSOAPContext();
    headers = msg.getHeaders();
  }

  /**
   * Example: the action login gives the value "login" with the quotes included; a null action
   * gives an empty string.
   */
  private Hashtable withSoapAction(Hashtable headers, String soapAction) {
    if (headers == null) {
      headers = new Hashtable();
    }
    headers.put("SOAPAction", (soapAction != null) ? ('"' + soapAction + '"') : "");
    return headers;
  }

  /**
   * A null envelope yields a null message string.
   */
  private static String marshall(Envelope envelope, SOAPMappingRegistry smr, SOAPContext ctx) throws IOException {
    String marshalledEnvelope = null;
    if (envelope != null) {
      StringWriter writer = new StringWriter();
      envelope.marshall(writer, smr, ctx);
      marshalledEnvelope = writer.toString();
    }
    return marshalledEnvelope;
  }

  /**
   * Returns the reply reader kept by the last send, or null if that reply had no envelope or no
   * reply was stored.
   */
  public BufferedReader receive() {
    return reader;
  }

  public Hashtable getHeaders() {
    return headers;
  }

  public SOAPContext getResponseSOAPContext() {
    return soapContext;
  }
}
