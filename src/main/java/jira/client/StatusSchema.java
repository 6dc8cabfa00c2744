/*
 * Declares the status attributes and item type, and builds a status reference from an issue.
 * statusOfItem reads the issue's statusId and status fields and passes both to statusOf.
 */
package jira.client;

public class StatusSchema {
	public static final LinkAttribute idAttribute = IdParser.idAttribute;
    public static final LinkAttribute nameAttribute = IdParser.nameAttribute;
    public static final LinkAttribute orderAttribute = IdParser.orderAttribute;
    public static final MasterAttribute statusType = IdParser.itemType(true, "types.status", idAttribute);
    public static final LinkAttribute descriptionAttribute = IdParser.descriptionAttribute;
    public static final LinkAttribute iconAttribute = IdParser.iconAttribute;
    public static final LinkAttribute keyAttribute = IdParser.keyAttribute;

    public static MasterAttribute statusOfItem(IssueData issue) {
        return statusOf((Integer) issue.getValue(IssueField.statusId), (String) issue.getValue(IssueField.status));
    }

    /**
     * A null id returns null even when a name is given. A null name just leaves the name unset, so
     * (3, null) gives a status carrying only id 3.
     */
    public static MasterAttribute statusOf(Integer statusId, String statusName) {
        if (statusId == null)
            return null;
        MasterAttribute result = new MasterAttribute(statusType).with(idAttribute, statusId);
        if (statusName != null)
            result.with(nameAttribute, statusName);
        return result;
    }

}
