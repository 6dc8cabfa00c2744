/*
 * Declares the security item type, keyed by id, reusing only the shared IdParser id, name,
 * description and icon attributes.
 */
package jira.client;

public class SecuritySchema {
	public static final LinkAttribute idAttribute = IdParser.idAttribute;
	public static final LinkAttribute nameAttribute = IdParser.nameAttribute;
	
	public static final LinkAttribute descriptionAttribute = IdParser.descriptionAttribute;
	public static final LinkAttribute iconAttribute = IdParser.iconAttribute;
	
	public static final MasterAttribute securityType = IdParser.itemType(true, "types.security", idAttribute);
}
