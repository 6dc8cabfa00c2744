/*
 * Carries the known date formats into a GET_DATE_FORMATS task as an unmodifiable copy, and gathers
 * newly found locale-to-picker pairs in insertion order. getAddedFormats returns null until
 * addFormat has been called.
 */
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

public class DateFormatsTask extends IssueTask {
  private Map addedFormats;

  private final Map formats;

  public DateFormatsTask(IssueContext context, Map formats, ComponentContext componentContext) {
    super(TaskKind.GET_DATE_FORMATS, context, componentContext);
    // A null map stays null rather than becoming an empty copy.
    this.formats = formats == null ? null : Collections15.unmodifiableMapCopy(formats);
  }

  public Map getFormats() {
    return formats;
  }

  public void addFormat(String locale, String picker) {
    assert picker != null;

    if (addedFormats == null)
      addedFormats = Collections15.linkedHashMap();
    addedFormats.put(locale, picker);
  }

  public Map getAddedFormats() {
    return addedFormats;
  }
}
