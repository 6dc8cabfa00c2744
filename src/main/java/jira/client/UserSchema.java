/*
 * Declares the user item type, keyed by a text id, and turns user names into user items.
 */
package jira.client;

import org.almworks.util.Util;

public class UserSchema {
	public static final LinkAttribute userIdAttribute = LinkAttribute.text("user.id", (MasterAttribute) null);
	public static final LinkAttribute userNameAttribute = LinkAttribute.text("user.name", (MasterAttribute) null);
	public static final MasterAttribute userType = IdParser.itemType(true, "types.user", userIdAttribute);

	public static IssueItem userValueByName(IssueWriter writer, String userName) {
		// A null or blank name returns null. Otherwise the trimmed, lowercased name becomes the
		// id, so " ABC " and "abc" reach the same item.
		String id = Util.NN(userName).trim();
		if (id.length() == 0)
			return null;
		id = Util.lower(id);
		return writer.item(userType, userIdAttribute, id);
	}
}
