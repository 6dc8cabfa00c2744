/*
 * Checked exception that carries a problem kind, a short reason (also the exception message) and
 * details. UploadPlanner turns all three into a context event.
 */
package jira.client;

public class UploadException2 extends Exception {
    private final String message;
    private final String details;
    private final ProblemKind kind;

    public UploadException2(ProblemKind kind, String message, String details) {
        super(message);
        this.kind = kind;
        this.message = message;
        this.details = details;
    }

    public ProblemKind getKind() {
        return kind;
    }

    public String getReason() {
        return message;
    }

    public String getDetails() {
        return details;
    }
}
