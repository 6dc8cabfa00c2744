/*
 * Turns link attribute and item type definitions into database attributes and item types. Every
 * helper passes the same module namespace named jira, so all derived names share one namespace.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;
import com.almworks.items.util.DBNamespace;

public class JiraDbAccess {
	public static final DBNamespace jiraNamespace = DBNamespace.moduleNs("jira");

	public static DBAttribute attributeOf(LinkAttribute attr) {
		return DbAttributes.attribute(jiraNamespace, attr);
	}

	public static DBAttribute textAttributeOf(LinkAttribute attr) {
		return DbAttributes.textAttribute(jiraNamespace, attr);
	}

	/**
	 * Unlike the other helpers here, itemType takes the definition first and the namespace second.
	 */
	public static DBItemType itemTypeOf(MasterAttribute attr) {
		return DbAttributes.itemType(attr, jiraNamespace);
	}

	public static DBAttribute indexedAttributeOf(LinkAttribute attr) {
		return DbAttributes.indexedAttribute(jiraNamespace, attr);
	}

	public static DBAttribute uniqueAttributeOf(LinkAttribute attr) {
		return DbAttributes.uniqueAttribute(jiraNamespace, attr);
	}
}
