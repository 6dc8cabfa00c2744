/*
 * Declares the priority item type, keyed by id, with the shared IdParser attributes plus a text
 * color attribute of its own.
 */
package jira.client;

public class PrioritySchema {
    public static final LinkAttribute idAttribute = IdParser.idAttribute;
    public static final LinkAttribute nameAttribute = IdParser.nameAttribute;
    public static final MasterAttribute priorityType = IdParser.itemType(true, "types.priority", idAttribute);
    public static final LinkAttribute iconAttribute = IdParser.iconAttribute;
    public static final LinkAttribute descriptionAttribute = IdParser.descriptionAttribute;
    public static final LinkAttribute orderAttribute = IdParser.orderAttribute;
    /**
     * The cast picks the text overload that takes a MasterAttribute when null is passed.
     */
    public static final LinkAttribute colorAttribute = LinkAttribute.text("priority.color", (MasterAttribute) null);
    public static final LinkAttribute keyAttribute = IdParser.keyAttribute;

}
