/*
 * Declares no keys of its own; it only extends ConfigBase.
 */
package jira.client;

public class MiscKeys extends ConfigBase {
}
