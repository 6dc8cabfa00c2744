/*
 * Declares the project role attributes and the role item type, whose key constraint is attached in
 * a static initializer.
 */
package jira.client;

import java.util.Arrays;

public class ProjectRoleSchema {
    public static final LinkAttribute idAttribute = IdParser.idAttribute;
    public static final LinkAttribute nameAttribute = IdParser.nameAttribute;
    public static final LinkAttribute orderAttribute = IdParser.orderAttribute;
    public static final LinkAttribute rolesOnlyAttribute = LinkAttribute.bool("connection.rolesOnly", null);
    public static final MasterAttribute projectRoleType = MasterAttribute.begin("types.projectRole");
    static {
        // The constraint is added between begin and build, the same begin, put, build order that
        // other schemas chain inline.
        projectRoleType.put(
            Constraints.key, Constraints.of(true, Arrays.asList(nameAttribute), idAttribute));
        projectRoleType.build();
    }
}
