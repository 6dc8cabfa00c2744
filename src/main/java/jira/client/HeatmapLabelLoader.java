/*
 * Configures the shared label-page scanner for the project labels report tab. It decides which
 * value-link matches count as labels: group 1 of the value pattern is the custom field id and
 * group 2 the encoded label.
 */
package jira.client;

import java.net.URLDecoder;
import java.util.regex.Matcher;

import org.almworks.util.Log;

class HeatmapLabelLoader extends LabelLoader {
  public HeatmapLabelLoader() {
    super("%s/browse/%s?report=%s&labels.view=all&decorator=none",
      "com.atlassian.jira.plugin.labels:labels-heatmap-project-tab", "div", "class", "projectPanel",
      "^\\/secure\\/BrowseProject\\.jspa\\?.*labels.*\\&selected.field=([^\\&]+)",
      "^\\/secure\\/IssueNavigator\\.jspa\\?reset=true\\&pid=\\d+\\&(customfield_\\d+)=([^\\&\\s]+)");
  }

  @Override
  protected String extractLabel(Matcher matcher, String displayText) {
    // A label is kept only when the link's visible text equals it, first as raw text and then
    // URL-decoded; e.g. text "a b" matches encoded "a+b" only after decoding.
    String eLabel = matcher.group(2);
    if (displayText.equals(eLabel))
      return eLabel;
    String uLabel = null;
    try {
      uLabel = URLDecoder.decode(eLabel, "UTF-8");
    } catch (Exception e) {
      // ignore
      Log.debug(e);
    }
    if (uLabel != null)
      eLabel = uLabel;
    if (displayText.equals(eLabel))
      return eLabel;
      Log.debug("omitting potential label [" + displayText + "][" + eLabel + "][" + matcher.group(1) + "]");
    return null;
  }

  @Override
  protected String extractFieldName(Matcher matcher) {
    return matcher.group(1);
  }
}
