/*
 * Builds the settings for one connection: site, credentials, custom-field version, a state store
 * and a date formatter, all kept in the inherited values map. A missing state store is replaced
 * with an in-memory one, both when the object is built and when the store is read, so
 * getStateStorage never returns null.
 */
package jira.client;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.almworks.util.Log;

public class AuthContext extends SettingsBase {
  private final static String DATE_PATTERN = "d/MMM/yy";

  public AuthContext(String site, Credentials cr, AttributeStore stateStorage, String customFieldsVersion) {
    AttributeKeys.SITE.putTo(values, site);
    AttributeKeys.CREDENTIALS.putTo(values, cr);
    AttributeKeys.CUSTOM_FIELDS_VERSION.putTo(values, customFieldsVersion);

    AttributeStore ss = stateStorage;
    if (ss == null)
      ss = new MemoryStateStorage();
    AttributeKeys.STATE_STORAGE.putTo(values, ss);

    // Locale.US keeps the month abbreviations of the d/MMM/yy pattern in English, whatever the JVM
    // default locale is.
    put(AttributeKeys.DATE_FORMAT, new DateFormatAdapter(new SimpleDateFormat(DATE_PATTERN, Locale.US)));
  }

  public boolean isActive() {
    Credentials auth = AttributeKeys.CREDENTIALS.getFrom(values);
    return auth != null && !auth.isAnonymous();
  }

  public AttributeStore getStateStorage() {
    AttributeStore storage= get(AttributeKeys.STATE_STORAGE);
    if (storage == null) {
      // The assertion fails only when assertions are enabled; otherwise the method warns and
      // installs an in-memory store, which later calls then reuse.
      assert false : this;
      Log.warn(this + ": no state storage");
      storage = new MemoryStateStorage();
      put(AttributeKeys.STATE_STORAGE, storage);
    }
    return storage;
  }
}
