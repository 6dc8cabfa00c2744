/*
 * Builds an upload step from a recorded step of an item, or returns null when it cannot.
 */
package jira.client;

public interface UploadStepFactory {
  UploadStep createStep(ItemSnapshot item, int stepIndex,
                        StepRecord stepDef);
}
