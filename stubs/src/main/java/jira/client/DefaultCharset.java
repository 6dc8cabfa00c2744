// Stand-in for the host application's setting of the default charset for texts, written from its callers.
package jira.client;

import java.nio.charset.Charset;

public class DefaultCharset {
  private final Charset charset;

  public DefaultCharset(Charset charset) {
    this.charset = charset;
  }

  public Charset getCharset() {
    return charset;
  }
}
