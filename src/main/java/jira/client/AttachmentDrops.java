package jira.client;

import java.awt.Image;
import java.util.Collections;
import java.util.List;

/**
 * Files and images dropped on an issue view become attachment requests that the host carries out.
 */
public class AttachmentDrops {
  private AttachmentDrops() {
  }

  public static void dropFiles(ActionHost host, ItemWrapper area, List selection) {
    host.perform(new Drop(area, selection));
  }

  public static void dropImage(ActionHost host, ItemWrapper area, Image image) {
    host.perform(new Drop(area, Collections.singletonList(image)));
  }

  /**
   * What was dropped on which issue.
   */
  public static class Drop {
    private final ItemWrapper target;
    private final List items;

    Drop(ItemWrapper target, List items) {
      this.target = target;
      this.items = items;
    }

    public ItemWrapper getTarget() {
      return target;
    }

    public List getItems() {
      return items;
    }
  }
}
