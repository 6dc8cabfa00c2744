package jira.client;

import java.awt.Image;
import java.util.Collections;
import java.util.List;

/**
 * Files dropped on an issue view are attached by a FileDropHandler that the host runs on the issue;
 * images become attachment requests that the host carries out.
 */
public class AttachmentDrops {
  private AttachmentDrops() {
  }

  public static void dropFiles(ActionHost host, ItemWrapper area, List selection) {
    // Only File objects from the selection are kept; anything else dropped with them is ignored.
    List<java.io.File> files = new java.util.ArrayList<java.io.File>();
    for (Object o : selection)
      if (o instanceof java.io.File)
        files.add((java.io.File) o);
    // The handler gets an array even when no files were dropped; it may be empty.
    host.drop(area, new FileDropHandler(files.toArray(new java.io.File[files.size()])));
  }

  public static void dropImage(ActionHost host, ItemWrapper area, Image image) {
    // A single image is wrapped in a one-element list of items.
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
