/*
 * Base for upload methods that process, one by one, the context items of a given class. Each item
 * gets its own progress chunk and up to three attempts. An attempt runs only if the context lets
 * the item be marked changed. A retryable AuthException unmarks the item and tries again, passing
 * in the previous error; a final failure is added to the issue's errors. Subclasses supply attempt
 * and may narrow the item list with filterItems.
 */
package jira.client;

import java.util.List;

public abstract class RetryingBatchStep implements UploadMethod {
    private final Class itemType;
    private final boolean continueOnFailure;

    protected RetryingBatchStep(Class itemType, boolean continueOnFailure) {
        this.itemType = itemType;
        this.continueOnFailure = continueOnFailure;
    }

    @Override
    public boolean performUpload(SyncHelper syncHelper, UploadContext context) {
        try {
            List allActions = IterableUtils.select(context.getItems(), AcceptFilter.isInstance(itemType));
            // With nothing of this type, or nothing left after filtering, the method returns false
            // without attempting anything. The finally block still marks the helper done.
            if (allActions.isEmpty())
                return false;

            List actions = filterItems(allActions);
            if (actions.isEmpty())
                return false;

            SyncHelper[] helpers = syncHelper.split(actions.size());
            final IssueContext2 issue = context.getContext();

            for (int i = 0; i < actions.size(); i++) {
                UploadAction action = (UploadAction) actions.get(i);
                // Example with three retries: retryable failures on passes 0 and 1 continue the
                // loop. On pass 2 the error is recorded instead, because retryIndex equals retries
                // - 1.
                int retries = 3;
                AuthException prevError = null;
                boolean result = true;
                SyncHelper retrySync = helpers[i];
                for (int retryIndex = 0; retryIndex < retries; retryIndex++) {
                    // Each pass uses a 0.9 part of the item's chunk.
                    SyncHelper tempSync = retrySync.part(.9);
                    // If the item can't be marked changed, no attempt runs, result stays true, and
                    // the loop ends.
                    if (context.markChanged(action)) {
                        try {
                            result = attempt(tempSync, issue, action, prevError);
                        } catch (AuthException e) {
                            DebugLog.debug(e);
                            result = false;
                            // try again
                            if (e.isRetryable() && retryIndex < retries - 1) {
                                // The failure is kept for the next attempt, and the item is
                                // unmarked so the next pass calls markChanged on it again.
                                prevError = e;
                                context.unmarkChanged(action);
                                continue;
                            }
                            issue.addError(e);
                        }
                    }
                    // Reached on success, on a non-retryable or last failure, and when marking
                    // fails; a retry skips it through continue.
                    retrySync.done();
                    break;
                }
                // When failures should stop the batch, the remaining items are unmarked so they
                // are no longer marked changed, and the method returns true.
                if (!result && !continueOnFailure) {
                    for (int j = i + 1; j < actions.size(); j++) {
                        UploadAction action1 = (UploadAction) actions.get(j);
                        context.unmarkChanged(action1);
                    }
                    return true;
                }
            }
        } finally {
            syncHelper.done();
        }

        return true;
    }

    /**
     * @return true if the attempt is successfully done
     */
    protected abstract boolean attempt(SyncHelper sync, IssueContext2 issue, UploadAction action, AuthException prevFailure);

    /**
     * The default keeps every item. An override that returns an empty list makes performUpload
     * return false.
     */
    protected List filterItems(List actions) {
        return actions;
    }
}
