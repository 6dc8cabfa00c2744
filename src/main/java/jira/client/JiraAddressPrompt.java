package jira.client;

import java.net.MalformedURLException;
import java.net.URL;

import org.almworks.util.Log;

class JiraAddressPrompt implements AddressPrompt {
  final JiraProvider provider;

  JiraAddressPrompt(JiraProvider provider) {
    this.provider = provider;
  }

  public String getPrompt(int size) {
    // Singular or plural "server" follows size.
    return "Please enter the addresses of your JIRA " + Plurals.noun("server", size) + ":";
  }

  public URL parseUrl(String url) {
    try {
      String s = FieldKeyUtil.normalizeServerUrl(url);
      // Returns null for a malformed URL and logs it only at debug level.
      return new URL(s);
    } catch (MalformedURLException e) {
      // invalid URL
      Log.debug(e);
      return null;
    }
  }

  public String checkUrl(String url, ComponentContext context) {
    // Returns null on success, otherwise a message to show. Only malformed-URL and auth failures
    // become messages; other exceptions propagate.
    try {
      JiraFacade f = new JiraFacade(url);
      f.setMetadata((Metadata) Services.require(Metadata.class),
        (MetadataOptions) Services.require(MetadataOptions.class));
      f.loadFields(new IssueCollector(), ServerInfoType.SERVER_INFO);
    } catch (MalformedURLException e) {
      // invalid URL
      return e.getMessage();
    } catch (AuthException e) {
      return e.getShortMessage();
    }
    return null;
  }
}
