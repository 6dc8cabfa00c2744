/*
 * Declares the version attributes, including archived and released markers, and the version item
 * type, whose key constraint is set up in a static initializer.
 */
package jira.client;

import java.util.Arrays;

public class VersionSchema {
	public static final LinkAttribute idAttribute = IdParser.idAttribute;
    public static final LinkAttribute nameAttribute = IdParser.nameAttribute;
    public static final LinkAttribute projectAttribute = IdParser.projectAttribute;
    public static final LinkAttribute archivedAttribute = LinkAttribute.bool("version.archived", null);
    public static final LinkAttribute releasedAttribute = LinkAttribute.flag("version.released", null);
    public static final LinkAttribute descriptionAttribute = IdParser.descriptionAttribute;
    public static final MasterAttribute versionType = MasterAttribute.begin("types.version");
    static {
        // The constraint is put before build runs. Name and project are grouped in one list, and
        // id and project are passed after it.
        versionType.put(
            Constraints.key, Constraints.of(true, Arrays.asList(nameAttribute, projectAttribute), idAttribute, projectAttribute));
        versionType.build();
    }
}
