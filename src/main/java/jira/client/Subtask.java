/*
 * One subtask as key and number; IssueData.addSubtask passes the subtask's issue id as the number.
 */
package jira.client;

public class Subtask {
    private final int number;
    private final String key;

    public Subtask(String key, int number) {
        this.key = key;
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key + " (" + number + ")";
    }
}
