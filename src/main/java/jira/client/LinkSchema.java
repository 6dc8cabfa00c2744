/*
 * Describes link items as a source, a target and a link type. It maps a link direction to the end
 * that holds the current item: OUTWARD gives source, with target as the opposite end, and INWARD
 * gives the reverse.
 */
package jira.client;

public class LinkSchema {
	public static final LinkAttribute sourceAttribute = LinkAttribute.ref("link.source", ValueTypes.any());
	public static final LinkAttribute targetAttribute = LinkAttribute.ref("link.target", ValueTypes.any());
	public static final LinkAttribute linkTypeAttribute = LinkAttribute.ref("link.type", null);
	/**
	 * Links are keyed by the source, target and type triple, so the same two ends can be joined by
	 * several link types.
	 */
	public static final MasterAttribute linkItemType = MasterAttribute
			.begin("types.link")
			.put(Constraints.key,
				Constraints.of(true, sourceAttribute, targetAttribute, linkTypeAttribute))
			.build();


	public static LinkAttribute attributeForDirection(LinkDirection dir) {
		if (dir == LinkDirection.INWARD || dir == LinkDirection.OUTWARD)
			return outwardAttribute(dir == LinkDirection.OUTWARD);
		// Any other direction, null included, logs a warning and returns null, which callers must
		// handle.
		DebugLog.warn("Unknown direction", dir);
		return null;
	}

	public static LinkAttribute oppositeAttributeForDirection(LinkDirection dir) {
		if (dir == LinkDirection.INWARD || dir == LinkDirection.OUTWARD)
			return inwardAttribute(dir == LinkDirection.OUTWARD);
		DebugLog.warn("Unknown direction", dir);
		return null;
	}

	public static LinkAttribute outwardAttribute(boolean outward) {
		return outward ? sourceAttribute : targetAttribute;
	}

	public static LinkAttribute inwardAttribute(boolean outward) {
		return outward ? targetAttribute : sourceAttribute;
	}
}
