// Stand-in for the host application's shadow support: the scope of attributes that keep a server copy beside the local value.
package jira.client;

public class ShadowSupport {
  private static final MasterAttribute MASTER = MasterAttribute.begin("shadow").build();

  private ShadowSupport() {
  }

  public static MasterAttribute getMaster() {
    return MASTER;
  }
}
