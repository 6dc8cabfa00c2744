/*
 * Direction of an issue link; parse throws for any name other than OUTWARD or INWARD.
 */
package jira.client;

public enum LinkDirection {
    OUTWARD,
    INWARD;

    public static LinkDirection[] all() {
        return values().clone();
    }

    public static LinkDirection parse(String code) {
        return valueOf(LinkDirection.class, code);
    }
}
