/*
 * Declares the resolution attributes and item type, and supplies a default resolution item through
 * a writer.
 */
package jira.client;

public class ResolutionSchema {
	public static final LinkAttribute idAttribute = IdParser.idAttribute;
    public static final LinkAttribute nameAttribute = IdParser.nameAttribute;
    public static final MasterAttribute resolutionType = IdParser.itemType(true, "types.resolution", idAttribute);
    public static final LinkAttribute orderAttribute = IdParser.orderAttribute;
    public static final LinkAttribute descriptionAttribute = IdParser.descriptionAttribute;
    public static final LinkAttribute iconAttribute = IdParser.iconAttribute;
    public static final LinkAttribute keyAttribute = IdParser.keyAttribute;

    public static final String unresolvedName = "Unresolved";

    /**
     * Gets the default from the writer by id -1 alone; unresolvedName is not attached to that item
     * here.
     */
    public static IssueItem defaultResolution(IssueWriter writer) {
        return writer.item(resolutionType, idAttribute, Integer.valueOf(-1));
    }
}
