/*
 * Collects label values per label field for each project by scanning an HTML report page, trying
 * each page variant in turn. For a project, collectLabels first scans the unfiltered page to find
 * the report marker and gather field ids, then rescans once per field id. Subclasses decide, from
 * each value-link match, the label and its field name. All results merge into one map from field
 * name to label set, which loadLabels stores as the label server info.
 */
package jira.client;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.jdom.Document;
import org.jdom.Element;

abstract class LabelLoader {
  /**
   * Variants are tried in this order; the first one that finds its marker on a project's page wins
   * for that project.
   */
  private static final LabelLoader[] loaders = new LabelLoader[] { new HeatmapLabelLoader(), new IssueNavigatorLabelLoader() };

  static void loadLabels(LoadContext ctx, List<ConfigBase> projects) {
    Map<String, Collection> labelMap = Collections15.hashMap();
    boolean firstproject = true;
    for (ConfigBase project : projects) {
      String pkey = project.get(ProjectKeys.projectKey);
      if (pkey == null)
        continue;
      boolean success = false;
      for (LabelLoader ll : loaders) {
        if (ll.collectLabels(ctx, pkey, labelMap)) {
          success = true;
          break;
        }
      }
      // If no variant works for the first project that has a key, the server is taken to have no
      // labels and no further projects are tried; failures on later projects are just skipped.
      if (firstproject && !success) {
        Log.debug("no labels detected on this server");
        break;
      }
      firstproject = false;
    }
    // The result is set even when the map is empty.
    ServerInfo info = new ServerInfo(ServerInfoType.LABELS);
    info.getKeys().set(LabelKeys.labelMap, labelMap);
    ctx.setResult(info);
  }

  private final String urlFormat;
  private final String pluginKey;
  private final String elementName;
  private final String attributeName;
  private final String attributeValue;
  private final Pattern fieldPattern;
  private final Pattern valuePattern;

  public LabelLoader(String urlFormat, String pluginKey, String elementName, String attributeName,
    String attributeValue, String fieldPattern, String valuePattern)
  {
    this.urlFormat = urlFormat;
    this.pluginKey = pluginKey;
    this.elementName = elementName;
    this.attributeName = attributeName;
    this.attributeValue = attributeValue;
    this.fieldPattern = Pattern.compile(fieldPattern);
    this.valuePattern = Pattern.compile(valuePattern);
  }

  public boolean collectLabels(LoadContext ctx, String projectKey, Map<String, Collection> targetMap) {
    Collection fields = Collections15.linkedHashSet();
    // The first pass, with no field id, fills fields; later passes get null for fields, so they
    // only add labels.
    boolean success = scanLabelPage(ctx, projectKey, null, fields, targetMap);
    if (success)
      for (Object fid : fields) {
        scanLabelPage(ctx, projectKey, fid.toString(), null, targetMap);
      }
    return success;
  }

  /**
   * Returns true only when the page has the container element and a link whose href contains the
   * plugin key. Links before that marker are ignored; links after it are read as field links or
   * value links. HTTP status and XML response errors count as not found.
   */
  private boolean scanLabelPage(LoadContext ctx, String projectKey, String fieldId,
    Collection fields, Map<String, Collection> targetMap)
  {
    try {
      boolean found = false;
      // The base URL, project key and plugin key fill the three %s slots of the format in that
      // order.
      String url = String.format(urlFormat, ctx.getBaseUrl(), projectKey, pluginKey);
      if (fieldId != null)
        url += "&selected.field=" + fieldId;
      HttpRequest request = ctx.fetchPage(url, true, "labels");
      Document doc = request.getResponse().getDocument();
      Element root = doc.getRootElement();
      Element div = HtmlUtils.findElement(root, elementName, attributeName, attributeValue);
      if (div == null)
        return false;
      String fieldName = null;
      Collection labels = null;
      for (Iterator<Element> it = HtmlUtils.elementIterator(div, "a"); it.hasNext();) {
        Element a = it.next();
        String href = HtmlUtils.getAttribute(a, "href", null, true);
        if (href == null)
          continue;
        if (!found) {
          // The marker link itself is consumed and never parsed as a label.
          found = href.contains(pluginKey);
          continue;
        }
        // Field links are matched only in the first pass, and a link that matches one is not tried
        // as a value.
        if (fields != null) {
          Matcher m = fieldPattern.matcher(href);
          if (m.find()) {
            fields.add(m.group(1));
            continue;
          }
        }
        Matcher m = valuePattern.matcher(href);
        if (m.find()) {
          String label = extractLabel(m, HtmlUtils.getText(a));
          if (label == null)
            continue;
          String fname = extractFieldName(m);
          // The first accepted label fixes the field for this page; its set is shared with earlier
          // pages of the same field, so labels accumulate without duplicates.
          if (fieldName == null) {
            fieldName = fname;
            labels = targetMap.get(fieldName);
            if (labels == null) {
              labels = Collections15.linkedHashSet();
              targetMap.put(fieldName, labels);
            }
          } else if (!fieldName.equals(fname)) {
            Log.warn("inconsistent labels report [" + fieldName + "][" + fname + "][" + label + "]");
            continue;
          }
          labels.add(label);
        }
      }
      return found;
    } catch (HttpStatusException e) {
      Log.warn("ignoring", e);
      return false;
    } catch (XmlResponseException e) {
      Log.warn("ignoring", e);
      return false;
    }
  }

  protected abstract String extractLabel(Matcher matcher, String displayText);

  protected abstract String extractFieldName(Matcher matcher);
}
