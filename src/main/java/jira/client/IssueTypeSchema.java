/*
 * Declares the issue type item, keyed by the shared id attribute. It reuses the IdParser
 * attributes and adds its own boolean subtask attribute.
 */
package jira.client;

public class IssueTypeSchema {
	public static final LinkAttribute idAttribute = IdParser.idAttribute;
	public static final LinkAttribute nameAttribute = IdParser.nameAttribute;
	public static final MasterAttribute issueTypeType = IdParser.itemType(true, "types.issueType", idAttribute);    
    public static final LinkAttribute iconAttribute = IdParser.iconAttribute;
    public static final LinkAttribute descriptionAttribute = IdParser.descriptionAttribute;
    public static final LinkAttribute orderAttribute = IdParser.orderAttribute;
    /**
     * The only attribute here not taken from IdParser; it is created with a null master.
     */
    public static final LinkAttribute subtaskAttribute = LinkAttribute.bool("issueType.subtask", null);
    public static final LinkAttribute keyAttribute = IdParser.keyAttribute;

}
