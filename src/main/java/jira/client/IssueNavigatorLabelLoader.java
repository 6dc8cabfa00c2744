package jira.client;

import java.net.URLDecoder;
import java.util.regex.Matcher;

import org.almworks.util.Log;

/**
 * Reads labels from the labels project tab of servers where labels are a system field: value links
 * search the navigator for one label, which is URL-encoded in group 1.
 */
class IssueNavigatorLabelLoader extends LabelLoader {
  public IssueNavigatorLabelLoader() {
    super("%s/browse/%s?selectedTab=%s&decorator=none",
      "com.atlassian.jira.plugin.system.project:labels-heatmap-panel", "div", "class", "projectPanel",
      "^\\/browse\\/[^\\?]+\\?.*selectedTab=.*labels.*\\&selected.field=([^\\&]+)",
      "^\\/secure\\/IssueNavigator\\.jspa\\?reset=true\\&jqlQuery=labels\\+?%3D\\+?%22?([^\\&\\s%]+)");
  }

  @Override
  protected String extractLabel(Matcher matcher, String displayText) {
    String label = matcher.group(1);
    try {
      // If decoding fails, the label stays in its encoded form and the failure is only logged at
      // debug level.
      label = URLDecoder.decode(label, "UTF-8");
    } catch (Exception e) {
      Log.debug(e);
    }
    // A link is accepted only when its decoded value equals the text the link shows. Any other
    // link yields null and is skipped.
    if (displayText.equals(label))
      return label;
    Log.debug("omitting potential label [" + displayText + "][" + label + "]");
    return null;
  }

  @Override
  protected String extractFieldName(Matcher matcher) {
    return "labels";
  }
}
