// Stand-in for the host application's text being annotated with links, written from its callers.
package jira.client;

import java.util.List;
import java.util.regex.Matcher;

import org.almworks.util.Collections15;

public class AnnotatedText {
  private final String text;
  private final List<TextLink> links = Collections15.arrayList();

  public AnnotatedText(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  /**
   * Adds a link over the text that the matcher has just found.
   */
  public synchronized TextLink addLink(Matcher m) {
    TextLink link = new TextLink(m.start(), m.end(), text.substring(m.start(), m.end()));
    links.add(link);
    return link;
  }

  public synchronized List<TextLink> getLinks() {
    return Collections15.arrayList(links);
  }
}
