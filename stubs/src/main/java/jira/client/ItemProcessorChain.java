// Stand-in for the host application's chain of item processors, written from its callers.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * Runs every added processor on each item, in the order they were added.
 */
public class ItemProcessorChain {
  public static final Role<ItemProcessorChain> ROLE = Role.create("itemProcessorChain", ItemProcessorChain.class);

  private final List<ItemProcessor> processors = Collections15.arrayList();

  public ItemProcessorChain() {
  }

  public synchronized void add(Lifespan life, ItemProcessor processor) {
    processors.add(processor);
  }

  public void process(ItemData item) {
    List<ItemProcessor> list;
    synchronized (this) {
      list = Collections15.arrayList(processors);
    }
    for (ItemProcessor processor : list)
      processor.process(item);
  }
}
