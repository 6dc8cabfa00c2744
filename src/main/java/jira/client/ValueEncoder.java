package jira.client;

import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;

/**
 * Re-encodes a value as Base64 of its UTF-8 bytes.
 */
public class ValueEncoder {
  private ValueEncoder() {
  }

  public static String encode(String value) {
    if (value == null)
      return null;
    // The text is encoded as UTF-8 bytes, so non-ASCII text gives the same result on every
    // platform. The Base64 output is plain ASCII.
    return new String(Base64.encodeBase64(value.getBytes(Charset.forName("UTF-8"))), Charset.forName("UTF-8"));
  }
}
