/*
 * Empty subclass of BaseComponent that adds no state or behaviour of its own.
 */
package jira.client;

public class BaseRecord extends BaseComponent {
}
