/*
 * Adds no keys of its own, only those of ProjectContextKeys.
 */
package jira.client;

public class SupplementaryKeys extends ProjectContextKeys {
}
