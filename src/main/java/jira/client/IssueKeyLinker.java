/*
 * Annotates text by turning every issue-key-shaped match whose project prefix is a known project
 * key into a link, whose action opens that issue through the project's connection. Projects come
 * from the data context's item cache, loaded only at the first match, and a key's index in the
 * loaded key array maps back to its project entry. register adds an instance to the container's
 * annotator registry.
 */
package jira.client;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.ArrayUtil;

class IssueKeyLinker implements TextAnnotator {
  /**
   * Group 1 captures the project key before the hyphen and digits; the word boundaries stop a
   * match from beginning or ending inside a longer word.
   */
  private static final Pattern ISSUE_KEY_PATTERN = Pattern.compile("\\b(" + IssueKeyPatterns.PROJECT_KEY + ")\\-\\d+\\b");
  private final DataContext context;

  private IssueKeyLinker(DataContext context) {
    this.context = context;
  }

  public void annotate(AnnotatedText item) {
    ItemSource projectAccess = context.getItemCache().get(MetadataModule.PROJECTS);
    if (projectAccess == null) {
      DebugLog.error(new Object[] {"Missing projects"});
      return;
    }
    Matcher m = ISSUE_KEY_PATTERN.matcher(item.getText());
    List projects = null;
    String[] keys = null;
    while (m.find()) {
      String key = m.group(1);
      // Loaded on the first match only, so text without a key-shaped match never queries the
      // projects.
      if (keys == null) {
        projects = projectAccess.getItems(new ItemRequest());
        keys = projectKeys(projects);
      }
      int index = ArrayUtil.indexOf(keys, key);
      if (index >= 0) {
        TextLink link = item.addLink(m);
        ConnectionRef ref = (ConnectionRef) ((ItemData) projects.get(index)).getValue(ConnectionRef.class);
        // A project without a ConnectionRef still gets a link, just one without an action.
        if (ref != null)
          link.setAction(new IssueLinkAction(this, ref, link.getText()));
      }
    }
  }

  public String[] projectKeys(List projects) {
    String[] keys = new String[projects.size()];
    for (int i = 0; i < projects.size(); i++) {
      KeyedItem project = (KeyedItem) ((ItemData) projects.get(i)).getValue(KeyedItem.class);
      keys[i] = project.getKey();
    }
    return keys;
  }

  public static void register(JiraContainer container) {
    ((AnnotatorRegistry) container.getComponent(AnnotatorRegistry.ROLE)).addAnnotator(new IssueKeyLinker(container.getContext()));
  }
}
