// Stand-in for the host application's decoration of a field definition with a value resolver, written from its callers.
package jira.client;

public class Decorations {
  private Decorations() {
  }

  public static Definition decorate(FieldDef definition, Resolver resolver) {
    return new Decorated(definition, resolver);
  }

  public static class Decorated implements Definition {
    private final FieldDef definition;
    private final Resolver resolver;

    public Decorated(FieldDef definition, Resolver resolver) {
      this.definition = definition;
      this.resolver = resolver;
    }

    public FieldDef getDefinition() {
      return definition;
    }

    public Resolver getResolver() {
      return resolver;
    }
  }
}
