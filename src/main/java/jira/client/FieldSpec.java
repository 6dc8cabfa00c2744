package jira.client;

/**
 * One step of an issue task: the loader factory and the task it runs.
 */
public final class FieldSpec {
  private final Object factory;
  private final Object task;

  private FieldSpec(Object factory, Object task) {
    this.factory = factory;
    this.task = task;
  }

  /**
   * There are no checks, so either part may be null.
   */
  public static FieldSpec create(Object factory, Object task) {
    return new FieldSpec(factory, task);
  }

  public Object getFactory() {
    return factory;
  }

  public Object getTask() {
    return task;
  }

  public String toString() {
    // Null parts print as "null".
    return factory + ": " + task;
  }
}
