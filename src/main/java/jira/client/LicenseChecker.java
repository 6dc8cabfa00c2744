/*
 * Asks the server for license information and accepts an answer only after checking it.
 * checkLicense requests the licenseInfo resource, passing a caller-given number as the timestamp,
 * and tries up to three times. Each body is parsed as XML into LicenseInfo; it must echo the same
 * timestamp, carry a SHA-256 signature that matches its own fields, and name a known status. An
 * answer that fails any check leads to a retry, and three failures give BROKEN_MESSAGE, while HTTP
 * 404 and 500 map to their own statuses. The connection resources are detached on every exit.
 */
package jira.client;

import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.almworks.util.Log;
import org.almworks.util.Util;
import org.almworks.util.detach.DetachComposite;
import org.apache.commons.codec.binary.Base64;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class LicenseChecker {
  private final AuthContext config;

  public LicenseChecker(AuthContext config) {
    this.config = config;
  }

  public LicenseStatus checkLicense(long signatureVersionNo) {
    DetachComposite disposition = new DetachComposite();
    HttpRequest request = null;
    // ok tells release whether the last request ended with a usable response; it stays false when
    // an exception leaves the method.
    boolean ok = false;
    try {
      JiraConnection client = FieldKeyUtil.createConnector(config, disposition, null);
      HttpRequester requester = new HttpRequester(client, false);
      String serverUrl = config.getAttribute(AttributeKeys.SERVER_URL);
      String path = serverUrl + "/rest/jiraclient/1.0/licenseInfo?timestamp=" + signatureVersionNo;
      // A null status means the response failed the parse, timestamp, signature or status check,
      // so another request is made.
      for (int i = 0; i < 3; i++) {
        request = requester.fetch(path, true, "gli");
        LicenseStatus status = interpretLicense(request.getBody().getText(), signatureVersionNo);
        if (status != null) {
          ok = true;
          return status;
        }
      }
      ok = true;
      return LicenseStatus.BROKEN_MESSAGE;
    } catch (HttpStatusException e) {
      int code = e.getStatusCode();
      if (code == 404)
        return LicenseStatus.HTTP_404;
      else if (code == 500)
        return LicenseStatus.HTTP_500;
      else
        throw e;
    } finally {
      if (request != null) {
        request.release(ok);
        request.close();
      }
      disposition.detach();
    }
  }

  private static LicenseStatus interpretLicense(String responseBodyText, long signatureVersionNumber) {
    LicenseInfo info = parseLicenseXml(responseBodyText);
    if (info == null)
      return null;
    // The echoed timestamp must match the requested one, so a response to a different request is
    // rejected even if its signature verifies.
    if (info.getTs() != signatureVersionNumber)
      return null;
    try {
      if (!verifySignature(info))
        return null;
    } catch (NoSuchAlgorithmException e) {
      Log.error("mkli: cannot check", e);
      return null;
    }
    String status = info.getStatus();
    if (status == null)
      return null;
    // An unrecognised status string yields null, which also leads to a retry.
    return "NO_LICENSE_STORAGE".equals(status) ? LicenseStatus.NO_LICENSE_STORAGE
      : "NO_LICENSE".equals(status) ? LicenseStatus.NO_LICENSE
      : "VALID".equals(status) ? LicenseStatus.VALID
      : "EXPIRED".equals(status) ? LicenseStatus.EXPIRED
      : "TYPE_MISMATCH".equals(status) ? LicenseStatus.TYPE_MISMATCH
      : "USER_MISMATCH".equals(status) ? LicenseStatus.USER_MISMATCH
      : "VERSION_MISMATCH".equals(status) ? LicenseStatus.VERSION_MISMATCH
      : "UNKNOWN_ERROR".equals(status) ? LicenseStatus.UNKNOWN_ERROR
      : null;
  }

  private static LicenseInfo parseLicenseXml(String response) {
    Class clazz = LicenseInfo.class;
    try {
      JAXBContext context = JAXBContext.newInstance(clazz);
      Unmarshaller unmarshaller = context.createUnmarshaller();
      // parse without resolving external entities
      SAXParserFactory parserFactory = SAXParserFactory.newInstance();
      // JAXB unmarshalling through a SAXSource needs a namespace-aware reader.
      parserFactory.setNamespaceAware(true);
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      XMLReader reader = parserFactory.newSAXParser().getXMLReader();
      Object rootObject = unmarshaller.unmarshal(new SAXSource(reader, new InputSource(new StringReader(response))));
      return (LicenseInfo) rootObject;
    } catch (JAXBException e) {
      DebugLog.log("lli", e);
      return null;
    } catch (ParserConfigurationException e) {
      DebugLog.log("lli", e);
      return null;
    } catch (SAXException e) {
      DebugLog.log("lli", e);
      return null;
    }
  }

  private static boolean verifySignature(LicenseInfo lic) throws NoSuchAlgorithmException {
    byte[] base = buildSignedBytes(lic);
    // The digest input is the signed field bytes, then four fixed integers, then the timestamp, so
    // the buffer holds base.length + 16 + 8 bytes.
    ByteBuffer buf = ByteBuffer.allocate(base.length + Integer.SIZE / 8 * 4 + Long.SIZE / 8)
      .put(base)
      .putInt(155104068)
      .putInt(353744163)
      .putInt(106833323)
      .putInt(562047260)
      .putLong(lic.getTs());
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(buf.array());
    byte[] bytes64 = Base64.encodeBase64(digest);
    // The Base64 text of the digest must equal the sign field.
    return Util.equals(new String(bytes64, Charset.forName("UTF-8")), lic.getSign());
  }

  private static byte[] buildSignedBytes(LicenseInfo lic) {
    Charset charset = Charset.forName("UTF-8");
    byte[] status = lic.getStatus().getBytes(charset);
    byte[] licensee = lic.getDescription().getBytes(charset);
    // Each string is prefixed with its length, which keeps field boundaries fixed. For example,
    // status "VALID" with a 10-byte description gives 4+5+4+10+8+8+1 = 40 bytes.
    int len = Integer.SIZE / 8 + status.length
      + Integer.SIZE / 8 + licensee.length
      + Long.SIZE / 8
      + Long.SIZE / 8
      + Byte.SIZE / 8;
    // ByteBuffer writes integers in big-endian order by default.
    ByteBuffer buf = ByteBuffer.allocate(len)
      .putInt(status.length)
      .put(status)
      .putInt(licensee.length)
      .put(licensee)
      .putLong(lic.getExpiration() == null ? 0 : lic.getExpiration().getTime())
      .putLong(lic.getMaintenanceExpiration() == null ? 0 : lic.getMaintenanceExpiration().getTime())
      .put((byte) ((lic.isNearlyExpired() ? 1 : 0) | (lic.isMaintenanceNearlyExpired() ? 2 : 0)));
    return buf.array();
  }
}
