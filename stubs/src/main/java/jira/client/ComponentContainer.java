// Stand-in for the host application's component container (over PicoContainer), written from its callers.
package jira.client;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.picocontainer.MutablePicoContainer;
import org.picocontainer.Parameter;
import org.picocontainer.defaults.ComponentParameter;
import org.picocontainer.defaults.ConstructorInjectionComponentAdapter;
import org.picocontainer.defaults.DefaultPicoContainer;

/**
 * A named container of actors. Actors are registered under their keys; lookups go up to the
 * parent containers. instantiate lets pico construct a class from the registered actors.
 */
public class ComponentContainer implements RoleContainer {
  public static final Role<ComponentContainer> ROLE = Role.create("componentContainer", ComponentContainer.class);

  private final String name;
  private final ComponentContainer parent;
  private final MutablePicoContainer pico;
  /** Actors of this container in registration order, by key. */
  private final Map<Object, Object> actors = Collections15.linkedHashMap();

  protected ComponentContainer(String name, ComponentContainer parent) {
    this.name = name;
    this.parent = parent;
    pico = parent == null ? new DefaultPicoContainer() : new DefaultPicoContainer(parent.pico);
  }

  public String getName() {
    return parent == null || parent.getName().length() == 0 ? name : parent.getName() + "/" + name;
  }

  public ComponentContainer createSubcontainer(String name) {
    return new ComponentContainer(name, this);
  }

  public synchronized void registerActor(TypedKey key, Object actor) {
    pico.registerComponentInstance(key, actor);
    actors.put(key, actor);
  }

  /**
   * The actor registered under the key here or in a parent container, or null.
   */
  public Object getActor(TypedKey key) {
    return pico.getComponentInstance(key);
  }

  public Object getComponent(TypedKey role) {
    return getActor(role);
  }

  /**
   * Constructs the class through its greediest public constructor. Each parameter receives the
   * registered actor of its type, the nearest container first; several actors of one type go to
   * the parameters of that type in registration order. Parameters without such an actor are left
   * to pico, which then reports them as unsatisfied.
   */
  public Object instantiate(Class c) {
    Constructor constructor = greediest(c);
    Class[] types = constructor == null ? new Class[0] : constructor.getParameterTypes();
    Parameter[] parameters = new Parameter[types.length];
    List<Object> used = Collections15.arrayList();
    for (int i = 0; i < types.length; i++) {
      Object key = findKey(types[i], used);
      if (key != null) {
        used.add(key);
        parameters[i] = new ComponentParameter(key);
      } else {
        parameters[i] = ComponentParameter.DEFAULT;
      }
    }
    return new ConstructorInjectionComponentAdapter(c, c, parameters).getComponentInstance(pico);
  }

  private Object findKey(Class type, List<Object> used) {
    Class boxed = box(type);
    for (ComponentContainer c = this; c != null; c = c.parent) {
      synchronized (c) {
        for (Map.Entry<Object, Object> e : c.actors.entrySet()) {
          if (e.getValue() != null && boxed.isInstance(e.getValue()) && !used.contains(e.getKey()))
            return e.getKey();
        }
      }
    }
    return null;
  }

  private static Constructor greediest(Class c) {
    Constructor best = null;
    Constructor[] constructors = c.getConstructors();
    for (int i = 0; i < constructors.length; i++) {
      if (best == null || constructors[i].getParameterTypes().length > best.getParameterTypes().length)
        best = constructors[i];
    }
    return best;
  }

  private static Class box(Class type) {
    if (!type.isPrimitive())
      return type;
    if (type == boolean.class)
      return Boolean.class;
    if (type == int.class)
      return Integer.class;
    if (type == long.class)
      return Long.class;
    if (type == char.class)
      return Character.class;
    if (type == byte.class)
      return Byte.class;
    if (type == short.class)
      return Short.class;
    if (type == float.class)
      return Float.class;
    return Double.class;
  }

  public String toString() {
    return "container " + getName();
  }
}
